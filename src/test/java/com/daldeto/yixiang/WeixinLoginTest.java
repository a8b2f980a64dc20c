/*
 * Gets the object that LoginActivity registered on its web view under the name "JSInterface" and
 * calls AuthorizeLogin as the page would. Then it runs the main looper and checks the toasts: "wx"
 * should give the waiting image toast followed by the failure toast as the latest plain toast, and
 * "qq" should give neither.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.LoginActivity;
import com.daldeto.yixiang.utils.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 8: WeChat sign-in asked by the page ends, through the refusing UMeng stand-in, in the failure toast. */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {

    private static JSInterface loginPageBridge() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup() must run first, so that the web view exists and the interface is registered on
        // it.
        return (JSInterface) shadowOf((WebView) login.findViewById(R.id.myWebview_for_user)).getJavascriptInterface("JSInterface");
    }

    @Test
    public void wxAuthorizeLoginShowsTheRefusal() {
        loginPageBridge().AuthorizeLogin("wx");
        // Work posted to the main looper only runs here, so without this idle no toast would be
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.showedImageToast("先向微信服务器请求授权，请稍等"));
        assertEquals("向微信请求授权失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherProvidersAreIgnored() {
        loginPageBridge().AuthorizeLogin("qq");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestSupport.showedImageToast("先向微信服务器请求授权，请稍等"));
        assertFalse(ShadowToast.showedToast("向微信请求授权失败！"));
    }
}
