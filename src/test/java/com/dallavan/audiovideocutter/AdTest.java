/*
 * Robolectric tests for the home screen's ad slot and for the ad SDK's banner, video overlay and
 * JavaScript action handler. AppTest's start, view and click drive the home screen, while the
 * other tests build SDK views straight from the application context. StatTracker's report count is
 * static, so the test reads it before a call and compares the difference afterwards.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qb.ad.sdk.R;
import com.qq.e.comm.plugin.click.ClickTracker;
import com.qq.e.comm.plugin.jsbridge.JsAdActionHandler;
import com.qq.e.comm.plugin.rewardvideo.AppBannerView;
import com.qq.e.comm.plugin.rewardvideo.RewardVideoController;
import com.qq.e.comm.plugin.rewardvideo.VideoOverlayView;
import com.qq.e.comm.plugin.stat.StatTracker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 and 11: the home screen's ad slot and "more apps", and the ad SDK's pieces. */
public class AdTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeKeepsItsDefaultImageAndShowsMoreApps() {
        start();
        assertTrue(view(R.id.iv_ads_default).isShown());
        click(R.id.btn_more_app);
        // The latest shadow dialog is the one opened by the "more apps" click.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerLaysOutItsPartsAndRecordsATouch() {
        AppBannerView banner = new AppBannerView(context);
        // The count pins the banner's layout; adding or removing a part breaks this check.
        assertEquals(6, banner.getChildCount());
        ClickTracker tracker = new ClickTracker();
        banner.setTracker(tracker);
        // Down at (10, 20) at time 0 and up at (30, 40) at time 5; the tracker must keep both
        // points apart.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 30, 40, 0));
        ClickTracker.ClickInfo info = tracker.getClickInfo();
        assertEquals(10, info.downX, 0);
        assertEquals(20, info.downY, 0);
        assertEquals(30, info.upX, 0);
        assertEquals(40, info.upY, 0);
        // The down time must be above 0 while the events carry 0, so the tracker stamps its own
        // times; only their order is checked.
        assertTrue(info.upTime >= info.downTime && info.downTime > 0);
    }

    @Test
    public void overlayDecodesItsTwoIcons() {
        VideoOverlayView overlay = new VideoOverlayView(context, false);
        for (ImageView icon : new ImageView[]{overlay.getLeftIcon(), overlay.getRightIcon()}) {
            // The cast fails if an icon holds no bitmap drawable.
            assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        }
        assertTrue(overlay.indexOfChild(overlay.getLoadingView()) >= 0);
        assertTrue(overlay.indexOfChild(overlay.getProgressRing()) >= 0);
        assertTrue(overlay.indexOfChild(overlay.getTitleText()) >= 0);
        FrameLayout screen = new FrameLayout(context);
        FrameLayout container = new FrameLayout(context);
        screen.addView(container);
        overlay.attachTo(container);
        // A second attach to the same container must not throw, and the overlay stays under that
        // container.
        overlay.attachTo(container);
        assertEquals(container, overlay.getParent());
    }

    @Test
    public void jsHandlerAnswersItsTwoActionsOnly() {
        RewardVideoController controller = new RewardVideoController();
        JsAdActionHandler handler = new JsAdActionHandler("{\"ad\":1}", controller);
        // getCurrentAdInfo hands back the JSON string given to the constructor.
        assertEquals("{\"ad\":1}", handler.handle(null, null, "m", "getCurrentAdInfo", null, "cb").value);

        // A valid onClick sets click type 2 and copies antiSpam from its JSON.
        handler.handle(null, null, "m", "onClick", "{\"antiSpam\":\"s1\"}", "cb");
        assertEquals(2, controller.clickType);
        assertEquals("s1", controller.antiSpam);
        int reports = StatTracker.reportCount;
        // Unparseable params still count the click, making two in all, but clear antiSpam and add
        // one stat report with event 20162.
        handler.handle(null, null, "m", "onClick", "not json", "cb");
        assertEquals(2, controller.clickCount);
        assertNull(controller.antiSpam);
        assertEquals(reports + 1, StatTracker.reportCount);
        assertEquals(20162, StatTracker.eventId);

        // An action the handler does not serve answers code 1000 and leaves the click count
        // unchanged.
        assertEquals(1000, handler.handle(null, null, "m", "close", "{}", "cb").code);
        assertEquals(2, controller.clickCount);
    }
}
