/*
 * Tests TradeLoginActivity against a TradeServer from the TradeStandIn rule. It covers the
 * counters, trade types and lock time the screen opens with, good and refused logins, the counter
 * and lock-time pickers, and the open-account permission flow. login ticks the risk box, fills
 * account and password, clicks login, then waits until the activity finishes or its progress
 * dialog is hidden, so one helper serves success and refusal alike. find returns the index-th view
 * of a type, depth first. dialogText reads the first TextView of the latest dialog's content.
 * Sessions made by a login stay in the shared session manager for the rest of a test.
 */
package com.wellebex.trade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.model.Session;
import com.wellebex.trade.R;
import com.wellebex.trade.TradeStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;


@RunWith(RobolectricTestRunner.class)
public class TradeLoginActivityTest {

    @Rule
    public final TradeStandIn standIn = new TradeStandIn();

    private static TradeLoginActivity open() {
        TradeLoginActivity activity = Robolectric.setupActivity(TradeLoginActivity.class);
        // Runs tasks posted to the main looper during setup, such as dialogs shown on opening.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(TradeLoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TradeLoginActivity login(String account, String password) throws InterruptedException {
        return login(open(), account, password);
    }

    private static TradeLoginActivity login(TradeLoginActivity activity, String account, String password) throws InterruptedException {
        activity.riskCheckBox.setChecked(true);
        activity.accountEdit.setText(account);
        activity.passwordEdit.setText(password);
        activity.findViewById(R.id.trade_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ends on success (finishing) or on refusal (progress dialog hidden), whichever comes
        // first.
        TradeStandIn.await(() -> activity.isFinishing() || !activity.loginProcessDialog.isShowing());
        return activity;
    }

    /** The index-th view of this type in the tree, depth first. */
    private static <T extends View> T find(View root, Class<T> type, int[] index) {
        // The one-element array is a counter shared by the whole recursion. It counts down only on
        // type matches, and the post-decrement means the match seen at 0 is returned; with {1},
        // the first Button brings it to 0 and the second is returned.
        if (type.isInstance(root) && index[0]-- == 0) {
            return type.cast(root);
        }
        // The loop condition checks for ViewGroup, so leaves end at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, index);
            if (found != null) {
                return found;
            }
        }
        // Null when the tree has too few matches; callers dereference it directly.
        return null;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string once the latest dialog has closed.
        return dialog.isShowing() ? find(dialog.findViewById(android.R.id.content), TextView.class, new int[] {0}).getText().toString() : "";
    }

    @Test
    public void opensWithCountersTradeTypesLockTimeAndRiskLink() {
        TradeLoginActivity activity = open();
        assertEquals("恒生期货", text(activity, R.id.counter_type_text));
        // Three counters, in the order configured.
        assertEquals("[恒生期货, 金仕达期货, CTP期货]", activity.counterTypeNames.toString());
        assertEquals("[期货, 期货期权]", activity.tradeTypeNames.toString());
        assertEquals("期货", text(activity, R.id.trade_type_text));
        // The shown label is the name of the selected trade type.
        assertEquals(activity.currentTradeType.getName(), text(activity, R.id.trade_type_text));
        assertEquals("5分钟", text(activity, R.id.lock_time));
        Spanned warning = (Spanned) ((TextView) activity.findViewById(R.id.warn_text)).getText();
        ClickableSpan[] links = warning.getSpans(0, warning.length(), ClickableSpan.class);
        // The first clickable span covers exactly the title of the risk document.
        assertEquals("《电子交易风险揭示书》", warning.subSequence(warning.getSpanStart(links[0]), warning.getSpanEnd(links[0])).toString());
    }

    @Test
    public void goodLoginMakesTheSessionAndTheNextOpeningOffersTheAccountAndType() throws Exception {
        TradeLoginActivity first = open();
        first.findViewById(R.id.trade_type_layout).performClick();
        // Position 1 in the trade type dialog is 期货期权, as the session's type confirms.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, new int[] {0}).performItemClick(null, 1, 1);
        assertTrue(login(first, "880001", "135790").isFinishing());
        Session session = HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession();
        assertEquals("880001", session.getFundAccount());
        assertEquals("林晓", session.getAccountMap().get("client_name"));
        // The session records the counter code hs01 of the default counter.
        assertEquals("hs01", session.getTradeServer());
        assertEquals("期货期权", session.getTradeType().getName());

        // A second opening offers the saved account first, fills in account and password, and
        // preselects the last trade type.
        TradeLoginActivity next = open();
        assertEquals("期货期权", text(next, R.id.trade_type_text));
        assertEquals(next.currentTradeType, session.getTradeType());
        assertEquals("880001", next.accountEdit.getAdapter().getItem(0));
        assertEquals("880001", next.accountEdit.getText().toString());
        assertEquals("135790", next.passwordEdit.getText().toString());
    }

