/*
 * Robolectric tests of page behaviour, run through a minimal AbstractBaseActivity subclass that
 * only sets a page id. Opening a page must record its id with InformationCollection, while the two
 * fragment wrapper activities record nothing. A quick, mostly horizontal drag must start the
 * neighbour activity named in the intent extras. Leaving for the background must show a notice
 * toast unless another page of the app takes over or the user goes to recents or home.
 */
package com.wellebex.gmubase.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.gmubase.buryingPoint.InformationCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageBaseActivityTest {

    public static class TestPage extends AbstractBaseActivity {
        @Override
        protected void onWellebexInitPage() {
            mPageId = "9-9-1";
        }
    }

    private static ActivityController<TestPage> open(Intent intent) {
        ActivityController<TestPage> page = Robolectric.buildActivity(TestPage.class, intent).setup();
        // Runs the main looper so that work posted during startup, such as the page record,
        // finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void openingAPageRecordsItsIdAndAWrapperRecordsNone() {
        List<String> opened = InformationCollection.getInstance().getOpenedPages();
        open(null);
        assertEquals("9-9-1", opened.get(opened.size() - 1));
        int count = opened.size();
        Robolectric.buildActivity(FragmentWrapperActivity.class).setup();
        Robolectric.buildActivity(FullScreenFragmentWrapperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, opened.size());
    }

    /** Drags from (100, 500) by (dx, dy) in the given time and lets go; returns the page started. */
    private static Intent fling(TestPage page, float dx, float dy, long millis) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 4; i++) {
            // Four equal steps in distance and time, the last one an UP. For example, dx 400 over
            // 80 ms moves 100 px every 20 ms and ends at (500, 520) when dy is 20.
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 4,
                    i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100 + dx * i / 4, 500 + dy * i / 4, 0));
        }
        // Returns null when the gesture started nothing, and it consumes the intent, so each fling
        // sees only its own start.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void fastHorizontalFlingOpensTheNeighbourOnThatSide() {
        TestPage page = open(new Intent().putExtra(PageBaseActivity.KEY_LEFT_ACTIVITY, "a.Left")
                .putExtra(PageBaseActivity.KEY_RIGHT_ACTIVITY, "a.Right")).get();
        // A drag to the right opens the left neighbour, and a drag to the left opens the right
        // one. Nothing starts when the drag is too slow (1000 ms), too steep (dy 400 against dx
        // 300) or has no neighbour on that side.
        assertEquals("a.Left", fling(page, 400, 20, 80).getComponent().getClassName());
        assertEquals("a.Right", fling(page, -400, 20, 80).getComponent().getClassName());
        assertNull(fling(page, 400, 20, 1000));
        assertNull(fling(page, 300, 400, 80));
        assertNull(fling(open(new Intent().putExtra(PageBaseActivity.KEY_RIGHT_ACTIVITY, "a.Right")).get(), 400, 20, 80));
    }

    @Test
    public void leavingForTheBackgroundShowsTheNoticeButHomeAndRecentsDoNot() {
        open(null).pause().stop();
        assertEquals("期货交易已切换到后台运行", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // Opening a second page before the first one stops keeps the app in the foreground, so no
        // notice appears.
        ActivityController<TestPage> first = open(null).pause();
        open(null);
        first.stop();
        assertNull(ShadowToast.getLatestToast());

        ActivityController<TestPage> page = open(null);
        // The recents reason, sent before leaving, suppresses the notice.
        closeSystemDialogs("recentapps");
        page.pause().stop();
        assertNull(ShadowToast.getLatestToast());

        page.restart().resume().pause().stop();
        Toast notice = ShadowToast.getLatestToast();
        // A home reason sent after the notice cancels the toast already shown.
        closeSystemDialogs("homekey");
        assertTrue(shadowOf(notice).isCancelled());
    }

    private static void closeSystemDialogs(String reason) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
