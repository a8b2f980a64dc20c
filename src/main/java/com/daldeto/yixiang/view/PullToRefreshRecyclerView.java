/*
 * Adapts a RecyclerView to the pull-to-refresh base, which hosts the list made by
 * createRefreshableView and asks the two readiness checks whether a pull may begin at either end.
 */
package com.daldeto.yixiang.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载更多的RecyclerView
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    /**
     * 列表已在顶部
     */
    @Override
    protected boolean isReadyForPullStart() {
        // -1 asks about scrolling toward the top, so this is true once the list cannot move
        // further up.
        return !getRefreshableView().canScrollVertically(-1);
    }

    /**
     * 列表已到底部
     */
    @Override
    protected boolean isReadyForPullEnd() {
        // This is also true at once when the list is too short to scroll, so a pull from the end
        // can start right away.
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    public int getFooterSize() {
        return super.getFooterSize();
    }
}
