/*
 * Keeps a thread-safe list of push listeners and hands each pushed Realtime to every listener
 * whose code list holds its code, ignoring case. Registering first creates H5DataCenter, whose
 * constructor registers the 4001 push handler that calls dispatch.
 */
package com.wellebex.common.utils.autopush;

import com.wellebex.common.model.Realtime;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.model.StockInfoNew;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered push listeners; a push (4001) reaches each listener that lists its code.
 */
public final class AutoPushUtil {
    private static final CopyOnWriteArrayList<AutoPushListener> listeners = new CopyOnWriteArrayList<>();

    private AutoPushUtil() {
    }

    /** registers */
    public static void register(AutoPushListener listener) {
        H5DataCenter.getInstance(); // its push handler feeds the listeners
        // addIfAbsent keeps a listener from being added twice.
        listeners.addIfAbsent(listener);
    }

    /** unregisters */
    public static void unregister(AutoPushListener listener) {
        listeners.remove(listener);
    }

    public static void dispatch(Realtime realtime) {
        for (AutoPushListener listener : listeners) {
            for (StockInfoNew info : listener.getCodeInfos()) {
                if (info != null && realtime.getCode().equalsIgnoreCase(info.getCode())) {
                    listener.receiveAuto(realtime);
                    // A listener that lists the same code twice still gets the push only once.
                    break;
                }
            }
        }
    }
}
