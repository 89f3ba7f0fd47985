package com.wellebex.trade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.stubs.trade.TradeServer;
import com.wellebex.trade.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest {

    private TradeServer server;

    @Before
    public void startServer() throws Exception {
        server = new TradeServer(0, new File("stubs/data"));
        new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        HsConfiguration.getInstance().setContext(RuntimeEnvironment.getApplication());
        HsConfiguration.getInstance().n().put("trade_server_port", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private TradeLoginActivity open() {
        TradeLoginActivity activity = Robolectric.setupActivity(TradeLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(TradeLoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithCountersTradeTypesLockTimeAndRiskLink() {
        TradeLoginActivity activity = open();
        assertEquals("恒生期货", text(activity, R.id.counter_type_text));
        assertEquals("[恒生期货, 金仕达期货, CTP期货]", activity.counterTypeNames.toString());
        assertEquals("[期货, 期货期权]", activity.tradeTypeNames.toString());
        assertEquals("5分钟", text(activity, R.id.lock_time));
        Spanned warning = (Spanned) ((TextView) activity.findViewById(R.id.warn_text)).getText();
        ClickableSpan[] links = warning.getSpans(0, warning.length(), ClickableSpan.class);
        assertEquals("《电子交易风险揭示书》", warning.subSequence(warning.getSpanStart(links[0]), warning.getSpanEnd(links[0])).toString());
    }
}
