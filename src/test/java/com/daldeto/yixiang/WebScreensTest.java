/*
 * Drives each screen listed in SCREENS through Robolectric. open builds the intent from a row,
 * sending the title under that row's extra key and the url under "pushurl" for
 * JPushShowURLActivity or "url" for the rest, then runs the activity to resume. The first two
 * tests loop over every row and check the title text, the url the ShadowWebView last loaded, the
 * progress overlay, the back button, the default title and the missing-url case. The last test
 * uses only the first row, to check how the web view client routes links.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldeto.yixiang.controller.GoodsDetailActivity;
import com.daldeto.yixiang.controller.JPushShowURLActivity;
import com.daldeto.yixiang.controller.OpenUrlActivity;
import com.daldeto.yixiang.controller.PrintOrderActivity;
import com.daldeto.yixiang.controller.RechargeActivity;
import com.daldeto.yixiang.controller.ShopCarActivity;
import com.daldeto.yixiang.controller.ShopGoodsActionActivity;
import com.daldeto.yixiang.controller.ShopGoodsManageActivity;
import com.daldeto.yixiang.controller.ShopStoreActionActivity;
import com.daldeto.yixiang.controller.UserBasicInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 9: each web screen's title, page (relative urls completed), loading overlay, back button and missing url. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Rows 5 to 8 pass full urls under this prefix, and the two fixed-page rows expect their page
     * under it too.
     */
    private static final String APP = "https://www.shop.example/source/default/app/";
    /**
     * Uses http while relative urls come out as https, so the second test shows an absolute url is
     * loaded exactly as given, scheme included.
     */
    private static final String ABSOLUTE = "http://www.market.example/p.aspx";
    /**
     * The toast expected from the first four screens when they get no url.
     */
    private static final String BAD_URL = "获取Url参数有误！";

    /** Screen, title extra, url given (null: fixed page), page shown, default title, web view, back walks history, missing-url toast. */
    private static final Object[][] SCREENS = {
        {OpenUrlActivity.class, "titleName", "/p.aspx", "https://www.market.example/p.aspx", "示例商城", R.id.mywebview_openurl, true, BAD_URL},
        {ShopCarActivity.class, "titleName", "/p.aspx", "https://www.shop.example/p.aspx", "示例店铺", R.id.mywebview_shopcar, true, BAD_URL},
        {GoodsDetailActivity.class, "titleName", "/p.aspx", "https://www.mall.example/p.aspx", "绿田超市", R.id.mywebview_goodsdetail, true, BAD_URL},
        {PrintOrderActivity.class, "titleName", "/p.aspx", "https://www.shop.example/p.aspx", "示例店铺", R.id.mywebview_printorder, true, BAD_URL},
        {ShopGoodsManageActivity.class, "titlebar_text", APP + "g.aspx", APP + "g.aspx", "示例商城", R.id.mywebview_shopgoods_manage, false, "商品操作URL为空"},
        {ShopGoodsActionActivity.class, "titlebar_text", APP + "g.aspx", APP + "g.aspx", "示例商城", R.id.mywebview_shopgoodsaction, false, "商品操作URL为空"},
        {ShopStoreActionActivity.class, "titlebar_text", APP + "s.aspx", APP + "s.aspx", "示例商城", R.id.mywebview_shopstore_action, false, "商品操作URL为空"},
        {JPushShowURLActivity.class, "titlebar_text", APP + "n.aspx", APP + "n.aspx", "绿田超市", R.id.mywebview_jpush, false, "推送的url为空"},
        {RechargeActivity.class, "titlebar_text", null, APP + "userrecharge.aspx", "示例店铺", R.id.mywebview_recharge, false, null},
        {UserBasicInfoActivity.class, "titlebar_text", null, APP + "userinfo.aspx", "亿象城农超", R.id.mywebview_userinfo, false, null},
    };

    @SuppressWarnings("unchecked")
    private static Activity open(Object[] screen, String title, String url) {
        // Column 0 holds the activity class; the cast is unchecked because the row is an Object[].
        Class<? extends Activity> cls = (Class<? extends Activity>) screen[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // A null title leaves the extra out, so the screen falls back to its default title in
        // column 4.
        if (title != null) {
            intent.putExtra((String) screen[1], title);
        }
        // A null url leaves the extra out: fixed-page rows never send one, and the other rows use
        // this to reach the missing-url path.
        if (url != null) {
            intent.putExtra(cls == JPushShowURLActivity.class ? "pushurl" : "url", url);
        }
        // setup() takes the activity through create, start and resume, so the title is set and the
        // page load has been asked for by the time it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The screens use two title-bar layouts with different view ids; this returns the first id's
     * view if present, otherwise whatever the second id finds, which may be null.
     */
    private static View either(Activity a, int id, int otherId) {
        View v = a.findViewById(id);
        return v != null ? v : a.findViewById(otherId);
    }

    @Test
    public void eachScreenShowsItsTitleAndPageWithOverlayAndBack() {
        for (Object[] s : SCREENS) {
            String name = ((Class<?>) s[0]).getSimpleName();
            // Each row gets a fresh activity, so the go-back count checked below starts at zero.
            Activity a = open(s, "标题", (String) s[2]);
            WebView web = a.findViewById((Integer) s[5]);
            ShadowWebView shadow = shadowOf(web);
            assertEquals(name, "标题", ((TextView) either(a, R.id.tv_title_bar_toptitle, R.id.tv_titleBar_title)).getText().toString());
            assertEquals(name, s[3], shadow.getLastLoadedUrl());

            // Screens whose layout has no ll_progressContainer skip the overlay checks.
            View overlay = a.findViewById(R.id.ll_progressContainer);
            if (overlay != null) {
                // The client's callbacks are called directly; the second onPageStarted checks that
                // the overlay comes back after being hidden, not only on the first load.
                shadow.getWebViewClient().onPageStarted(web, (String) s[3], null);
                assertEquals(name, View.VISIBLE, overlay.getVisibility());
                shadow.getWebViewClient().onPageFinished(web, (String) s[3]);
                assertEquals(name, View.GONE, overlay.getVisibility());
                shadow.getWebViewClient().onPageStarted(web, (String) s[3], null);
                assertEquals(name, View.VISIBLE, overlay.getVisibility());
            }

            View back = either(a, R.id.img_btn_left_back, R.id.img_titleBar_leftBack);
            boolean walksHistory = (Boolean) s[6];
            // With history available, rows marked true in column 6 should call goBack once and
            // stay open, while the others should finish and never call goBack.
            shadow.setCanGoBack(true);
            back.performClick();
            assertEquals(name, walksHistory ? 1 : 0, shadow.getGoBackInvocations());
            assertEquals(name, !walksHistory, a.isFinishing());
            // With no history left, every screen should finish; for rows that already finished
            // above this still holds.
            shadow.setCanGoBack(false);
            back.performClick();
            assertTrue(name, a.isFinishing());
        }
    }

    @Test
    public void defaultTitleAbsoluteUrlAsGivenAndMissingUrlCloses() {
        for (Object[] s : SCREENS) {
            String name = ((Class<?>) s[0]).getSimpleName();
            boolean fixedPage = s[2] == null;
            // Url screens get the absolute url, while fixed pages get no url and still load their
            // own page.
            Activity a = open(s, null, fixedPage ? null : ABSOLUTE);
            assertEquals(name, s[4], ((TextView) either(a, R.id.tv_title_bar_toptitle, R.id.tv_titleBar_title)).getText().toString());
            assertEquals(name, fixedPage ? s[3] : ABSOLUTE, shadowOf((WebView) a.findViewById((Integer) s[5])).getLastLoadedUrl());
            assertFalse(name, a.isFinishing());
            if (!fixedPage) {
                // Clears the recorded toasts so a toast from an earlier row cannot satisfy the
                // check for this one.
                ShadowToast.reset();
                // A title is given but no url, so only the missing url should make the screen
                // close.
                Activity missing = open(s, "标题", null);
                assertTrue(name, missing.isFinishing());
                String toast = (String) s[7];
                // Some screens show a plain toast and others the image toast, whose text
                // showedImageToast reads from R.id.tv_toast; either one passes.
                assertTrue(name, ShadowToast.showedToast(toast) || TestSupport.showedImageToast(toast));
            }
        }
    }

    @Test
    public void linksToTheShopOpenInThePageAndOthersInTheBrowser() {
        Activity a = open(SCREENS[0], "标题", "/p.aspx");
        WebView web = a.findViewById(R.id.mywebview_openurl);
        // A url under the shop's app path is expected to load in the same web view without
        // starting any activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, APP + "goodsdetail.aspx?id=101");
        assertEquals(APP + "goodsdetail.aspx?id=101", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // A link to another host should leave the last loaded url unchanged and start an
        // ACTION_VIEW intent carrying that link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.test/a.html");
        assertEquals(APP + "goodsdetail.aspx?id=101", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/a.html", browser.getDataString());
    }
}
