/*
 * load sends three queries on one main-thread handler and counts the replies down from 3. The
 * contract table reply goes to Tool.putContracts; the other two are stored in the session, keyed
 * by function id and by account plus trade server. The third reply, whatever the order, starts the
 * FutureTradeQuery activity.
 */
package com.wellebex.trade.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsStockExQuery;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.query.FutureTradeQuery;

/**
 * After a login: asks the account's fund (1508) and holdings (1503) and the contract table (217),
 * keeps them, then opens the fund details.
 */
final class SessionQueryLoader {

    private SessionQueryLoader() {
    }

    static void load(Session session) {
        // A one-element array, so the lambda can decrement the count; every reply arrives on the
        // main looper, so the count needs no locking.
        int[] waiting = {3};
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            INetworkEvent event = (INetworkEvent) message.obj;
            if (event.k() == 217) {
                Tool.putContracts(new MacsStockExQuery(event.l()));
            } else {
                // FutureTradeQuery reads the fund under the login account, the holdings under the fund account.
                String account = event.k() == 1508 ? session.getAccountContent() : session.getFundAccount();
                // For example, a 1508 reply with login account "A" and trade server "S" is stored
                // under the key "AS".
                session.putQuery(event.k(), account + session.getTradeServer(), new TradeQuery(event.l()));
            }
            // Each reply counts once, so the page opens only after all three have arrived; if one
            // never comes, it does not open.
            if (--waiting[0] == 0) {
                Context context = HsConfiguration.getInstance().getContext();
                context.startActivity(new Intent(context, FutureTradeQuery.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        });
        RequestAPI.queryFuturesFund(handler);
        RequestAPI.send(handler, new TradeQuery(111, 1503));
        RequestAPI.send(handler, new TablePacket(111, 217));
    }
}