    @Test
    public void badLoginsAreRefused() throws Exception {
        // A wrong password keeps the screen, shows the server's message, clears the password field
        // and makes no session.
        TradeLoginActivity wrong = login("880001", "000000");
        assertFalse(wrong.isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", wrong.passwordEdit.getText().toString());
        assertNull(HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession());

        // An empty password is refused before any request: no progress dialog, only a message
        // dialog.
        TradeLoginActivity empty = login("880001", "");
        assertFalse(empty.loginProcessDialog.isShowing());
        assertEquals("账号，密码不能为空！", dialogText());

        // The first login of 660002 succeeds; the second attempt on the same account is refused,
        // and the session count stays at 1.
        login("660002", "246801");
        TradeLoginActivity twice = login("660002", "246801");
        assertFalse(twice.isFinishing());
        assertEquals("当前账号已登录", dialogText());
        assertEquals(1, HsConfiguration.getInstance().getTradeSessionManager().getSessions().size());

        // With the server closed, login fails with a network toast.
        standIn.server.close();
        TradeLoginActivity offline = login("880001", "135790");
        assertFalse(offline.isFinishing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixCountersOpenAndWithoutCountersAnAccountIsStillNotLoggedInTwice() throws Exception {
        ParamConfig params = HsConfiguration.getInstance().getParamConfig();
        // Appends three more entries to the three configured counters, giving six.
        params.put("trade_servers_list", params.getString("trade_servers_list") + ",4:0:zd04:中电期货:2,5:0:dy05:东亚期货:2,6:0:gx06:国信期货:2");
        assertEquals(6, open().counterTypeNames.size());

        // An account logged in where no counters are configured.
        params.put("trade_servers_list", "");
        // A session carrying only a fund_account is enough for the same account to be refused.
        Session session = new Session();
        session.setAccountMap(new HashMap<>(Collections.singletonMap("fund_account", "880001")));
        HsConfiguration.getInstance().getTradeSessionManager().addSession(session);
        assertFalse(login("880001", "135790").isFinishing());
        assertEquals("当前账号已登录", dialogText());
    }

    @Test
    public void uncheckedRiskBoxShowsTheRiskPrompt() throws Exception {
        TradeLoginActivity activity = open();
        activity.riskCheckBox.setChecked(false);
        activity.accountEdit.setText("880001");
        activity.passwordEdit.setText("135790");
        activity.findViewById(R.id.trade_login).performClick();
        // The risk prompt is shown and no login request starts.
        assertEquals(activity.getString(R.string.trade_risk_term_check), dialogText());
        assertFalse(activity.loginProcessDialog.isShowing());
    }

    @Test
    public void picksCounterTradeTypeAndLockTime() {
        TradeLoginActivity activity = open();
        activity.findViewById(R.id.counter_type_layout).performClick();
        ListView counters = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, new int[] {0});
        // Position 1 picks the second counter.
        counters.performItemClick(null, 1, 1);
        assertEquals("金仕达期货", text(activity, R.id.counter_type_text));

        activity.findViewById(R.id.trade_type_layout).performClick();
        ListView types = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, new int[] {0});
        types.performItemClick(null, 0, 0);
        assertEquals("期货", text(activity, R.id.trade_type_text));
        // On this counter, 期货 has id 1.
        assertEquals(1, activity.currentTradeType.getId());

        activity.findViewById(R.id.lock_time).performClick();
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Wheel value 3 shows 30分钟 and stores 1800, that is 30 × 60 seconds. Button index 1 is the
        // second Button found depth first, the one that applies the choice.
        find(wheel, NumberPicker.class, new int[] {0}).setValue(3);
        find(wheel, Button.class, new int[] {1}).performClick();
        assertEquals("30分钟", text(activity, R.id.lock_time));
        assertEquals("1800", HsConfiguration.getInstance().getRuntimeConfig().getValue("trade_timeinterval"));
    }

    @Test
    public void openAccountAsksForPermissionsAndLocationNoticeShowsOnce() {
        TradeLoginActivity activity = open();
        // Opening shows a location notice first; the negative button dismisses it.
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("“期货交易”需要访问您的位置", shadowOf(location).getTitle().toString());
        location.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        activity.findViewById(R.id.open_account).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Discards any activity started by the click, so the later check sees only the settings
        // screen.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // All requested permissions denied; the dialog that follows offers the app's settings page
        // through its positive button.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the permissions are granted, the same click opens the configured open_account_url.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.findViewById(R.id.open_account).performClick();
        Intent opening = shadowOf(activity).getNextStartedActivity();
        assertEquals(HsConfiguration.getInstance().getParamConfig().getString("open_account_url"), opening.getDataString());

        // After the reset, a new opening shows no dialog, so the location notice appears only
        // once.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
