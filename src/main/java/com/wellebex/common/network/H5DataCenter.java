package com.wellebex.common.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.autopush.AutoPushUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Quotes from the quote server. Snapshots (3001, a list of Realtime) and code look-ups (3002, a
 * list of Stock) reach the caller's handler as a DataCenterMessage; price pushes (4001) reach the
 * AutoPush listeners.
 */
public class H5DataCenter {
    private static final H5DataCenter INSTANCE = new H5DataCenter();

    private H5DataCenter() {
        MacsNetManager.registerPush(4001, new Handler(Looper.getMainLooper(), message -> {
            for (Object realtime : read(message, false)) {
                AutoPushUtil.dispatch((Realtime) realtime);
            }
            return true;
        }));
    }

    public static H5DataCenter getInstance() {
        return INSTANCE;
    }

    /** Quote snapshots of the stocks, to the handler as 3001. */
    public void requestQuotes(List<Stock> stocks, Handler handler, String fields) {
        StringBuilder codes = new StringBuilder();
        for (Stock stock : stocks) {
            codes.append(codes.length() == 0 ? "" : ",").append(stock.getCode());
        }
        send(3001, "codes", codes.toString(), handler);
    }

    /** The stocks whose code starts with code, to the handler as 3002. */
    public void requestQuoteToken(String code, int type, Handler handler, Object extra) {
        send(3002, "code", code, handler);
    }

    private void send(int funcId, String field, String value, Handler handler) {
        TablePacket packet = new TablePacket(111, funcId);
        packet.a(field, value);
        RequestAPI.send(new Handler(Looper.getMainLooper(), reply -> {
            handler.obtainMessage(funcId, new DataCenterMessage(read(reply, funcId == 3002))).sendToTarget();
            return true;
        }), packet);
    }

    private static List read(Message message, boolean stocks) {
        TablePacket packet = new TablePacket(((INetworkEvent) message.obj).l());
        List list = new ArrayList();
        for (int i = 0; i < packet.b(); i++) {
            packet.a(i);
            Realtime realtime = new Realtime(packet);
            list.add(stocks ? realtime.getStock() : realtime);
        }
        return list;
    }
}
