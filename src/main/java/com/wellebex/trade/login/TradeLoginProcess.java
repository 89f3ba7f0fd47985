/*
 * setLoginPacket must run before login, which sends the stored packet with a main-thread handler.
 * onReply acts only if the login screen is still current. When no session comes back it clears the
 * screen; otherwise it registers and saves the session, closes the dialog, starts
 * SessionQueryLoader and finishes the screen.
 */
package com.wellebex.trade.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.Session;
import com.wellebex.common.network.RequestAPI;

/** Sends the login and hands the 28017 reply to the login screen. */
class TradeLoginProcess {

    private static FutsLoginPacket packet;

    static void setLoginPacket(FutsLoginPacket loginPacket) {
        packet = loginPacket;
    }

    static void login() {
        RequestAPI.send(new Handler(Looper.getMainLooper(), message -> {
            onReply((INetworkEvent) message.obj);
            return true;
        }), packet);
    }

    private static void onReply(INetworkEvent event) {
        Activity current = HsActivityManager.getInstance().getCurrentActivity();
        // A reply that arrives after the user left the login screen is dropped.
        if (!(current instanceof TradeLoginActivity)) {
            return;
        }
        TradeLoginActivity activity = (TradeLoginActivity) current;
        Session session = activity.getTradeSession(event);
        if (session == null) {
            activity.clear();
            return;
        }
        HsConfiguration.getInstance().getTradeSessionManager().addSession(session);
        activity.saveAccount(session);
        activity.dismissLoginProcessdialog();
        // The queries use their own main-thread handler, so finishing the activity right after
        // does not cancel them.
        SessionQueryLoader.load(session);
        activity.finish();
    }
}
