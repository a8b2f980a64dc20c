/*
 * Drives login end to end. The 我的 tab's bridge starts LoginActivity for a result, the test builds
 * that activity from the recorded intent, signs in on the login page and calls loginSync, then
 * waits until the activity is finishing. The success case checks the OK result, the stored user's
 * uid, a fresh load of the me tab and an image toast. The refused case checks the canceled result,
 * a null user and a plain toast. openLogin must run before loginSync, because loginSync reads the
 * login activity's own WebView.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.LoginActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 6: web login, from the 我的 tab through the login page's loginSync to the shop server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Robolectric does not launch activities that were started, so this reads the intent the index
     * recorded, checks request code 2121 and the target class, and builds LoginActivity from that
     * same intent.
     */
    private static LoginActivity openLogin(IndexActivity index, WebView mePage) {
        ((JSInterface) shadowOf(mePage).getJavascriptInterface("JSInterface")).openLoginActivity();
        ShadowActivity.IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(2121, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    private static void loginSync(LoginActivity login) throws Exception {
        WebView loginPage = TestSupport.findWebView(login.getWindow().getDecorView());
        ((JSInterface) shadowOf(loginPage).getJavascriptInterface("JSInterface")).loginSync();
        // Polling login::isFinishing gives the wait its end condition; result codes and the user
        // are read only after this returns.
        TestSupport.idleUntil(login::isFinishing);
    }

    @Test
    public void signingInOnTheLoginPageFinishesOkAndReloadsTheMeTab() throws Exception {
        TestSupport.startShopServer();
        // A stale cookie is set first, so the later null check shows that opening the login screen
        // cleared it.
        CookieManager.getInstance().setCookie("https://www.shop.example", "yxsid=stale");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView mePage = TestSupport.tabPage(index, 3);
        LoginActivity login = openLogin(index, mePage);

        WebView loginPage = TestSupport.findWebView(login.getWindow().getDecorView());
        assertNull(CookieManager.getInstance().getCookie("https://www.shop.example"));
        // The login URL ends in a randomInt query value, so only the prefix is compared.
        assertTrue(shadowOf(loginPage).getLastLoadedUrl().startsWith("https://www.shop.example/source/default/app/login.aspx?randomInt="));

        // The me tab is moved to order.aspx, so a later URL containing usercenten.aspx can only
        // come from a new load after login.
        mePage.loadUrl("https://www.shop.example/source/default/app/order.aspx");
        TestSupport.signInOnLoginPage(TestSupport.USER1_SESSION);
        loginSync(login);
        TestSupport.idleUntil(() -> shadowOf(mePage).getLastLoadedUrl().contains("usercenten.aspx"));

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The uid expected for the session given to signInOnLoginPage is 1.
        assertEquals(1, TApplication.getinstance().loginUser.getUid());
        assertTrue(TestSupport.showedImageToast("用户登录成功"));
    }

    @Test
    public void aRefusedSessionFinishesCanceled() throws Exception {
        TestSupport.startShopServer();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        LoginActivity login = openLogin(index, TestSupport.tabPage(index, 3));
        // A session value that the shop server refuses, so loginSync ends in the failure path.
        TestSupport.signInOnLoginPage("expired-session");
        loginSync(login);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertNull(TApplication.getinstance().loginUser);
        // The failure text arrives as a plain toast read with getTextOfLatestToast, while success
        // is checked with showedImageToast.
        assertEquals("登陆没有成功！用户未登录", ShadowToast.getTextOfLatestToast());
    }
}
