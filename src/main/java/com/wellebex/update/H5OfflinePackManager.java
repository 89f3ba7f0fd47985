package com.wellebex.update;

import java.util.Map;

/**
 * Holds the installed offline pack map: virtual domain -> pack JSON (OfflinePackBean.toJSON).
 */
public class H5OfflinePackManager {
    private static final H5OfflinePackManager mInstance = new H5OfflinePackManager();
    private static Map<String, String> mWidgetMap;

    public static H5OfflinePackManager getInstance() {
        return mInstance;
    }

    /** Installs the pack map. */
    public static void setWidgetMap(Map<String, String> widgetMap) {
        mWidgetMap = widgetMap;
    }

    /** The installed pack map, null when none is. */
    public Map<String, String> getWidgetMap() {
        return mWidgetMap;
    }
}
