/*
 * Opens JPushShowURLActivity with a URL, a title and a flag saying whether a push notification
 * created it, then checks that the page loads the URL and shows the title. Closing a
 * notification-created page is expected to start StartActivity in a new, cleared task, but only
 * when no IndexActivity exists.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.JPushShowURLActivity;
import com.daldeto.yixiang.controller.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the pushed page, and StartActivity again when a notification opened it with no main screen alive. */
@RunWith(RobolectricTestRunner.class)
public class PushedPageTest {
    private static final String URL = "https://www.shop.example/source/default/app/news.aspx?id=3";

    /**
     * setup runs create, start and resume, so the WebView has been given its URL by the time this
     * returns.
     */
    private static ActivityController<JPushShowURLActivity> pushed(boolean byNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JPushShowURLActivity.class)
                .putExtra("pushurl", URL).putExtra("titlebar_text", "促销")
                .putExtra("CREATED_BY_JPUSH_NOTIFICATION", byNotification);
        return Robolectric.buildActivity(JPushShowURLActivity.class, intent).setup();
    }

    @Test
    public void notificationPageShowsTheUrlAndClosingItRestartsTheApp() {
        ActivityController<JPushShowURLActivity> controller = pushed(true);
        JPushShowURLActivity page = controller.get();
        assertEquals(URL, shadowOf((WebView) page.findViewById(R.id.mywebview_jpush)).getLastLoadedUrl());
        assertEquals("促销", ((TextView) page.findViewById(R.id.tv_titleBar_title)).getText().toString());

        // The title bar's back arrow finishes the page; the restart is only looked for after the
        // controller has driven the page through to destroy.
        page.findViewById(R.id.img_titleBar_leftBack).performClick();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();

        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must equal exactly this pair, so any additional flag would fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
    }

    @Test
    public void noRestartWithoutNotificationOrWithTheMainScreenAlive() {
        Application app = RuntimeEnvironment.getApplication();
        pushed(false).pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(IndexActivity.class).setup();
        // Starting IndexActivity may record started activities of its own; clearing them leaves
        // the null check below about the pushed page alone.
        shadowOf(app).clearNextStartedActivities();
        pushed(true).pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
