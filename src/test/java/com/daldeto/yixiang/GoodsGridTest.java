/*
 * Exercises the category screen built from the application's shared category list. It gives one
 * tab and one pager page per category, and each page is a three-column grid that loads goods from
 * the shop server page by page. The helpers reach into the fragment tree: pages are found by a
 * pager tag built from the category id, and a page's search parameters are read through reflection
 * on its private field. Each test sets the list before hosting the fragment, since the tab count
 * follows it.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldeto.yixiang.adapter.FragmentCategoryFPAdapter;
import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.ShowGoodsActivity;
import com.daldeto.yixiang.entity.GoodsCategory;
import com.daldeto.yixiang.entity.GoodsSearchParams;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.view.PullToRefreshRecyclerView;
import com.daldeto.yixiang.view.fragment.CategoryOutterFragment;
import com.daldeto.yixiang.view.fragment.GridRecyclerCategoryFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the native goods grid, a tab per goods category, paged from the shop server. */
@RunWith(RobolectricTestRunner.class)
public class GoodsGridTest {

    private static PullToRefreshRecyclerView gridOf(Fragment category) {
        // getView is null until the fragment's view exists, so call this only after the fragment
        // is hosted.
        return (PullToRefreshRecyclerView) category.getView().findViewById(R.id.ptrCategoryRecyclerview);
    }

    private static GridRecyclerCategoryFragment categoryPage(Fragment categories, int categoryId) {
        return (GridRecyclerCategoryFragment) categories.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager_category_frag + ":" + categoryId);
    }

    private static GoodsSearchParams searchOf(Fragment page) throws Exception {
        // Reflection returns the page's live object, so later changes the page makes to it are
        // seen through the returned reference.
        Field params = GridRecyclerCategoryFragment.class.getDeclaredField("goodsSearchParams");
        params.setAccessible(true);
        return (GoodsSearchParams) params.get(page);
    }

    private static ArrayList<GoodsCategory> categories(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<GoodsCategory>>() {}.getType());
    }

    private static void showCategories(String json) {
        // The list is written straight into the application's field, so it must be set before the
        // fragment is hosted.
        TApplication.getinstance().goodsCategoryList = categories(json);
    }

    @Test
    public void pullsLoadPageOneThenAppendTheNextAndAnItemOpensItsGoods() throws Exception {
        TestSupport.startShopServer();
        showCategories("[{\"id\":11,\"text\":\"蔬菜\"},{\"id\":12,\"text\":\"水果\"}]");
        CategoryOutterFragment categories = new CategoryOutterFragment();
        IndexActivity index = TestSupport.host(categories, 1, "分类");
        TabLayout tabs = (TabLayout) index.findViewById(R.id.tablayout_category_frag);
        assertEquals(2, tabs.getTabCount());
        assertEquals("水果", tabs.getTabAt(1).getText());

        PullToRefreshRecyclerView ptr = gridOf(categoryPage(categories, 11));
        RecyclerView grid = ptr.getRefreshableView();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first page holds nine items here, which fills three rows.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 9); // the first page loads as it is shown
        // With the last item showing, the list can no longer scroll down, so a pull counts as
        // being at the end.
        grid.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        // Going from 300 to 50 is an upward drag at the end, which appends the next page; three
        // more items bring the count to 12.
        TestSupport.pull(ptr, 300, 50);
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 12);
        TestSupport.idleFor(2100); // a pull-down within 2 s of a page-1 load is ignored
        grid.scrollToPosition(0);
        TestSupport.pull(ptr, 50, 300);
        // Pulling down from the top reloads page one, so the twelve items are replaced by the
        // first nine.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 9);

        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A view holder exists only after the list has laid out following the scroll, which is why
        // the looper is idled first.
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("青菜", ((TextView) first.findViewById(R.id.tv_category_goods_name)).getText().toString());
        assertEquals("￥ 3.5", ((TextView) first.findViewById(R.id.tv_category_goods_price)).getText().toString());
        first.performClick();
        Intent show = shadowOf(index).getNextStartedActivity();
        assertEquals(ShowGoodsActivity.class.getName(), show.getComponent().getClassName());
        // The click opens the goods screen with the item's id as an int extra.
        assertEquals(101, show.getIntExtra("GoodsId", -1));
    }

    @Test
    public void aFailedPageStepsThePageIndexBack() throws Exception {
        TestSupport.startShopServer();
        // The next page of this category fails to load, so the test can watch the page index step
        // back.
        showCategories("[{\"id\":99,\"text\":\"下架\"}]");
        CategoryOutterFragment categories = new CategoryOutterFragment();
        TestSupport.host(categories, 1, "分类");
        Fragment page = categoryPage(categories, 99);
        GoodsSearchParams search = searchOf(page);

        TestSupport.pull(gridOf(page), 300, 50);
        // The index rises to 2 as soon as the pull starts, before any answer arrives.
        assertEquals(2, search.getPageindex());
        // The index is stepped back to 1 after the failure, so the next pull asks for page 2
        // again.
        TestSupport.idleUntil(() -> search.getPageindex() == 1);
        // Nothing is added to the grid by the failed load.
        assertEquals(0, gridOf(page).getRefreshableView().getAdapter().getItemCount());
    }

    @Test
    public void eachPageKeepsItsCategoryWhenTheListChangesAndWhenTheScreenIsRecreated() throws Exception {
        TestSupport.startShopServer();
        showCategories("[{\"id\":11,\"text\":\"蔬菜\"},{\"id\":12,\"text\":\"水果\"}]");
        ActivityController<IndexActivity> screen = Robolectric.buildActivity(IndexActivity.class).setup().visible();
        CategoryOutterFragment categories = new CategoryOutterFragment();
        IndexActivity index = TestSupport.host(screen, categories, 1, "分类");
        ViewPager pager = (ViewPager) index.findViewById(R.id.view_pager_category_frag);
        ((FragmentCategoryFPAdapter) pager.getAdapter()).updateGoodsCategoryList(categories("[{\"id\":12,\"text\":\"水果\"},{\"id\":13,\"text\":\"肉类\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] idAndName : new String[][] {{"12", "水果"}, {"13", "肉类"}}) {
            GridRecyclerCategoryFragment page = categoryPage(categories, Integer.parseInt(idAndName[0]));
            assertEquals(idAndName[1], page.getGoodsCategoryItem().getText());
            // Each page's view must be a child of this pager, not left detached from it.
            assertEquals(pager, page.getView().getParent());
        }

        // recreate destroys and rebuilds the activity, and its fragments come back from saved
        // state.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restore, the hosted fragment is the one in the content container.
        Fragment restored = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The expected categories, 11 and 12, are the ones in the application's list; the update
        // above changed only the adapter.
        assertEquals("蔬菜", categoryPage(restored, 11).getGoodsCategoryItem().getText());
        assertEquals("水果", categoryPage(restored, 12).getGoodsCategoryItem().getText());
    }
}
