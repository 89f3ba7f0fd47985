/*
 * Tests the bank transfer history page, BankHisFlowActivity, against the TradeServer that the
 * TradeStandIn rule starts from stubs/data. Each test logs in through TradeLoginActivity with a
 * counter, a trade type position, an account and a password. It then opens the page and waits for
 * its first list adapter. search sets the date range, clicks search and waits until either a new
 * adapter is set or a toast appears; it returns null when only a toast came. Dates are built from
 * today in BASIC_ISO_DATE form, yyyyMMdd, the form the listed rows start with.
 */
package com.wellebex.trade.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.wellebex.common.config.HsConfiguration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BankHisFlowActivityTest {

    /**
     * Computed once when the class loads, so a run that crosses midnight would compare against the
     * earlier day.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    @Rule
    public final TradeStandIn standIn = new TradeStandIn();

    private static String daysAgo(int days) {
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Logs in on the login screen, on this counter, with the trade type at this position of its dialog. */
    private static void login(String counter, int tradeType, String account, String password) throws InterruptedException {
        // The counter reaches the login screen through the login_countertype extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeLoginActivity.class).putExtra("login_countertype", counter);
        TradeLoginActivity login = Robolectric.buildActivity(TradeLoginActivity.class, intent).setup().get();
        // Opens the trade type dialog. Its ListView is the first child of the content view, and
        // the chosen position is clicked there.
        login.findViewById(R.id.trade_type_layout).performClick();
        ViewGroup dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ListView) dialog.getChildAt(0)).performItemClick(null, tradeType, tradeType);
        ((CheckBox) login.findViewById(R.id.confirm_risk)).setChecked(true);
        ((TextView) login.findViewById(R.id.account_edit)).setText(account);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.trade_login).performClick();
        // The login screen finishes only on success, so this waits for that and then asserts it.
        TradeStandIn.await(login::isFinishing);
        assertTrue(login.isFinishing());
    }

    /** Sets the range, searches and returns the listed rows once the reply is in. */
    private static ListAdapter search(BankHisFlowActivity page, String start, String end) throws InterruptedException {
        ListView list = page.findViewById(R.id.query_list);
        // The page sets a new adapter when a reply is listed, so the old one marks "no reply yet".
        ListAdapter before = list.getAdapter();
        // Clears toasts so that one from an earlier search cannot end the wait.
        ShadowToast.reset();
        ((TextView) page.findViewById(R.id.start_date)).setText(start);
        ((TextView) page.findViewById(R.id.end_date)).setText(end);
        page.findViewById(R.id.search_button).performClick();
        // Gives up after about 5 seconds (250 × 20 ms) if neither happens; the callers' assertions
        // then fail.
        TradeStandIn.await(() -> list.getAdapter() != before || ShadowToast.getLatestToast() != null);
        return list.getAdapter() == before ? null : list.getAdapter();
    }

    private static BankHisFlowActivity open() throws InterruptedException {
        BankHisFlowActivity page = Robolectric.setupActivity(BankHisFlowActivity.class);
        // The page queries on opening, and tests need that first reply in before they search.
        TradeStandIn.await(() -> ((ListView) page.findViewById(R.id.query_list)).getAdapter() != null);
        return page;
    }

    @Test
    public void pastRangeListsTheFlowsInsideIt() throws Exception {
        login("hs01", 0, "880001", "135790");
        BankHisFlowActivity page = open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.date_layout).getVisibility());
        // A range from 20 to 5 days ago holds one flow, dated 12 days ago, formatted as date,
        // time, business name and amount separated by two spaces.
        ListAdapter rows = search(page, daysAgo(20), daysAgo(5));
        assertEquals(1, rows.getCount());
        assertTrue(rows.getItem(0).toString().startsWith(daysAgo(12) + "  10:40:02  银行转期货  80000.00"));
    }

    @Test
    public void mergedModeListsTodaysAndEarlierFlowsTogether() throws Exception {
        // Trade type position 1 gives the merged mode, which combines today's flows with history.
        login("hs01", 1, "880001", "135790");
        BankHisFlowActivity page = open();
        ListAdapter rows = search(page, daysAgo(15), TODAY);
        // Newest first: today's flow heads the list and the one from 12 days ago is third.
        assertEquals(3, rows.getCount());
        assertTrue(rows.getItem(0).toString().startsWith(TODAY + "  09:12:30"));
        assertTrue(rows.getItem(2).toString().startsWith(daysAgo(12)));
        // A today-only range lists just today's flow.
        rows = search(page, TODAY, TODAY);
        assertEquals(1, rows.getCount());
        assertTrue(rows.getItem(0).toString().startsWith(TODAY));
    }

    @Test
    public void aMergedQueryWhoseHistoryFailedLeavesNoRepliesForTheNext() throws Exception {
        login("hs01", 1, "880001", "135790");
        BankHisFlowActivity page = open();
        // Today's flows: a transfer comes in after the first query.
        AtomicInteger todayQueries = new AtomicInteger();
        // Replaces function 1012, today's flows: the first call returns none, later calls one
        // 15:01:00 transfer. Gson's lenient parsing accepts the unquoted names and values.
        standIn.server.register(1012, (server, connection, request) -> TradeServer.reply(request, JsonParser.parseString(todayQueries.incrementAndGet() == 1 ? "[]"
                : "[{init_date: " + TODAY + ", occur_time: '15:01:00', business_name: 银行转期货, occur_balance: '700.00', bank_name: 工商银行, status: 成功}]").getAsJsonArray()));
        // The first 7 characters of today make a malformed start date, so the query ends with an
        // error toast.
        search(page, TODAY.substring(0, 7), TODAY);
        assertEquals("起止日期有误", ShadowToast.getTextOfLatestToast());
        // Today's reply of the failed query reaches the page before the next query starts.
        TradeStandIn.await(() -> todayQueries.get() == 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter rows = search(page, daysAgo(15), TODAY);
        // Three rows topped by the new 15:01:00 transfer: the next query is not served from the
        // empty reply left by the failed one.
        assertEquals(3, rows.getCount());
        assertTrue(rows.getItem(0).toString().startsWith(TODAY + "  15:01:00"));
    }

    @Test
    public void thePageStaysUpWhenTheSessionEnds() throws Exception {
        login("ks02", 0, "770003", "112233");
        // The controller is kept so the page can be paused and resumed.
        ActivityController<BankHisFlowActivity> shown = Robolectric.buildActivity(BankHisFlowActivity.class).setup();
        // The keep-online time runs out while the page is in the background.
        shown.pause();
        // Clears every session, as a lapsed keep-online time would.
        HsConfiguration.getInstance().getTradeSessionManager().clearSessions();
        shown.resume();
        // The page resumes without a session and still shows, keeping the layout of the ks02
        // account, without the date row.
        assertEquals(View.GONE, shown.get().findViewById(R.id.date_layout).getVisibility());
        // A page opened with no session shows the date row.
        BankHisFlowActivity page = Robolectric.setupActivity(BankHisFlowActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.date_layout).getVisibility());
    }

    @Test
    public void emptyRangeShowsTheNoDataTextAndAServerErrorItsText() throws Exception {
        login("hs01", 0, "880001", "135790");
        BankHisFlowActivity page = open();
        // A range from 100 to 60 days ago returns an empty adapter and a no-data toast.
        assertEquals(0, search(page, daysAgo(100), daysAgo(60)).getCount());
        assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
        // A start after the end is refused with an error toast, and no adapter is set.
        search(page, TODAY, daysAgo(5));
        assertEquals("起止日期有误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountsOfAHidingCounterOpenWithoutTheDateRow() throws Exception {
        login("ks02", 0, "770003", "112233");
        BankHisFlowActivity page = open();
        assertEquals(View.GONE, page.findViewById(R.id.date_layout).getVisibility());
        // Without a date row, the page lists one flow from its opening query.
        assertEquals(1, ((ListView) page.findViewById(R.id.query_list)).getAdapter().getCount());
    }
}
