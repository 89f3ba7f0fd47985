package com.wellebex.common.model;

import java.util.List;

/**
 * Message.obj of a quote reply or push: its items (Realtime or Stock).
 */
public class DataCenterMessage {
    private final List dataList;

    public DataCenterMessage(List dataList) {
        this.dataList = dataList;
    }

    /**
     * Adds the items to into and returns it.
     */
    public List getDataList(List into) {
        into.addAll(dataList);
        return into;
    }
}
