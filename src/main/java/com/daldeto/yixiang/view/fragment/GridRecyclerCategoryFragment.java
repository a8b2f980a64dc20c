/*
 * Shows the goods of one category as a three-column pull-to-refresh grid. Pages are requested
 * through DataBiz, and the results come back only as local broadcasts. onCreate restores the
 * category, builds the search parameters and the view, and registers the receiver. onCreateView
 * and onActivityCreated set up the grid, the adapter and the listeners while fisrtTime_load_done
 * is false, and onActivityCreated then sets that flag to true. A refresh of page 1 starts on
 * pull-down, or when the page becomes visible five minutes after the last refresh; pull-up
 * requests the next page. goodsSearchParams is shared between the request paths and the receiver:
 * requests move its page index forward, and a failed pull-up moves it back.
 */
package com.daldeto.yixiang.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.adapter.ThreeGridCategoryResyclerAdapter;
import com.daldeto.yixiang.biz.DataBiz;
import com.daldeto.yixiang.entity.Goods;
import com.daldeto.yixiang.entity.GoodsCategory;
import com.daldeto.yixiang.entity.GoodsSearchParams;
import com.daldeto.yixiang.entity.SyncTime;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.view.PullToRefreshRecyclerView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GridRecyclerCategoryFragment extends BaseFragment {
	/**
	 * The category this page shows; its id becomes the search catid and filters incoming
	 * broadcasts.
	 */
	private GoodsCategory goodsCategoryItem;
	public GoodsCategory getGoodsCategoryItem() {
		return goodsCategoryItem;
	}
	public void setGoodsCategoryItem(GoodsCategory goodsCategoryItem) {
		this.goodsCategoryItem = goodsCategoryItem;
		// Kept in the arguments too, so a fragment the system recreates has its category again.
		Bundle arguments = new Bundle();
		// onCreate reads this same key back with Gson.fromJson when the field is null.
		arguments.putString("goodsCategoryItem", new Gson().toJson(goodsCategoryItem));
		setArguments(arguments);
	}
	/**
	 * Page index is 1 after each refresh, grows by one on each pull-up and drops by one when a
	 * pull-up fails.
	 */
	private GoodsSearchParams goodsSearchParams; 
	
	/**
	 * Set in onCreate to a time of 0, so the first visible hint always finds a span of at least
	 * five minutes and refreshes.
	 */
	protected SyncTime last_data_refresh;
	
	/**
	 * 5 * 60 * 1000 = 300000 ms, the minimum gap before becoming visible triggers a refresh.
	 */
	public final static long INITIALDATA_TIME_SPAN = 5*60*1000;
	/**
	 * Time of the last refresh request; a pull-down within 2000 ms of it is only ended, not
	 * fetched.
	 */
	protected long last_time_initialData = 0;
	/**
	 * Time of the last pull-up request, throttled on its own 2000 ms window.
	 */
	protected long last_pullup_refresh = 0;
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			new Locale("zh", "CN"));
	
	private PullToRefreshRecyclerView myPtrRecyclerview;
    private RecyclerView mRecyclerView;
    ThreeGridCategoryResyclerAdapter adapter;
	/**
	 * Nine items fill exactly three rows of the three-column grid.
	 */
	public static int DEFAULT_PAGE_SIZE =9;
	
	/**
	 * Only usable after onCreate, which creates last_data_refresh.
	 */
	public void setLast_data_refresh_time(long time_long){
		this.last_data_refresh.setTime_long(time_long);
	}
	
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver list_data_receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// A fragment given its category through the setter keeps it; a recreated one rebuilds
			// it from the arguments.
			if (goodsCategoryItem == null && getArguments() != null) {
				goodsCategoryItem = new Gson().fromJson(getArguments().getString("goodsCategoryItem"), GoodsCategory.class);
			}
			MyLogUtils.i("views",this +" "+goodsCategoryItem.getText()
					+ "Fragment onCreate!!!");
			// 启动强制刷新数据
			fisrtTime_load_done = false;
			last_data_refresh = new SyncTime();
			last_data_refresh.setTime_long(0);
			last_time_initialData = 0;
			last_pullup_refresh = 0;
			// Each fragment starts at page 1, searching by its category id and name with the
			// default page size.
			goodsSearchParams = new GoodsSearchParams();
			goodsSearchParams.setCatid(this.goodsCategoryItem.getId());
			goodsSearchParams.setGoodsname(this.goodsCategoryItem.getText());
			goodsSearchParams.setPagesize(DEFAULT_PAGE_SIZE);
			goodsSearchParams.setPageindex(1);
			// Inflated here with no parent; onCreateView returns this same view every time it is
			// called.
			contextView = getActivity()
					.getLayoutInflater()
					.inflate(R.layout.fragment_gridrecycler_category, null, false);
			// Registered for the whole fragment lifetime, not just the view's, and unregistered in
			// onDestroy.
			initReceiver();
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		TApplication.unregisterLocalReceiver(list_data_receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			MyLogUtils.i("views",goodsCategoryItem.getText()+ " onCreateView!!");
			
			
			// Once onActivityCreated has set the flag, later calls return the existing view
			// without a new adapter.
			if (!fisrtTime_load_done) {
				setupViews(contextView);
				initRecyclerView(contextView);
				recyclerViewSetAdapter();
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			MyLogUtils.i("views",goodsCategoryItem.getText()+ " onActivityCreated!!");
			if (!fisrtTime_load_done) {
				// 设置监听事件
				addListener();
				MyLogUtils.i("views",this +" "+goodsCategoryItem.getText()
						+ " onActivityCreated initialData ");
				fisrtTime_load_done = true;
				// A page the pager marked visible before onCreate ran gets that hint again here.
				if (isFragmentVisible) {
					setUserVisibleHint(true);
				}
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MyLogUtils.i("views",goodsCategoryItem.getText()
				+ " onResume!!");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MyLogUtils.i("views",goodsCategoryItem.getText()
				+ " onPause!!");
	}
	
	/**
	 * 初始化组件
	 */
	private void setupViews(View parentView) {
	}
	
	private void initRecyclerView(View parentView) {
		myPtrRecyclerview = parentView
                .findViewById(R.id.ptrCategoryRecyclerview);
        //here is recycler view
        mRecyclerView = myPtrRecyclerview.getRefreshableView();
		// Three columns, matching DEFAULT_PAGE_SIZE of nine per page.
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
		//GridLayoutManager 第二个参数是列数
        mRecyclerView.setLayoutManager(mLayoutManager);
    	mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}
	
	private void recyclerViewSetAdapter(){
    	adapter = new ThreeGridCategoryResyclerAdapter(getActivity(),this,myPtrRecyclerview);
    	// Starts empty; only the broadcast receiver fills it.
    	adapter.setItemList(new ArrayList<Goods>());
        myPtrRecyclerview.getRefreshableView().setAdapter(adapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// If this runs before onCreate, last_data_refresh is still null. The exception is caught,
		// and no refresh happens on that call; onActivityCreated calls it again.
		isFragmentVisible = isVisibleToUser;
		try {
			MyLogUtils.i("views",goodsCategoryItem.getText()+" setUserVisibleHint , " +
				"it's isVisibleToUser is " + isVisibleToUser);
			if (isVisibleToUser) {
				isFragmentVisible = true;
				//当系统时间在设定好的间隔之后，并自动强制刷新
				long now = new Date().getTime();
				// Example: with last_data_refresh at 0 the span is the whole epoch time, so a
				// refresh runs; refreshed two minutes ago, the span is 120000 ms, below 300000,
				// and nothing happens.
				long timespan = now - last_data_refresh.getTime_long();
				MyLogUtils.i("views", goodsCategoryItem.getText()
						+ " setUserVisibleHint , timespan "
						+ timespan);
				if (timespan >= INITIALDATA_TIME_SPAN && isFragmentVisible) {
					// Stamped before the request, so repeated visible hints within five minutes do
					// not start another one.
					last_data_refresh.setTime_long(now);
					goodsSearchParams.setPageindex(1);
					refreshRecyclerView();
				}
			} else {
				isFragmentVisible = false;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}

	}

	/**
	 * 初始化广播
	 */
	private void initReceiver() {
		// The only place loaded goods reach the adapter; request methods return nothing.
		list_data_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String actionString = intent.getAction();
					if ("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_SUCCESS"
							.equals(actionString)) {
						//此处需要判断classid
						int classid = intent.getIntExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", -1);
						// Every category fragment registers for the same actions, so each one
						// drops results for other ids; a missing id reads as -1.
						if(classid == goodsCategoryItem.getId()){
							MyLogUtils.i("broadcast receiver",
									goodsCategoryItem.getText()+" 获取数据成功！");
							// A missing flag defaults to true, so the result replaces the list
							// rather than appending.
							boolean is_pull_down_refresh = intent.getBooleanExtra(
									"com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH",
									true);
							ArrayList<Goods> temp_list= intent
									.getParcelableArrayListExtra("com.daldeto.yixiang.KEY_GRIDRECYCLER_CATEGORY_FRAGMENT_GOODS_LIST");
							// A pull-down or visibility refresh replaces the whole list; a pull-up
							// result is appended to it.
							if(is_pull_down_refresh){
								//TODO:没有数据的处理，注意，并不是没有数据就是出错，可能是没有更新的数据。
								adapter.reSetItemList(temp_list);
							}else{
								adapter.addAndUpdatenews_item_list(temp_list);
							}
							// Jumps back to the top only after the list has been replaced.
							if(is_pull_down_refresh)
								myPtrRecyclerview.getRefreshableView().scrollToPosition(0);
						}
					}else if("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED"
								.equals(actionString)){
						//此处需要判断classid
						int classid = intent.getIntExtra("com.daldeto.yixiang.KEY_GOODS_LIST_THE_CLASSID", -1);
						if(classid == goodsCategoryItem.getId()){
							//TODO: 错误处理在这里
							MyLogUtils.i("broadcast receiver",
									goodsCategoryItem.getText()+"获取数据失败！");
							boolean is_pull_down_refresh = intent.getBooleanExtra(
									"com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH",
									true);
							//根据参数还原出原始的pageIndex
							if(!is_pull_down_refresh){
								goodsSearchParams.subPageIndexByOne();
							}
							// Stops the pull animation for this category's failed request.
							myPtrRecyclerview.onRefreshComplete();
						}
					}
				} catch (Exception e) {
					MyExceptionUtil.exceptionPrintStackTrack(e);
					//出现异常时，也要通知刷新动画结束了。
					myPtrRecyclerview.onRefreshComplete();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_SUCCESS");
		intentFilter.addAction("com.daldeto.yixiang.ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED");
		TApplication.registerLocalReceiver(list_data_receiver, intentFilter);
	}

	/**
	 * 添加合集界面的各种触摸，点击事件响应监听器
	 * 
	 */
	private void addListener() {
		addListViewListener();
	}

	private void addListViewListener() {
		/*---------------------------滑动停止与否时的响应-------------------------------------*/
		myPtrRecyclerview.getRefreshableView().addOnScrollListener(
				new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						try {
				            // The adapter is told when a fling is settling and cleared on idle or
				            // drag.
				            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
				            	//惯性滑动时
				                if (adapter != null)
				                    adapter.setFlying(true);
				            } else {
				            	if (adapter != null)
				            		adapter.setFlying(false);
				            }
						} catch (Exception e) {
							MyExceptionUtil.exceptionPrintStackTrack(e);
						}
					}
				});
		/*---------------------------PTR-------------------------------------*/
		myPtrRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				try {
					// 两次刷新间隔过短时直接结束刷新动画
					Date now = new Date();
					String label = sdf.format(now);
					long nowTime_long = now.getTime();
					// Example: a refresh at time t and a pull at t + 1500 ms gives 1500 < 2000, so
					// the animation just ends 500 ms later with no request.
					if (nowTime_long - last_time_initialData < 2000) {
						myPtrRecyclerview.postDelayed(new Runnable() {
							@Override
							public void run() {
								myPtrRecyclerview.onRefreshComplete();
							}
						}, 500);
					} else {
						last_time_initialData = nowTime_long;
						// Also stamps the visibility timer, so becoming visible within five
						// minutes of a pull-down does not refresh again.
						last_data_refresh.setTime_long(nowTime_long);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Do work to refresh the list here.
						refreshRecyclerView();
					}
				} catch (Exception e) {
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				try {
					// 两次加载间隔过短时直接结束刷新动画
					Date now = new Date();
					String label = sdf.format(now);
					long nowTime_long = now.getTime();
					// Same 2000 ms and 500 ms pattern as pull-down, but with its own timestamp.
					if (nowTime_long - last_pullup_refresh < 2000) {
						myPtrRecyclerview.postDelayed(new Runnable() {
							@Override
							public void run() {
								myPtrRecyclerview.onRefreshComplete();
							}
						}, 500);
					} else {
						last_pullup_refresh = nowTime_long;
						refreshView.getLoadingLayoutProxy().setPullLabel(label);
						// Do work to refresh the list here.
						getMoreGoodsData();
					}
				} catch (Exception e) {
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}
		});
	}
	
	private void refreshRecyclerView(){
		Date now = new Date();
		long nowTime_long = now.getTime();
		// Setting this here also makes a pull-down right after a visibility refresh end without a
		// request.
		last_time_initialData = nowTime_long;
		// Always page 1, whichever path called it.
		goodsSearchParams.setPageindex(1);
		DataBiz dataBiz = new DataBiz(getActivity());
		// Nothing is returned; the list changes only when the receiver gets the matching
		// broadcast.
		dataBiz.getGoodsByParams(true, goodsSearchParams);
	}
	
	private void getMoreGoodsData(){
		// Incremented before the request; the failure branch of the receiver undoes it.
		goodsSearchParams.addPageIndexByOne();
		DataBiz dataBiz = new DataBiz(getActivity());
		dataBiz.getGoodsByParams(false, goodsSearchParams);
	}
}
