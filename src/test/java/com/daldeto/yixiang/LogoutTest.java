/*
 * Verifies logout through the me tab's page bridge. After the looper is drained, the logged-in
 * user and the shop cookie are both gone and an image toast has shown. The tab's WebView is
 * reloaded only once the paused clock moves forward 500 ms. The user and cookie are set directly
 * before the call so that clearing each one can be observed.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.entity.LoginUser;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.JSInterface;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: logout from the 我的 tab clears user and cookies; the tab says so and reloads 500 ms later. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClearsUserAndCookiesAndTheMeTabReloads() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView me = TestSupport.tabPage(index, 3);
        // An empty LoginUser is enough, since the test only checks that the field becomes null.
        TApplication.getinstance().loginUser = new LoginUser();
        CookieManager.getInstance().setCookie("https://www.shop.example", "yxsid=" + TestSupport.USER1_SESSION);

        ((JSInterface) shadowOf(me).getJavascriptInterface("JSInterface")).userLogout();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(TApplication.getinstance().loginUser);
        assertNull(CookieManager.getInstance().getCookie("https://www.shop.example"));
        assertTrue(TestSupport.showedImageToast("用户已经退出登录"));
        // idle runs only work that is due now and the reload is delayed, so the count stays 0
        // until idleFor moves the clock forward by 500 ms.
        assertEquals(0, shadowOf(me).getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, shadowOf(me).getReloadInvocations());
    }
}
