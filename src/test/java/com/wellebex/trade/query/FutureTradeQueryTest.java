/*
 * Drives the fund-details screen with Robolectric and checks what it shows. Each test logs in on
 * TradeLoginActivity with an account the trade server knows, takes the Intent the login starts,
 * and builds FutureTradeQuery from it. Tests that need profit figures wait until the quotes have
 * filled the hold-income row. Some tests first change the server through the standIn rule:
 * register swaps the reply for one function number, and command moves a price. Every value is read
 * through row, which also tells whether its row is shown.
 */
package com.wellebex.trade.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wellebex.stubs.trade.TradeServer;
import com.wellebex.trade.R;
import com.wellebex.trade.TradeStandIn;
import com.wellebex.trade.login.TradeLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;


@RunWith(RobolectricTestRunner.class)
public class FutureTradeQueryTest {

    /**
     * The tests reach the server through this rule's server field, both to replace replies and to
     * push prices.
     */
    @Rule
    public final TradeStandIn standIn = new TradeStandIn();

    /** Logs in on the login screen and opens the screen the program starts after it. */
    private static FutureTradeQuery loginAndOpen(String account, String password) throws InterruptedException {
        TradeLoginActivity login = Robolectric.setupActivity(TradeLoginActivity.class);
        // Draining the main looper runs the work the login screen posted during setup before its
        // views are touched.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CheckBox) login.findViewById(R.id.confirm_risk)).setChecked(true);
        ((TextView) login.findViewById(R.id.account_edit)).setText(account);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.trade_login).performClick();
        // A one-element array lets the polling lambda store the Intent, since a lambda can't
        // assign a local variable.
        Intent[] next = new Intent[1];
        // The login answer arrives asynchronously, so this polls until an activity has been
        // started.
        TradeStandIn.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // If login had opened any other screen, the Intent would be run as the wrong activity, so
        // this check comes first.
        assertEquals(FutureTradeQuery.class.getName(), next[0].getComponent().getClassName());
        // Building from the captured Intent hands the screen whatever extras the login put in it.
        return Robolectric.buildActivity(FutureTradeQuery.class, next[0]).setup().get();
    }

    /** Opens 880001's fund details and waits for the quotes of its positions. */
    private static FutureTradeQuery openWithQuotes() throws InterruptedException {
        FutureTradeQuery screen = loginAndOpen("880001", "135790");
        // The hold-income row shows "--" until quotes arrive, so any other text means the profit
        // has been worked out.
        TradeStandIn.await(() -> !row(screen, R.id.list_value_hold_income).equals("--"));
        return screen;
    }

    private static String row(FutureTradeQuery screen, int valueId) {
        View value = screen.findViewById(valueId);
        // The parent is the whole row, so a hidden row gives "hidden" rather than its text.
        return ((View) value.getParent()).getVisibility() == View.VISIBLE ? ((TextView) value).getText().toString() : "hidden";
    }

    @Test
    public void opensAfterLoginWithTheServersBalances() throws Exception {
        FutureTradeQuery screen = loginAndOpen("880001", "135790");
        // The account in the title keeps its first and last two digits, with the middle masked:
        // 880001 gives 88****01.
        assertEquals("资金详情-88****01", screen.getCustomeTitle());
        // LocalDate.toString is ISO yyyy-MM-dd, so the row must show today's date in that form.
        assertEquals(LocalDate.now().toString(), row(screen, R.id.list1_date));
        assertEquals("人民币", row(screen, R.id.list_money_type));
        // Balances from the server carry thousands separators, as in 500,000.00, while the figures
        // the screen computes from quotes, such as 2600.00, have none.
        assertEquals("500,000.00", row(screen, R.id.list_pre_rights_balance));
        assertEquals("110,000.00", row(screen, R.id.list_value_hold_margin));
        assertEquals("1,500.00", row(screen, R.id.list_value_pre_entrust_balance));
        assertEquals("680.00", row(screen, R.id.list_value_out_premium));
        assertEquals("8,000.00", row(screen, R.id.list_value_int_out_balance));
        assertEquals("20,000.00", row(screen, R.id.list_value_futu_impawn_balance));
        assertEquals("2.91%", row(screen, R.id.list_value_drop_income_float_roate));
    }

    /**
     * rb2505 buy 5 (2 opened today at 3500 and 3510), settled 3500, latest 3520: (3520 - 3505) * 2 * 10
     * + (3520 - 3500) * 3 * 10 = 900; cu2506 sell 2, settled 78520, latest 78350: (78520 - 78350) * 2 * 5
     * = 1700; together 2600. Against the open prices: 2000 + 3500 = 5500, the baseline of later pushes.
     */
    @Test
    public void quotesGiveTheMarkToMarketProfit() throws Exception {
        FutureTradeQuery screen = openWithQuotes();
        assertEquals("2600.00", row(screen, R.id.list_value_hold_income));
        // The rate is the profit over the held margin: 2600 / 110000 = 2.36%.
        assertEquals("2.36%", row(screen, R.id.list_value_hold_income_roate));
        assertEquals("512340.00", row(screen, R.id.list_equity_balance));
        // Enable balance here is equity less held margin: 512340 - 110000 = 402340.
        assertEquals("402340.00", row(screen, R.id.list_enable_balance));
        // Risk rate is held margin over equity: 110000 / 512340 = 21.47%.
        assertEquals("21.47%", row(screen, R.id.list_value_client_risk_rate));
    }

    /**
     * cu2506 to 78900: the sell loses (78700 - 78900) * 2 * 5 = -2000 against its open price, so the
     * total falls from 5500 to 0 (rights -5500) and the loss takes 2000 off the enable balance; to the
     * settlement it loses 3800, leaving 900 - 3800 = -2900.
     */
    @Test
    public void aPriceUpdateChangesTheValues() throws Exception {
        FutureTradeQuery screen = openWithQuotes();
        standIn.server.command("price CU2506 78900");
        TradeStandIn.await(() -> row(screen, R.id.list_value_hold_income).equals("-2900.00"));
        assertEquals("-2900.00", row(screen, R.id.list_value_hold_income));
        // Equity falls by the 5500 lost against the open prices: 512340 - 5500 = 506840.
        assertEquals("506840.00", row(screen, R.id.list_equity_balance));
        // This is no longer equity less margin (396840): only the 2000 loss is taken off, so
        // 402340 becomes 400340.
        assertEquals("400340.00", row(screen, R.id.list_enable_balance));
        // 110000 / 506840 = 21.70%.
        assertEquals("21.70%", row(screen, R.id.list_value_client_risk_rate));
    }

    /**
     * Directions given as text, today's rb2505 buys at 3490 and 3510 (average 3500), two sells of a contract the
     * table doesn't know, and m2509 bought earlier with no settlement price yet: rb (3520 - 3500) * 5 * 10 = 1000,
     * cu 1700 as above, m2509 left out. cu2506 to 78900 gives 1000 - 3800 and, against the open prices, m2509's
     * (2951 - 2940) * 50 = 550 plus rb's 2000 and cu's -2000: 5500 less than before.
     */
    @Test
    public void textDirectionsLowerCaseCodesAndAnUnsettledQuoteCountRightly() throws Exception {
        // Replaces the holds reply: numeric directions become text, and an m2509 row with no
        // amount opened today goes in before the array's closing bracket. Gson's lenient parser
        // accepts its unquoted keys and values.
        standIn.server.register(1503, (server, connection, request) -> TradeServer.reply(request, JsonParser.parseString(
                server.data("holds").toString().replace("\"entrust_bs\":\"1\"", "\"entrust_bs\":\"买入\"").replace("\"entrust_bs\":\"2\"", "\"entrust_bs\":\"卖出\"")
                        .replace("]", ",{fund_account: 880001, contract_code: m2509, entrust_bs: 买入, real_amount: 5, av_position_price: 2940, futu_average_price: 2945, "
                                + "amount_per_hand: 10, today_current_amount: 0, begin_amount: 5, tas_current_amount: 0}]")).getAsJsonArray()));
        JsonArray opened = new JsonArray();
        for (String row : new String[]{"rb2505:买入:3490", "rb2505:买入:3510", "ag2512:卖出:5800", "ag2512:卖出:5810"}) {
            String[] parts = row.split(":");
            // Today's date in BASIC_ISO_DATE (yyyyMMdd) makes each of these rows count as opened
            // today.
            opened.add(JsonParser.parseString("{hedge_type: '0', open_date: " + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ", current_amount: '1', drop_amount: '0', "
                    + "futu_product_type: '1', contract_code: " + parts[0] + ", entrust_bs: " + parts[1] + ", futu_open_price: " + parts[2] + "}"));
        }
        standIn.server.register(1539, (server, connection, request) -> TradeServer.reply(request, opened));
        standIn.server.register(3001, (server, connection, request) -> {
            JsonArray quotes = server.data("quotes");
            // Zeroes the previous settlement price of the fourth quote, leaving that contract
            // nothing to mark against.
            quotes.get(3).getAsJsonObject().addProperty("pre_settlement", "0");
            return TradeServer.reply(request, quotes);
        });
        FutureTradeQuery screen = openWithQuotes();
        // 1000 for rb2505 plus 1700 for cu2506, with m2509 left out.
        assertEquals("2700.00", row(screen, R.id.list_value_hold_income));
        standIn.server.command("price CU2506 78900");
        // 1000 - 3800 once cu2506 moves to 78900.
        TradeStandIn.await(() -> row(screen, R.id.list_value_hold_income).equals("-2800.00"));
        assertEquals("-2800.00", row(screen, R.id.list_value_hold_income));
        // The same 506840 as the single price update, because the change against the open prices
        // is again 5500.
        assertEquals("506840.00", row(screen, R.id.list_equity_balance));
    }

    @Test
    public void refreshSpinsQueriesAgainAndSaysSo() throws Exception {
        FutureTradeQuery screen = openWithQuotes();
        // The refresh button is found by its tag on the window's decor view.
        View refresh = screen.getWindow().getDecorView().findViewWithTag("head_btn_refresh");
        refresh.performClick();
        // While the queries run, the button's first child carries the screen's refresh animation.
        assertEquals(screen.refreshAnimation, ((ViewGroup) refresh).getChildAt(0).getAnimation());
        TradeStandIn.await(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        // After the requery, the balances and the profit are the same as before.
        assertEquals("500,000.00", row(screen, R.id.list_pre_rights_balance));
        assertEquals("2600.00", row(screen, R.id.list_value_hold_income));
    }

    @Test
    public void anAccountWithoutPositionsShowsItsBalances() throws Exception {
        // This account holds no positions, so no quotes are awaited and the values are read
        // straight after login.
        FutureTradeQuery screen = loginAndOpen("660002", "246801");
        assertEquals("资金详情-66****02", screen.getCustomeTitle());
        assertEquals("1,234,567.80", row(screen, R.id.list_equity_balance));
        // With nothing held, the fetchable balance equals the whole equity and the held margin is
        // zero.
        assertEquals("1,234,567.80", row(screen, R.id.list_value_fetch_balance));
        assertEquals("0.00", row(screen, R.id.list_value_hold_margin));
    }
}
