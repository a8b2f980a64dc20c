/*
 * Drives the bridge object that a page's WebView registers under the JavaScript name JSInterface,
 * and checks what each call starts or changes. The opener calls are checked by expect, which reads
 * the next start and clears the queue. A request code of -1 there means a plain start, because
 * startActivity goes through startActivityForResult with -1. Other tests cover a call made from a
 * main-screen tab, the small helper calls and the three ways of closing a page.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.GoodsDetailActivity;
import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.OpenUrlActivity;
import com.daldeto.yixiang.controller.PrintOrderActivity;
import com.daldeto.yixiang.controller.RechargeActivity;
import com.daldeto.yixiang.controller.ShopCarActivity;
import com.daldeto.yixiang.controller.ShopGoodsActionActivity;
import com.daldeto.yixiang.controller.ShopGoodsManageActivity;
import com.daldeto.yixiang.controller.ShopStoreActionActivity;
import com.daldeto.yixiang.controller.UserBasicInfoActivity;
import com.daldeto.yixiang.utils.JSInterface;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the bridge's page openers (screen, extras, request code) and its helpers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeOpenersTest {

    /**
     * Each call builds a new page activity on the in-app path /index.aspx, so tests that need
     * separate state build separate pages.
     */
    private static OpenUrlActivity page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenUrlActivity.class).putExtra("url", "/index.aspx");
        return Robolectric.buildActivity(OpenUrlActivity.class, intent).setup().get();
    }

    private static JSInterface bridge(Activity page, int webId) {
        // The cast fails if the WebView registered some other object under that name.
        return (JSInterface) shadowOf((WebView) page.findViewById(webId)).getJavascriptInterface("JSInterface");
    }

    /**
     * extras is read as key and value pairs: each even index holds a key and the next item holds
     * its expected string, so an odd count would read past the end.
     */
    private static void expect(OpenUrlActivity page, Consumer<JSInterface> call, Class<?> screen, int code, String... extras) {
        call.accept(bridge(page, R.id.mywebview_openurl));
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Clearing the queue keeps a start left over from one call from being read as the start of
        // the next call.
        shadowOf(page).clearNextStartedActivities();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The screen's simple name serves as the failure message, so a failing check names the
        // opener that broke.
        assertEquals(screen.getSimpleName(), code, started.requestCode);
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(screen.getSimpleName(), extras[i + 1], started.intent.getStringExtra(extras[i]));
        }
    }

    @Test
    public void openersStartTheirScreensWithExtrasAndRequestCodes() {
        OpenUrlActivity p = page();
        // Openers that take a title and a url store them under titleName and url.
        String[] named = {"titleName", "T", "url", "/u"};
        expect(p, b -> b.openUrlActivity("T", "/u"), OpenUrlActivity.class, -1, named);
        // OpenMyurl takes (url, title) while openUrlActivity takes (title, url), yet both must
        // store the same extras.
        expect(p, b -> b.OpenMyurl("/u", "T"), OpenUrlActivity.class, -1, named);
        expect(p, b -> b.openUrlActivityForResult("T", "/u"), OpenUrlActivity.class, 1001, named);
        expect(p, b -> b.OpenMyurlForResult("/u", "T"), OpenUrlActivity.class, 1001, named);
        expect(p, b -> b.openShopCarActivity("T", "/u"), ShopCarActivity.class, -1, named);
        expect(p, b -> b.openShopCarActivityForResult("T", "/u"), ShopCarActivity.class, 1001, named);
        expect(p, b -> b.openGoodsDetailActivity("T", "/u"), GoodsDetailActivity.class, -1, named);
        expect(p, b -> b.openGoodsDetailActivityForResult("T", "/u"), GoodsDetailActivity.class, 1005, named);
        expect(p, b -> b.openOrderPrintActivity("T", "/u"), PrintOrderActivity.class, -1, named);
        expect(p, b -> b.openOrderPrintActivityForResult("T", "/u"), PrintOrderActivity.class, 1006, named);
        // These openers set a fixed title under titlebar_text and take no title argument.
        expect(p, b -> b.openUserBasicInfoActivity(), UserBasicInfoActivity.class, -1, "titlebar_text", "个人信息");
        expect(p, b -> b.openUserBasicInfoActivityForResult(), UserBasicInfoActivity.class, 1002, "titlebar_text", "个人信息");
        expect(p, b -> b.openRechargeActivity(), RechargeActivity.class, -1, "titlebar_text", "用户充值");
        expect(p, b -> b.openShopGoodsManageActivity("/u"), ShopGoodsManageActivity.class, -1, "titlebar_text", "商品管理", "url", "/u");
        expect(p, b -> b.openShopGoodsManageActivityForResult("/u"), ShopGoodsManageActivity.class, 1003, "titlebar_text", "商品管理", "url", "/u");
        expect(p, b -> b.openShopGoodsActionActivity("/u"), ShopGoodsActionActivity.class, -1, "titlebar_text", "商品操作", "url", "/u");
        expect(p, b -> b.openShopGoodsActionActivityForResult("/u"), ShopGoodsActionActivity.class, 1004, "titlebar_text", "商品操作", "url", "/u");
        expect(p, b -> b.openShopStoreActionActivity("T", "/u"), ShopStoreActionActivity.class, -1, "titlebar_text", "T", "url", "/u");
        // An empty title falls back to the fixed store title, while the title T given two lines up
        // is kept as given.
        expect(p, b -> b.openShopStoreActionActivityForResult("", "/u"), ShopStoreActionActivity.class, 1004, "titlebar_text", "店铺设置", "url", "/u");
    }

    @Test
    public void forResultFromATabIsStartedByTheTabAndItsResultComesBackThere() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView home = TestSupport.tabPage(index, 0);
        ((JSInterface) shadowOf(home).getJavascriptInterface("JSInterface")).openGoodsDetailActivityForResult("T", "/g.aspx");

        IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
        // A start for result made through a support fragment keeps the fragment's own code in the
        // low 16 bits and marks the fragment in the high bits. Masking with 0xffff recovers 1005,
        // and the inequality shows that the start went through a fragment.
        assertEquals(1005, started.requestCode & 0xffff);
        assertNotEquals(1005, started.requestCode);
        // The activity routes the result back to the fragment by those high bits, and the tab's
        // page then loads the resume callback script.
        shadowOf(index).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onResumeCallBack()", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void helpersToastStoreIdentifyAndCall() {
        OpenUrlActivity p = page();
        JSInterface b = bridge(p, R.id.mywebview_openurl);
        b.showToast("已加入购物车");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        b.SetVal("city", "武汉");
        // The value is read from a second, newly built page, which shows it is stored outside the
        // activity instance.
        assertEquals("武汉", bridge(page(), R.id.mywebview_openurl).GetVal("city"));
        // A key that was never set reads back as an empty string, not null.
        assertEquals("", b.GetVal("never-set"));
        assertEquals(Build.SERIAL, b.GetSerialNumber());
        assertEquals(26, b.getGroupID());

        b.callPhonenumber("10086");
        Intent call = shadowOf(p).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer with the number, so no call permission is needed.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void finishHelpersCloseWithTheirResult() {
        OpenUrlActivity plain = page();
        bridge(plain, R.id.mywebview_openurl).finishActivity();
        assertTrue(plain.isFinishing());

        OpenUrlActivity ok = page();
        bridge(ok, R.id.mywebview_openurl).finishActivityForResultOK();
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

        OpenUrlActivity cancel = page();
        // A result set beforehand must be overwritten by the cancel helper.
        cancel.setResult(Activity.RESULT_OK);
        bridge(cancel, R.id.mywebview_openurl).finishActivityForResultCancel();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }
}
