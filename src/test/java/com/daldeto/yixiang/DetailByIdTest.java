/*
 * Checks that the goods and store screens turn an int id from their intent into a detail page
 * address under the app base, and that they refuse bad ids. When given null, open leaves the extra
 * out entirely, which is how the missing case is built.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.ShowGoodsActivity;
import com.daldeto.yixiang.controller.ShowStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: goods and store detail pages by id; a missing or negative id is refused. */
@RunWith(RobolectricTestRunner.class)
public class DetailByIdTest {
    private static final String APP = "https://www.shop.example/source/default/app/";

    private static Activity open(Class<? extends Activity> screen, String key, Integer id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (id != null) {
            // The cast picks the int overload of putExtra. A boxed Integer would pick the
            // Serializable overload, which getIntExtra would not read.
            intent.putExtra(key, (int) id);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String loaded(Activity screen, int webId) {
        return shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
    }

    @Test
    public void goodsAndStoreIdsOpenTheirDetailPages() {
        assertEquals(APP + "goodsdetail.aspx?id=25", loaded(open(ShowGoodsActivity.class, "GoodsId", 25), R.id.webview_show_goods));
        assertEquals(APP + "shopstoredetail.aspx?storeid=7", loaded(open(ShowStoreActivity.class, "StoreId", 7), R.id.webview_show_store));
    }

    @Test
    public void missingOrNegativeIdWarnsAndCloses() {
        Object[][] cases = {{ShowGoodsActivity.class, "GoodsId"}, {ShowStoreActivity.class, "StoreId"}};
        for (Object[] c : cases) {
            for (Integer id : new Integer[] {null, -3}) {
                // The reset makes the toast check below see only what this case showed.
                ShadowToast.reset();
                @SuppressWarnings("unchecked")
                Activity screen = open((Class<? extends Activity>) c[0], (String) c[1], id);
                assertTrue(c[0] + " " + id, screen.isFinishing());
                // The store screen is expected to show the same message text as the goods screen.
                assertTrue(c[0] + " " + id, TestSupport.showedImageToast("商品id非法"));
            }
        }
        // Zero is the boundary: only negative ids are refused, so an id of 0 still loads a page.
        Activity zero = open(ShowGoodsActivity.class, "GoodsId", 0);
        assertFalse(zero.isFinishing());
        assertEquals(APP + "goodsdetail.aspx?id=0", loaded(zero, R.id.webview_show_goods));
    }
}
