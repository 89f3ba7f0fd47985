package com.wellebex.common.network;

import android.os.Handler;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/** Sends requests to the trade server; each reply reaches the handler as Message.obj (INetworkEvent). */
public class RequestAPI {

    /** Sends any packet. */
    public static void a(Handler handler, TablePacket packet) {
        MacsNetManager.a(packet, handler);
    }

    /** Sends a trade query. */
    public static void d(TablePacket query, Handler handler) {
        a(handler, query);
    }

    /** Sends a futures query. */
    public static void f(TablePacket query, Handler handler) {
        a(handler, query);
    }

    /** The futures fund query, reply 1508. */
    public static void e(Handler handler) {
        a(handler, new TablePacket(111, 1508));
    }
}
