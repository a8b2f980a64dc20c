/*
 * Tests MarketChooseActivity as reached from the home tab's page bridge. The chooser shows the
 * passed URL and title. A group id set through its bridge is saved and read back, finishes the
 * chooser and makes the home tab load its index URL again. The relocate control reloads the page
 * only once a fix exists and stores that position, and a chooser started without a url extra
 * finishes with an error toast. The same bridge calls made from an OpenUrlActivity page start
 * nothing and save nothing.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.MarketChooseActivity;
import com.daldeto.yixiang.controller.OpenUrlActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.JSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: market choice opened from the main screen, relocation, the saved group reloading the index page. */
@RunWith(RobolectricTestRunner.class)
public class MarketChooseTest {
    private static final String URL = "https://www.shop.example/source/default/app/marketchoose.aspx";
    /**
     * Even after 31 is saved, the reload is expected at this fixed groupid=26 URL.
     */
    private static final String INDEX_URL = "https://www.shop.example/source/default/app/index.aspx?groupid=26";

    private static JSInterface bridge(WebView web) {
        return (JSInterface) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    private static MarketChooseActivity choose(Intent intent) {
        // Runs the full setup lifecycle on whatever intent is given, so a check made right after
        // setup sees a finish done in setup.
        return Robolectric.buildActivity(MarketChooseActivity.class, intent).setup().get();
    }

    @Test
    public void chosenGroupIsSavedAndTheIndexPageLoadsAgain() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView home = TestSupport.tabPage(index, 0);
        bridge(home).openMarketChooseActivity(URL, "选择市场");

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(MarketChooseActivity.class.getName(), started.getComponent().getClassName());
        MarketChooseActivity choose = choose(started);
        WebView web = choose.findViewById(R.id.mywebview_marketchoose);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("选择市场", ((TextView) choose.findViewById(R.id.tv_title_bar_toptitle)).getText().toString());

        // Pointing the home page at about:blank first makes the later INDEX_URL check prove a
        // fresh load.
        home.loadUrl("about:blank");
        bridge(web).universalAppSetGroupID(31);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(choose.isFinishing());
        // The group is passed as the int 31 but stored and returned as the string "31".
        assertEquals("31", TApplication.getinstance().universalAppReadMarketGroupIdFromSP());
        assertEquals("31", bridge(web).universalAppGetGroupID());
        assertEquals(INDEX_URL, shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void relocateReloadsThePageOnlyOnceALocationArrives() {
        MarketChooseActivity choose = choose(new Intent(RuntimeEnvironment.getApplication(), MarketChooseActivity.class).putExtra("url", URL));
        WebView web = choose.findViewById(R.id.mywebview_marketchoose);
        // Blanking the page lets the check show whether relocating loaded the URL again.
        web.loadUrl("about:blank");

        choose.findViewById(R.id.tv_marketchoose_relocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix yet, the click only shows the locating toast and the page keeps about:blank.
        assertTrue(ShadowToast.showedToast("正在重新获取当前位置..."));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // Once a fix of 30.5, 114.25 exists, the same click reloads URL and saves lng 114.25, lat
        // 30.5.
        TestSupport.lastKnownFix(30.5, 114.25);
        choose.findViewById(R.id.tv_marketchoose_relocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("{\"lng\":\"114.25\",\"lat\":\"30.5\"}", TApplication.getinstance().readLocationFromSP());
    }

    @Test
    public void missingUrlFailsAndOnlyTheMainScreenAndTheChooserAct() {
        MarketChooseActivity choose = choose(new Intent(RuntimeEnvironment.getApplication(), MarketChooseActivity.class));
        // With no url extra, setup itself finishes the activity.
        assertTrue(choose.isFinishing());
        assertTrue(TestSupport.showedImageToast("获取Url参数有误！"));

        OpenUrlActivity other = Robolectric.buildActivity(OpenUrlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenUrlActivity.class).putExtra("url", "/a.aspx")).setup().get();
        JSInterface bridge = bridge(other.findViewById(R.id.mywebview_openurl));
        bridge.openMarketChooseActivity(URL, "选择市场");
        bridge.universalAppSetGroupID(31);
        // From a screen other than the main one, openMarketChooseActivity starts nothing and
        // universalAppSetGroupID leaves the saved id null.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertNull(TApplication.getinstance().universalAppReadMarketGroupIdFromSP());
    }
}
