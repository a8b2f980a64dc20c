/*
 * Runs the whole launch path in one test. The shop server and an optional sign-in come first. The
 * splash is then driven through its delay, and the intent it starts is used to build the main
 * screen. Each tab is then shown in turn so the address its page loaded can be printed. Pictures
 * come from drawing each window's decor view into a bitmap.
 */
package com.daldeto.yixiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.StartActivity;
import com.daldeto.yixiang.entity.LoginUser;
import com.daldeto.yixiang.service.TApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the app under Robolectric from its launcher StartActivity with
 * the stand-in shop server, lets the splash move on to IndexActivity, prints what the main screen
 * holds and writes pictures of both screens under target/. Set -Dyxsid=<session> to start signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startShopServer();
        String session = System.getProperty("yxsid");
        // An unset or empty property leaves the run signed out, and the same test later decides
        // whether to wait for a signed-in user.
        if (session != null && !session.isEmpty()) {
            TestSupport.signInOnLoginPage(session);
        }
        // setup runs create, start and resume, and visible attaches the window so the decor view
        // gets a size before it is drawn.
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        // Runs the main-thread work that is due now, so the splash is drawn for its picture while
        // its delayed tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
        savePicture(splash, "target/start-splash.png");
        // Moves the paused main looper's clock on four seconds so the splash's delayed step runs.
        // next must then be non-null, or getComponent below throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", next: " + next.getComponent().getClassName());
        // Building from the splash's own intent carries over any extras it set.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().visible().get();
        TabLayout tabs = (TabLayout) index.findViewById(R.id.tablayout_indexactivity);
        ViewPager pager = (ViewPager) index.findViewById(R.id.view_pager_indexactivity);
        // Each tab is selected without animation and the looper is idled, so the pager creates
        // that tab's fragment before its page is looked up.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText() + " -> " + loadedUrlOfTab(pager, i));
        }
        pager.setCurrentItem(0, false);
        // The condition holds from the first check, so this call waits for no particular state.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > 0);
        if (session != null && !session.isEmpty()) {
            // Only a signed-in run waits for the application's login user to be filled in.
            TestSupport.idleUntil(() -> TApplication.getinstance().loginUser != null);
        }
        LoginUser user = TApplication.getinstance().loginUser;
        System.out.println("signed-in user: " + (user == null ? "none" : user.getUsername() + " (uid " + user.getUid() + ")"));
        savePicture(index, "target/start-index.png");
    }

    /**
     * Fragments are found by the FragmentPagerAdapter tag android:switcher:<pager id>:<item id>,
     * which matches here only while item ids equal positions. A missing fragment or web view
     * yields placeholder text instead of an address.
     */
    private static String loadedUrlOfTab(ViewPager pager, int position) {
        android.support.v4.app.Fragment fragment = ((IndexActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        WebView page = fragment == null ? null : TestSupport.findWebView(fragment.getView());
        return page == null ? "(no page)" : shadowOf(page).getLastLoadedUrl();
    }

    private static void savePicture(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view must already be laid out, because a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + path);
    }
}
