package com.wellebex.gmubase.buryingPoint;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the app's tracking points (埋点): the pages opened, in order.
 */
public class InformationCollection {

    private static final InformationCollection INSTANCE = new InformationCollection();
    private final List<String> mOpenedPages = new ArrayList<String>();

    public static InformationCollection getInstance() {
        return INSTANCE;
    }

    /** Records that the page pageId was opened; extra holds optional attributes of the event. */
    public void openPage(String pageId, Map<String, String> extra) {
        mOpenedPages.add(pageId);
        LogUtils.i("InformationCollection", "openPage " + pageId + " " + extra);
    }

    public List<String> getOpenedPages() {
        return mOpenedPages;
    }
}
