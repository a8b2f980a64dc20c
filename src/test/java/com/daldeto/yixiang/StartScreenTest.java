/*
 * Builds StartActivity under Robolectric and moves the main looper clock by hand to check when,
 * and how often, the splash opens IndexActivity. Without a start-page ad, the bundled image shows
 * and a timer opens the main screen. Skip, an ad tap and a second back press each end the splash
 * early, and the timer must then open nothing more. An ad with a link leads, through the
 * IndexActivity started from the splash, to the link page.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.OpenUrlActivity;
import com.daldeto.yixiang.controller.StartActivity;
import com.daldeto.yixiang.entity.StartPageAd;
import com.daldeto.yixiang.service.TApplication;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the splash screen, its start-page ad, skip button, timer and double back. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Advances the main looper's clock by the given milliseconds, running every task that falls
     * due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withoutAdTheBundledImageShowsAndTheTimerOpensIndexOnce() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        SimpleDraweeView ad = (SimpleDraweeView) splash.findViewById(R.id.img_start_page_ad);
        // the controller names its image request by the request's hash, which follows the uri
        String bundled = Integer.toHexString(ImageRequest.fromUri(Uri.parse("res:///2130903043")).hashCode());
        assertTrue(ad.getController().toString().contains("ImageRequest@" + bundled));
        // With no ad loaded the image has no click listener, so tapping it does nothing.
        assertFalse(ad.hasOnClickListeners());

        idle(3700); // setting the screen up takes some looper time of its own
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(400);
        // Together with the step before, this shows the timer fires between 3700 and 4100 ms of
        // looper time after setup, and the splash then finishes itself.
        assertEquals(IndexActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensIndexAndTheTimerDoesNotOpenItAgain() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        splash.findViewById(R.id.btn_start_page_skip_ad).performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Five more seconds carry the clock past the timer, which must not open IndexActivity a
        // second time.
        idle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tappingAnAdWithALinkOpensIndexThenTheLinkPage() {
        // The ad is placed on the application before the splash is built; its adurl is empty while
        // its link and title are set.
        TApplication.getinstance().startPageAd = new Gson().fromJson(
                "{\"duration\":3000,\"adurl\":\"\",\"link\":\"https://www.shop.example/ad/1.aspx\",\"title\":\"年货节\"}", StartPageAd.class);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        View ad = splash.findViewById(R.id.img_start_page_ad);
        ad.performClick();
        // The ad tap opens IndexActivity first; the intent is kept so that the main screen can be
        // built from it below.
        Intent toIndex = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        idle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, toIndex).setup().get();
        // IndexActivity, built from that intent, starts OpenUrlActivity with the ad's link as url
        // and the ad's title as titleName.
        Intent toLink = shadowOf(index).getNextStartedActivity();
        assertEquals(OpenUrlActivity.class.getName(), toLink.getComponent().getClassName());
        assertEquals("https://www.shop.example/ad/1.aspx", toLink.getStringExtra("url"));
        assertEquals("年货节", toLink.getStringExtra("titleName"));
    }

    @Test
    public void backTwiceExitsAndNothingOpensAfterwards() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the second, with no time
        // passing between them, finishes the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(splash.isFinishing());
        idle(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
