/*
 * Exercises IndexActivity's tab screen under Robolectric. It checks the tab titles, the URL each
 * tab's WebView loaded and its registered bridge, and the on/off icon swap when a tab is selected.
 * It also covers back-key handling, pages rebuilt after the adapter's channel list is reversed,
 * and a dragged swipe that leaves the pager on tab 0. TestSupport.tabPage(index, i) both returns a
 * tab's WebView and, as the icon checks show, makes that tab the current one.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.daldeto.yixiang.adapter.IndexActivityFPAdapter;
import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.entity.ChannelItem;
import com.daldeto.yixiang.view.fragment.BaseOutterFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the main screen's four tabs, their pages, icons, back key and the pager's swipe lock. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Robolectric's drawable shadow records the resource a drawable was created from, so this
     * returns, for example, R.mipmap.index_on while the first tab is selected.
     */
    private static int iconOf(TabLayout tabs, int position) {
        ImageView icon = (ImageView) tabs.getTabAt(position).getCustomView().findViewById(R.id.img_item_tablayout);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fourTabsEachWithItsPageAndTheSelectedIcon() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TabLayout tabs = (TabLayout) index.findViewById(R.id.tablayout_indexactivity);
        String[] titles = {"首页", "分类", "商户", "我的"};
        // The hosts differ between tabs, and all four URLs carry groupid=26.
        String[] pages = {"https://www.shop.example/source/default/app/index.aspx?groupid=26",
                "https://www.market.example/source/default/app/goods_List.aspx?groupid=26",
                "https://app.example/source/default/app/shop_store.aspx?groupid=26",
                "https://www.shop.example/source/default/app/usercenten.aspx?groupid=26"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            WebView page = TestSupport.tabPage(index, i);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            assertNotNull(shadowOf(page).getJavascriptInterface("JSInterface"));
        }
        // The loop ended on tab 3, so tab 0 is selected again to give the icon checks a known
        // starting selection.
        TestSupport.tabPage(index, 0);
        assertEquals(R.mipmap.index_on, iconOf(tabs, 0));
        assertEquals(R.mipmap.me, iconOf(tabs, 3));
        TestSupport.tabPage(index, 3);
        assertEquals(R.mipmap.index, iconOf(tabs, 0));
        assertEquals(R.mipmap.me_on, iconOf(tabs, 3));
    }

    @Test
    public void backWalksTheTabsWebHistoryThenNeedsTwoPressesToExit() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        WebView page = TestSupport.tabPage(index, 0);
        // The same ACTION_DOWN event is reused for every press; only the page's canGoBack decides
        // which path is taken.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the page can go back, a back press walks the page's history and the activity stays
        // open.
        shadowOf(page).setCanGoBack(true);
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(index.isFinishing());

        shadowOf(page).setCanGoBack(false);
        // With no web history, the first press only shows the press-again toast and a second press
        // finishes the activity.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        index.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(index.isFinishing());
    }

    @Test
    public void aReorderedChannelListShowsEachChannelsOwnPage() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexActivityFPAdapter adapter = (IndexActivityFPAdapter) ((ViewPager) index.findViewById(R.id.view_pager_indexactivity)).getAdapter();
        // Copying before reversing leaves the adapter's own list untouched until
        // updateChannel_item_list takes the new order.
        ArrayList<ChannelItem> reversed = new ArrayList<ChannelItem>(adapter.getChannel_item_list());
        Collections.reverse(reversed);
        adapter.updateChannel_item_list(reversed);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reversal, position 0 holds channel id 3, and its fragment must have loaded the
        // usercenten page rather than keep the first channel's page.
        assertEquals(3, ((BaseOutterFragment) adapter.getCurrentShowFragment()).getChannelItem().getChannel_id());
        assertEquals("https://www.shop.example/source/default/app/usercenten.aspx?groupid=26",
                shadowOf(TestSupport.findWebView(adapter.getCurrentShowFragment().getView())).getLastLoadedUrl());
    }

    @Test
    public void swipingDoesNotChangeTheTab() {
        // visible() attaches and lays out the window, so the pager has a real width and height for
        // the touch coordinates.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) index.findViewById(R.id.view_pager_indexactivity);
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag starts 10 px inside the right edge and moves left 60 px on each of ten moves,
        // 600 px in all, before lifting at x = 10; the pager must still show item 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - i * 60, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
