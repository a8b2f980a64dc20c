package com.daldeto.yixiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import java.util.concurrent.Callable;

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

    /** Runs the main looper for that much real time, for answers that nothing else announces. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }
}
