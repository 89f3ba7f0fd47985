/*
 * Checks the share dialog and direct channel shares of the ShareManager singleton, using an
 * activity whose package manager reports com.tencent.mm as installed. setUp clears the private
 * static instance by reflection so that every test gets a fresh manager, and registers a callback
 * that records each success or failure in order. openDialog shows the dialog and gathers the text
 * of every TextView in its window, depth first. click walks the same tree, clicks the view whose
 * text matches, then asserts that the dialog has closed.
 */
package com.wellebex.share.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.share.widget.IShareCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private static final String URL = "https://quote.example/page?id=7";
    private final List<String> heard = new ArrayList<>();
    private final IShareCallBack callBack = new IShareCallBack() {
        public void shareSuccess() { heard.add("success"); }
        public void shareFailed() { heard.add("failed"); }
    };
    private Activity activity;
    private ShareManager manager;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a manager that has not shared yet.
        Field instance = ShareManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target because the field is static; getInstance then builds a new manager.
        instance.set(null, null);
        manager = ShareManager.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GmuManager.getInstance().setContext(activity);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registering a PackageInfo makes the shadow package manager report the package as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        manager.setCallBack(callBack);
    }

    @Test
    public void webPageShareOffersTheConfiguredChannelsAndRunsTheChosenOne() {
        // The last argument, here null, is not needed for a web page share.
        manager.share(activity, "今日行情", URL, "沪铜走强", null);
        // DingTalk asks for its client, which is missing; WeChat's is installed.
        assertEquals(Arrays.asList("分享到", "QQ", "微信", "朋友圈", "微博", "复制", "更多"), openDialog());
        // 复制 puts the URL on the clipboard.
        click("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        openDialog();
        click("更多");
        // 更多 starts a system chooser whose wrapped send intent carries title, content and URL, one
        // per line.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("今日行情\n沪铜走强\n" + URL, send.getStringExtra(Intent.EXTRA_TEXT));
        openDialog();
        // 微信 starts an intent aimed at the installed package, with text ending in the URL.
        click("微信");
        Intent weixin = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", weixin.getPackage());
        assertTrue(weixin.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL));
        openDialog();
        // The QQ channel starts its package's intent even though setUp installed no package for
        // it.
        click("QQ");
        assertEquals("com.tencent.mobileqq", shadowOf(activity).getNextStartedActivity().getPackage());
        // One success per channel run: copy, more, 微信 and QQ.
        assertEquals(Arrays.asList("success", "success", "success", "success"), heard);
    }

    @Test
    public void fileShareOffersNoSystemShare() {
        // A FILE share drops 更多 from the channel list.
        manager.shareWithType(activity, "持仓报表", "content://reports/hold.pdf", null, null, ShareManager.FILE);
        assertEquals(Arrays.asList("分享到", "QQ", "微信", "朋友圈", "微博", "复制"), openDialog());
    }

    @Test
    public void shareByChannelSharesAtOnceOrFailsOnce() {
        // A direct channel share skips the dialog and starts the target at once.
        manager.shareByChannel(ShareManager.WEIXIN_TIMELINE, activity, "今日行情", URL, null, null, null);
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(Arrays.asList("success"), heard);
        // The first channel share built the list with its context, which finds WeChat installed.
        assertEquals(Arrays.asList("分享到", "QQ", "微信", "朋友圈", "微博", "复制", "更多"), openDialog());

        heard.clear();
        // An uninstalled client gives a toast and one failure.
        manager.shareByChannel(ShareManager.DINGTALK, activity, "今日行情", URL, null, null, null);
        assertEquals("应用未安装!", ShadowToast.getTextOfLatestToast());
        manager.setCallBack(callBack);
        // An unknown channel name gives its own toast and another failure.
        manager.shareByChannel("telegram", activity, "今日行情", URL, null, null, null);
        assertEquals("错误的分享渠道名", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("failed", "failed"), heard);
        // Neither failure started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private List<String> openDialog() {
        manager.showShareDialog();
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts, null);
        return texts;
    }

    private void click(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(dialog.getWindow().getDecorView(), new ArrayList<>(), name);
        // Each click is expected to dismiss the dialog.
        assertTrue(!dialog.isShowing());
    }

    /**
     * Depth-first over the view tree. TextViews are leaves here, so a ViewGroup that is also a
     * TextView would not be descended into.
     */
    private static void collect(View view, List<String> texts, String clickName) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            // With a null clickName, equals is false, so openDialog only collects and never
            // clicks.
            if (texts.get(texts.size() - 1).equals(clickName)) {
                view.performClick();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, clickName);
            }
        }
    }
}
