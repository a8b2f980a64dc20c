/*
 * Feeds a ViewPager one grid page per goods category, building each page as a
 * GridRecyclerCategoryFragment bound to its category. The list is swapped through
 * setGoodsCategoryList or updateGoodsCategoryList. The latter also calls notifyDataSetChanged, and
 * because getItemPosition always answers POSITION_NONE, every existing page is then re-resolved.
 * Page ids come from category ids, so the pager's fragment tags follow categories rather than
 * positions.
 */
package com.daldeto.yixiang.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.daldeto.yixiang.entity.GoodsCategory;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.view.fragment.BaseOutterFragment;
import com.daldeto.yixiang.view.fragment.GridRecyclerCategoryFragment;

import java.util.ArrayList;

public class FragmentCategoryFPAdapter extends FragmentPagerAdapter{

    private ArrayList<GoodsCategory> goodsCategoryList;
    private Context contextActivity;

    /**
     * This constructor leaves the list null, so call setGoodsCategoryList before the pager asks
     * for a count.
     */
    public FragmentCategoryFPAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentCategoryFPAdapter(FragmentManager fm, ArrayList<GoodsCategory> goodsCategoryList, Context contextActivity) {
        super(fm);
        this.goodsCategoryList = goodsCategoryList;
        this.contextActivity = contextActivity;
    }

    public ArrayList<GoodsCategory> getGoodsCategoryList() {
        return goodsCategoryList;
    }

    /**
     * A null list is replaced by an empty one so getCount returns 0 instead of throwing. A
     * non-null list is kept by reference, so later changes by the caller show up here.
     */
    public void setGoodsCategoryList(ArrayList<GoodsCategory> goodsCategoryList){
        if(goodsCategoryList!=null){
            this.goodsCategoryList =goodsCategoryList;
        }else{
            this.goodsCategoryList =new ArrayList<>();
        }
    }

    /**
     * Use this rather than the setter once the pager is showing, so it re-queries getCount and
     * rebuilds its pages.
     */
    public void updateGoodsCategoryList(ArrayList<GoodsCategory> goodsCategoryList){
        setGoodsCategoryList(goodsCategoryList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // 每次调用notifyDataSetChanged()都刷新所有Fragment
    }

    @Override
    public long getItemId(int position) {
        // Pages are tagged by category id, so a changed list never reattaches another category's page.
        return goodsCategoryList.get(position).getId();
    }

    @Override
    public Fragment  getItem(int position) {
        // A new fragment is made on each call, but FragmentPagerAdapter only calls this when no
        // fragment tagged with the getItemId value is already in the FragmentManager.
        GoodsCategory goodsCategory = goodsCategoryList.get(position);
        Fragment mFragment = null;
        mFragment = new GridRecyclerCategoryFragment();
        ((GridRecyclerCategoryFragment) mFragment).setGoodsCategoryItem(goodsCategory);
        return mFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index within the list; for example, position 5 with 3 categories
        // reads entry 2.
        return goodsCategoryList.get(position % goodsCategoryList.size()).getText();
    }

    @Override
    public int getCount() {
        return goodsCategoryList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Debug-only trace of page teardown, skipped when TApplication.isRelease is set.
        if(!TApplication.isRelease
                &&object instanceof BaseOutterFragment){
            BaseOutterFragment fragment = (BaseOutterFragment)object;
            Log.i("views",  fragment.getChannelItem().getChannel_name()+" destroyItem @_@ ");
        }
    }
}
