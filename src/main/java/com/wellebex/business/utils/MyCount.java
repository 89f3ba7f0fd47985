package com.wellebex.business.utils;

import android.os.CountDownTimer;

import com.wellebex.common.config.HsConfiguration;

/** The keep-online countdown: when "trade_timeinterval" seconds run out, the trade sessions end. */
public class MyCount extends CountDownTimer {

    private static MyCount running;

    private MyCount(long millis) {
        super(millis, 1000);
    }

    /** Restarts the countdown with the current keep-online time. */
    public static void restart() {
        if (running != null) {
            running.cancel();
        }
        running = new MyCount(Long.parseLong(HsConfiguration.getInstance().getRuntimeConfig().getValue("trade_timeinterval")) * 1000);
        running.start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        HsConfiguration.getInstance().getTradeSessionManager().clearSessions();
    }
}
