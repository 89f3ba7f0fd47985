package com.wellebex.trade.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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


@RunWith(RobolectricTestRunner.class)
public class FutureTradeQueryTest {

    @Rule
    public final TradeStandIn standIn = new TradeStandIn();

    /** Logs in on the login screen and opens the screen the program starts after it. */
    private static FutureTradeQuery loginAndOpen(String account, String password) throws InterruptedException {
        TradeLoginActivity login = Robolectric.setupActivity(TradeLoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CheckBox) login.findViewById(R.id.confirm_risk)).setChecked(true);
        ((TextView) login.findViewById(R.id.account_edit)).setText(account);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.trade_login).performClick();
        Intent[] next = new Intent[1];
        TradeStandIn.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(FutureTradeQuery.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(FutureTradeQuery.class, next[0]).setup().get();
    }

    /** Opens 880001's fund details and waits for the quotes of its positions. */
    private static FutureTradeQuery openWithQuotes() throws InterruptedException {
        FutureTradeQuery screen = loginAndOpen("880001", "135790");
        TradeStandIn.await(() -> !row(screen, R.id.list_value_hold_income).equals("--"));
        return screen;
    }

    private static String row(FutureTradeQuery screen, int valueId) {
        View value = screen.findViewById(valueId);
        return ((View) value.getParent()).getVisibility() == View.VISIBLE ? ((TextView) value).getText().toString() : "hidden";
    }

    @Test
    public void opensAfterLoginWithTheServersBalances() throws Exception {
        FutureTradeQuery screen = loginAndOpen("880001", "135790");
        assertEquals("资金详情-88****01", screen.getCustomeTitle());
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
        assertEquals("2.36%", row(screen, R.id.list_value_hold_income_roate));
        assertEquals("512340.00", row(screen, R.id.list_equity_balance));
        assertEquals("402340.00", row(screen, R.id.list_enable_balance));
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
        assertEquals("506840.00", row(screen, R.id.list_equity_balance));
        assertEquals("400340.00", row(screen, R.id.list_enable_balance));
        assertEquals("21.70%", row(screen, R.id.list_value_client_risk_rate));
    }

    @Test
    public void refreshSpinsQueriesAgainAndSaysSo() throws Exception {
        FutureTradeQuery screen = openWithQuotes();
        View refresh = screen.getWindow().getDecorView().findViewWithTag("head_btn_refresh");
        refresh.performClick();
        assertEquals(screen.refreshAnimation, ((ViewGroup) refresh).getChildAt(0).getAnimation());
        TradeStandIn.await(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("500,000.00", row(screen, R.id.list_pre_rights_balance));
        assertEquals("2600.00", row(screen, R.id.list_value_hold_income));
    }

    @Test
    public void anAccountWithoutPositionsShowsItsBalances() throws Exception {
        FutureTradeQuery screen = loginAndOpen("660002", "246801");
        assertEquals("资金详情-66****02", screen.getCustomeTitle());
        assertEquals("1,234,567.80", row(screen, R.id.list_equity_balance));
        assertEquals("1,234,567.80", row(screen, R.id.list_value_fetch_balance));
        assertEquals("0.00", row(screen, R.id.list_value_hold_margin));
    }
}
