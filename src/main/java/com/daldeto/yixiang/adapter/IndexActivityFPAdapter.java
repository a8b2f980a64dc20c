/*
 * Drives a ViewPager of top-level pages: each ChannelItem in the list becomes one page, and its
 * channel id picks which fragment class is built. The list is set through setChannel_item_list or
 * updateChannel_item_list, and the latter also calls notifyDataSetChanged. Since getItemPosition
 * always returns POSITION_NONE, every page is then re-resolved by its channel-id tag.
 * setPrimaryItem records whichever fragment the pager currently shows, so getCurrentShowFragment
 * lets callers reach the visible page. getTabView inflates a tab layout for a given position.
 */
package com.daldeto.yixiang.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.entity.ChannelItem;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.view.fragment.BaseOutterFragment;
import com.daldeto.yixiang.view.fragment.DefaultOutterFragment;
import com.daldeto.yixiang.view.fragment.GoodsListFragment;
import com.daldeto.yixiang.view.fragment.IndexOutterFragment;
import com.daldeto.yixiang.view.fragment.MeOutterFragment;
import com.daldeto.yixiang.view.fragment.ShopStoreFragment;

import java.util.ArrayList;

public class IndexActivityFPAdapter extends FragmentPagerAdapter {
    private ArrayList<ChannelItem> show_channel_item_list;
    private Context contextActivity;
    /**
     * Last fragment the pager reported as primary; null until the pager first calls
     * setPrimaryItem.
     */
    private Fragment currentShowFragment;

    public IndexActivityFPAdapter(FragmentManager fm) {
        super(fm);
    }

    public IndexActivityFPAdapter(FragmentManager fm, ArrayList<ChannelItem> show_channel_item_list,Context contextActivity) {
        super(fm);
        this.show_channel_item_list = show_channel_item_list;
        this.contextActivity = contextActivity;
    }

    public ArrayList<ChannelItem> getChannel_item_list() {
        return show_channel_item_list;
    }

    /**
     * Null becomes an empty list so getCount yields 0; otherwise the caller's list is held by
     * reference.
     */
    public void setChannel_item_list(ArrayList<ChannelItem> channel_item_list){
        if(channel_item_list!=null){
            this.show_channel_item_list =channel_item_list;
        }else{
            this.show_channel_item_list =new ArrayList<>();
        }
    }

    public void updateChannel_item_list(ArrayList<ChannelItem> channel_item_list){
        setChannel_item_list(channel_item_list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // 每次调用notifyDataSetChanged()都刷新所有Fragment
    }

    @Override
    public long getItemId(int position) {
        // Pages are tagged by channel id, so a changed list never reattaches another channel's page.
        return show_channel_item_list.get(position).getChannel_id();
    }

    @Override
    public Fragment getItem(int position) {
        ChannelItem cItem = show_channel_item_list.get(position);
        int channel_id = cItem.getChannel_id();
        Fragment mFragment = null;
        // Ids 0 to 3 map to the index, goods list, shop store and me fragments, and any other id,
        // for example 7, gets a DefaultOutterFragment. Every branch hands the ChannelItem to the
        // fragment before it is returned.
        switch (channel_id){
            case 0:
                mFragment = new IndexOutterFragment();
                ((IndexOutterFragment)mFragment).setChannelItem(cItem);
                break;
            case 1:
                mFragment = new GoodsListFragment();
                ((GoodsListFragment)mFragment).setChannelItem(cItem);
                break;
            case 2:
                mFragment = new ShopStoreFragment();
                ((ShopStoreFragment)mFragment).setChannelItem(cItem);
                break;
            case 3:
                mFragment = new MeOutterFragment();
                ((MeOutterFragment)mFragment).setChannelItem(cItem);
                break;
            default:
                mFragment = new DefaultOutterFragment();
                ((DefaultOutterFragment)mFragment).setChannelItem(cItem);
                break;

        }
        return mFragment;
    }

    public Fragment getCurrentShowFragment() {
        return currentShowFragment;
    }

    public void setCurrentShowFragment(Fragment currentShowFragment) {
        this.currentShowFragment = currentShowFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast and the super call are guarded together. On failure the stack trace is printed
        // and the pager goes on, and if the cast itself failed, the recorded fragment stays
        // unchanged.
        try{
            Fragment currentShowFragment = (Fragment)object;
            setCurrentShowFragment(currentShowFragment);
            super.setPrimaryItem(container, position, object);
        }catch(Exception e){
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index into the list, so position 4 with 4 channels reads entry 0.
        return show_channel_item_list.get(position % show_channel_item_list.size()).getChannel_name();
    }

    public View getTabView(int position){
        // Inflated with a null parent, so no layout params from the tab strip apply until the
        // caller attaches the view.
        View tabView = LayoutInflater.from(contextActivity).inflate(R.layout.item_tablayout,null);
        ImageView tab_item_img = tabView.findViewById(R.id.img_item_tablayout);
        ChannelItem channelItem = show_channel_item_list.get(position);
        return tabView;
    }

    @Override
    public int getCount() {
        return show_channel_item_list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Logs the destroyed page's channel name only in non-release builds and only for
        // BaseOutterFragment pages.
        if(!TApplication.isRelease
                &&object instanceof BaseOutterFragment){
            BaseOutterFragment fragment = (BaseOutterFragment)object;
            Log.i("views",  fragment.getChannelItem().getChannel_name()+" destroyItem @_@ ");
        }
    }

}
