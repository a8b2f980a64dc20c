/*
 * Hosts RecyclerStoreOutterFragment in IndexActivity against the local shop server and checks its
 * paging and its rows. The first load brings 10 stores, a pull-up adds the last 2, and a further
 * pull past the end gets an empty page that leaves the list at 12. Each row binds up to three hot
 * goods, and its buttons open the store or a goods page by id.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.ShowGoodsActivity;
import com.daldeto.yixiang.controller.ShowStoreActivity;
import com.daldeto.yixiang.entity.StoreSearchParams;
import com.daldeto.yixiang.view.PullToRefreshRecyclerView;
import com.daldeto.yixiang.view.fragment.RecyclerStoreOutterFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the native store list, each store with three hot goods, paged from the shop server. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    /**
     * Reads the text of a TextView in a bound row; the id must name a TextView in the row layout.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storesLoadPageByPageAndOpenTheirStoreOrGoods() throws Exception {
        TestSupport.startShopServer();
        RecyclerStoreOutterFragment stores = new RecyclerStoreOutterFragment();
        stores.setUserVisibleHint(true); // a pager marks its first page visible before the page is created
        IndexActivity index = TestSupport.host(stores, 2, "商户");
        PullToRefreshRecyclerView ptr = (PullToRefreshRecyclerView) stores.getView().findViewById(R.id.ptrStoreRecyclerview);
        RecyclerView list = ptr.getRefreshableView();

        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The pull-up is made with the last of the 10 rows on screen, and it brings the two
        // remaining stores, so 10 + 2 = 12.
        list.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pull(ptr, 300, 50);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling back and idling gives position 0 a bound view holder again before its views
        // are read.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("松台鲜蔬店", text(row, R.id.tv_item_store_name));
        assertEquals("鹿城区府前街12号", text(row, R.id.tv_item_store_address));
        // Prices are shown as the yen sign, a space and the amount.
        assertEquals("￥ 3.5", text(row, R.id.tv_item_store_price0));
        assertEquals("￥ 6.8", text(row, R.id.tv_item_store_price1));
        row.findViewById(R.id.btn_item_store_enter).performClick();
        Intent store = shadowOf(index).getNextStartedActivity();
        assertEquals(ShowStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(1, store.getIntExtra("StoreId", -1));
        row.findViewById(R.id.rl_item_store_img2).performClick();
        Intent goods = shadowOf(index).getNextStartedActivity();
        assertEquals(ShowGoodsActivity.class.getName(), goods.getComponent().getClassName());
        // The second hot-goods image of the first store opens goods 106.
        assertEquals(106, goods.getIntExtra("GoodsId", -1));

        list.scrollToPosition(9); // 南塘鲜肉 has two hot goods: its row, bound again, keeps no third price or link
        shadowOf(Looper.getMainLooper()).idle();
        View twoGoods = list.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("南塘鲜肉", text(twoGoods, R.id.tv_item_store_name));
        // Positions count from 0, so position 9 is the last store of the first load; its missing
        // third price is empty text, and clicking that image starts nothing.
        assertEquals("", text(twoGoods, R.id.tv_item_store_price2));
        twoGoods.findViewById(R.id.rl_item_store_img2).performClick();
        assertNull(shadowOf(index).getNextStartedActivity());

        TestSupport.idleFor(2100); // a second pull-up within 2 s is ignored
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pull(ptr, 300, 50);
        TestSupport.idleFor(1500); // past the end the server answers an empty page: nothing changes
        assertEquals(12, list.getAdapter().getItemCount());
        // storeSearchParams is private, so reflection reads it; its page index reads 3 after the
        // two filled pages and the empty one.
        Field params = RecyclerStoreOutterFragment.class.getDeclaredField("storeSearchParams");
        params.setAccessible(true);
        assertEquals(3, ((StoreSearchParams) params.get(stores)).getPageindex());
    }
}
