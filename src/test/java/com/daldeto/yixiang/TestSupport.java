package com.daldeto.yixiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.controller.IndexActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Shared steps of the tests: the shop server, a signed-in session, waiting for callbacks. */
public final class TestSupport {
    /** Session cookie values in stubs/resources/shopserver/shop-data.json. */
    public static final String USER1_SESSION = "7c1e5a90d2b44f3e";

    private TestSupport() {
    }

    public static void startShopServer() {
        ShopServer.start();
    }

    /** What the login page leaves behind after a sign-in. */
    public static void signInOnLoginPage(String session) {
        CookieManager.getInstance().setCookie("https://www.shop.example", "yxsid=" + session);
    }

    /** Runs the main looper until the condition holds (xUtils and the SDK stand-ins answer there). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an image toast (ToastUtil.showImageAndStringToast) with that text was shown. */
    public static boolean showedImageToast(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast);
            if (message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Shows that tab of the main screen and gives its page's web view. */
    public static WebView tabPage(IndexActivity index, int position) {
        ViewPager pager = (ViewPager) index.findViewById(R.id.view_pager_indexactivity);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = index.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return findWebView(tab.getView());
    }

    /** The web view in a screen's or fragment's view tree. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper for that much real time, for answers that nothing else announces. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }
}
