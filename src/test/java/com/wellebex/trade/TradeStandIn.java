package com.wellebex.trade;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.stubs.trade.TradeServer;
import com.wellebex.trade.view.FutureTradeDialog;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The trade server stand-in on a free port, with the app pointed at it, for one test. */
public class TradeStandIn extends ExternalResource {

    public TradeServer server;

    @Override
    protected void before() throws Exception {
        server = new TradeServer(0, new File("stubs/data"));
        HsConfiguration.getInstance().getParamConfig().put("trade_server_port", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        FutureTradeDialog.getInstance().dismiss();
        try {
            server.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies come from the server's thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
