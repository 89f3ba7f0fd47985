package com.wellebex.common.utils.autopush;

import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.StockInfoNew;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the price pushes of the codes it lists.
 */
public interface AutoPushListener {
    CopyOnWriteArrayList<StockInfoNew> getCodeInfos();

    void receiveAuto(Realtime realtime);
}
