package com.wellebex.common.network;

import android.os.Handler;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/** Sends requests to the trade server; each reply reaches the handler as Message.obj (INetworkEvent). */
public class RequestAPI {

    /** Sends any packet. */
    public static void send(Handler handler, TablePacket packet) {
        MacsNetManager.send(packet, handler);
    }

    /** The futures fund query, reply 1508. */
    public static void queryFuturesFund(Handler handler) {
        send(handler, new TablePacket(111, 1508));
    }
}
