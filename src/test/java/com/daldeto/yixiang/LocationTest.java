/*
 * Checks, under Robolectric, that IndexActivity stores a position in the application's preferences
 * once it is set up and the main looper has run its posted work. The page bridge's getLocation
 * must then return the same JSON string. With no fix seeded beforehand, nothing is stored and
 * readLocationFromSP gives null.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the main screen locates, keeps the position and hands it to the page's getLocation. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void fixIsRememberedAndTheBridgeReturnsIt() {
        TApplication app = TApplication.getinstance();
        // The arguments are latitude then longitude, while the expected JSON below puts lng first,
        // so 120.6461 and 28.0275 swap places.
        TestSupport.lastKnownFix(28.0275, 120.6461);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Assertions follow this idle so that work the activity posted during setup has already
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        String expected = "{\"lng\":\"120.6461\",\"lat\":\"28.0275\"}";
        assertEquals(expected, app.readLocationFromSP());
        WebView page = (WebView) index.findViewById(R.id.webview_index_fragment);
        // The bridge is looked up under the name JSInterface that the page's WebView registered.
        JSInterface bridge = (JSInterface) shadowOf(page).getJavascriptInterface("JSInterface");
        assertEquals(expected, bridge.getLocation());
    }

    @Test
    public void noFixStoresNothing() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With no seeded fix the stored value is null, not an empty JSON object.
        assertNull(TApplication.getinstance().readLocationFromSP());
    }
}
