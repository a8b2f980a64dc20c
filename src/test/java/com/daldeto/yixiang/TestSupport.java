package com.daldeto.yixiang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.entity.ChannelItem;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.view.fragment.BaseOutterFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Hosts a channel fragment in the app's own main screen, as the main pager would. */
    public static IndexActivity host(BaseOutterFragment fragment, int channelId, String name) {
        return host(Robolectric.buildActivity(IndexActivity.class).setup().visible(), fragment, channelId, name);
    }

    /** The same, in the main screen that controller runs. */
    public static IndexActivity host(ActivityController<IndexActivity> screen, BaseOutterFragment fragment, int channelId, String name) {
        ChannelItem channel = new ChannelItem();
        channel.setChannel_id(channelId);
        channel.setChannel_name(name);
        fragment.setChannelItem(channel);
        IndexActivity index = screen.get();
        index.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return index;
    }

    /** A finger pulling the list from one height to another. */
    public static void pull(View list, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** What the device's GPS last reported. */
    public static void lastKnownFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(TApplication.getinstance().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** What a connected printer receives on its Bluetooth socket, read as it comes. */
    public static ByteArrayOutputStream printerReceiving(BluetoothSocket socket) {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread printer = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) != -1; ) {
                    received.write(b);
                }
            } catch (Exception e) {
                // the test is over
            }
        });
        printer.setDaemon(true);
        printer.start();
        return received;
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
