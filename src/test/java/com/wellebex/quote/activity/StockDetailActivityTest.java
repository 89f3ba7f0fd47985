/*
 * Drives StockDetailActivity under Robolectric. Each test seeds the quote list that the
 * HsConfiguration singleton shares, opens the screen on the first stock, and sends vertical swipes
 * through dispatchTouchEvent. The open helper replaces the list contents before the activity is
 * built, so each test walks only its own stocks. The swipe helper returns the name shown after the
 * gesture. The tests cover wrapping in both directions, which stocks a swipe passes over on two
 * views, the remembered option and future pair, and a quote reply from a local TradeServer
 * replacing the shown stock.
 */
package com.wellebex.quote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Stock;
import com.wellebex.quote.trade.QuoteTradeView;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.stubs.trade.TradeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StockDetailActivityTest {

    static Stock stock(String code, String codeType, String name) {
        Stock stock = new Stock();
        stock.setStockName(name);
        stock.setCodeAndType(code, codeType);
        return stock;
    }

    /** Opens the screen on the first stock of the quote list. */
    private static StockDetailActivity open(Stock... stocks) {
        // This list is the shared one, so clearing it keeps stocks from an earlier test out of the
        // walk.
        List<Stock> list = HsConfiguration.getInstance().getQuoteListManager().getStockList();
        list.clear();
        list.addAll(java.util.Arrays.asList(stocks));
        // Only the first stock travels in the intent under stock_key; the others are reachable
        // only through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class).putExtra("stock_key", stocks[0]);
        return Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
    }

    private static String swipe(StockDetailActivity activity, float fromY, float toY) {
        // A down event at fromY and an up event 10 ms later at toY, both at x 50. A larger toY
        // means the finger moved down.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, toY, 0));
        return activity.stockName.getText().toString();
    }

    @Test
    public void swipesWalkTheQuoteListBothWaysAndWrap() {
        StockDetailActivity activity = open(stock("rb2505", "101", "螺纹钢2505"), stock("cu2506", "101", "沪铜2506"), stock("m2509", "201", "豆粕2509"));
        assertEquals("螺纹钢2505", activity.stockName.getText().toString());
        ((StockFenshiView) activity.currentQuoteBaseView).getTrendChart().curIntervalType = 5;
        // From the first stock rb2505, a downward swipe steps back and wraps to the last stock,
        // m2509.
        assertEquals("豆粕2509", swipe(activity, 100, 450));
        assertEquals(-1, ((StockFenshiView) activity.currentQuoteBaseView).getTrendChart().curIntervalType);
        // The swipe also updates the stock held by the shared stock manager, not only the label.
        assertEquals("m2509", HsConfiguration.getInstance().getStockManager().getStock().getCode());
        // From the last stock, an upward swipe wraps forward to the first.
        assertEquals("螺纹钢2505", swipe(activity, 450, 100));
        // A 350-pixel upward move steps from rb2505 to cu2506.
        assertEquals("沪铜2506", swipe(activity, 500, 150));
        // 300-pixel moves in either direction leave cu2506 in place, while the 350-pixel moves
        // above changed stock.
        assertEquals("沪铜2506", swipe(activity, 100, 400));
        assertEquals("沪铜2506", swipe(activity, 400, 100));
    }

    @Test
    public void aCombinationIsPassedOver() {
        // List [m2509, spread SP m2509&m2601, IF2506]: an upward swipe from m2509 skips the spread
        // and lands on IF2506, and a downward swipe skips it back.
        StockDetailActivity activity = open(stock("m2509", "201", "豆粕2509"), stock("SP m2509&m2601", "204", "豆粕跨期"), stock("IF2506", "401", "沪深300股指2506"));
        assertEquals("沪深300股指2506", swipe(activity, 450, 100));
        assertEquals("豆粕2509", swipe(activity, 100, 450));
    }

    @Test
    public void onTheBidAskViewAnIndexIsPassedOverButNotAnOption() {
        StockDetailActivity activity = open(stock("rb2505", "101", "螺纹钢2505"), stock("000300", "403", "沪深300指数"), stock("rb2505C3500", "102", "螺纹钢2505购3500"));
        // Swapping in a QuoteTradeView changes which stocks the walk skips: the index 000300 is
        // passed over, the option is not.
        activity.currentQuoteBaseView = new QuoteTradeView(activity, null);
        assertEquals("螺纹钢2505购3500", swipe(activity, 450, 100));
    }

    @Test
    public void anOptionOfTheLastFuturePairsWithIt() {
        StockDetailActivity activity = open(stock("cu2506", "101", "沪铜2506"), stock("rb2505C3500", "102", "螺纹钢2505购3500"), stock("rb2505", "101", "螺纹钢2505"));
        // cu2506 to the option: no future has been visited yet, so no option is recorded and
        // isTwoSiwth stays false.
        swipe(activity, 450, 100);
        assertNull(activity.lastOptionStock);
        assertFalse(activity.isTwoSiwth);
        // Option to rb2505: the future is remembered.
        swipe(activity, 450, 100);
        assertEquals("rb2505", activity.lastFutureStock.getCode());
        // Back down to the option: now that a future is remembered, the option is recorded as
        // mStock itself and isTwoSiwth turns true.
        swipe(activity, 100, 450);
        assertTrue(activity.isTwoSiwth);
        assertSame(activity.mStock, activity.lastOptionStock);
        assertEquals("rb2505", activity.lastFutureStock.getCode());
    }

    @Test
    public void theQuoteServersReplyReplacesTheCurrentStock() throws Exception {
        // Port 0 lets the server take a free port, which is read back with getPort.
        try (TradeServer server = new TradeServer(0, new File("stubs/data"))) {
            HsConfiguration.getInstance().setContext(RuntimeEnvironment.getApplication());
            // Points the app at the local server before the activity starts requesting quotes.
            HsConfiguration.getInstance().getParamConfig().put("trade_server_port", String.valueOf(server.getPort()));
            StockDetailActivity activity = open(stock("RB2505", "101", "old name"));
            activity.requestQuoteToken("rb2505");
            // Polls for up to about 2 seconds (200 × 10 ms), idling the main looper so that
            // replies posted there are handled; a new price of 0 means no reply yet.
            for (int i = 0; i < 200 && activity.mStock.getNewPrice() == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("螺纹钢2505", activity.mStock.getStockName());
            assertEquals(3520f, activity.mStock.getNewPrice(), 0f);
        }
    }
}
