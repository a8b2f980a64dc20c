/*
 * Lists stores in a pull-to-refresh RecyclerView whose data arrives asynchronously. Requests go
 * out through DataBiz.getStoresByParams with the shared storeSearchParams. Results come back as
 * local broadcasts that list_data_receiver applies to the adapter, replacing the list for a
 * refresh and appending for load-more. A refresh resets the page index to 1. Load-more bumps the
 * index before requesting, and a failed load-more decrements it again. Refreshes come from
 * pull-down gestures and from becoming visible after five minutes. Pull-down and pull-up each
 * ignore repeats within two seconds.
 */
package com.daldeto.yixiang.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.adapter.VerticalGridStoreResyclerAdapter;
import com.daldeto.yixiang.biz.DataBiz;
import com.daldeto.yixiang.entity.Store;
import com.daldeto.yixiang.entity.StoreSearchParams;
import com.daldeto.yixiang.entity.SyncTime;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.view.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 *   商家列表，使用可下拉刷新、上拉加载更多的RecyclerView
 */
public class RecyclerStoreOutterFragment extends BaseOutterFragment{

	
	/**
	 * Time of the last first-page request; refreshRecyclerView stamps it too, so an automatic
	 * refresh also blocks a pull-down for the next two seconds.
	 */
	protected long last_time_initialData = 0;
	/**
	 * Time of the last accepted pull-up, throttled separately from pull-down.
	 */
	protected long last_pullup_refresh = 0;
	
	public static int DEFAULT_PAGE_SIZE = 8;
	
	//自动刷新的时间间隔
	public static final  long INITIALDATA_TIME_SPAN= 5*60*1000 ; //每5分钟自动刷新一次
	//	自动刷新在用户显示当前界面的时候，才进行
	protected SyncTime last_data_refresh;
	
	/**
	 * Formats the current time for the pull header's labels.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("zh", "CN"));
	private BroadcastReceiver list_data_receiver ;
	
	private PullToRefreshRecyclerView myPtrRecyclerview;
	
	/**
	 * Must be called after onCreate, when last_data_refresh exists; passing 0 makes the next
	 * visible hint refresh.
	 */
	public void setLast_data_refresh_time(long time_long){
		last_data_refresh.setTime_long(time_long);
	}
	
	private RecyclerView mRecyclerView;
	
	private StoreSearchParams storeSearchParams;
	
	VerticalGridStoreResyclerAdapter adapter ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", this + " " + channelItem.getChannel_name() + "Fragment onCreate!!!");
			
			fisrtTime_load_done = false ;
			last_data_refresh = new SyncTime();
			last_data_refresh.setTime_long(0);
			
			last_time_initialData = 0;
			last_pullup_refresh = 0;
			
			storeSearchParams = new StoreSearchParams();
			storeSearchParams.setPagesize(DEFAULT_PAGE_SIZE);
			storeSearchParams.setPageindex(1);
			
			// Inflated once with no parent, so each onCreateView returns the same view with its
			// list intact.
			contextView = getActivity().getLayoutInflater().inflate(R.layout.fragment_store, null,false);
			
			initReceiver();
			
		}catch(Exception e){
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		TApplication.unregisterLocalReceiver(list_data_receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try{
			MyLogUtils.i("views", channelItem.getChannel_name() + " onCreateView!!");
			// Views, layout manager and adapter are built only until the first load completes.
			if(fisrtTime_load_done==false){
				setupViews(contextView);//set all the views in the layout
				initRecyclerView(contextView);
				recyclerViewSetAdapter();
			}			
		}catch(Exception e ){
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return contextView;
	}
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			super.onActivityCreated(savedInstanceState);
			MyLogUtils.i("views", channelItem.getChannel_name() + " onActivityCreated!!");
			// The first load comes from setUserVisibleHint or a pull-down. A page the pager
			// marked visible before onCreate ran gets that hint again here.
			if(fisrtTime_load_done == false){
				addListener();
				MyLogUtils.i("views",this +  " " +  channelItem.getChannel_name() + " onActivityCreated initialData ");
				
				// Set before the visibility re-check so listeners are not attached twice if a
				// later call repeats this path.
				fisrtTime_load_done = true;
				if(isFragmentVisible){
					setUserVisibleHint(true);
				}
			}
		}catch(Exception e ){
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MyLogUtils.i("views", channelItem.getChannel_name() + " onResume!!");
	}
	
	@Override
	public void onPause() {
		super.onPause();	
			
		MyLogUtils.i("views", channelItem.getChannel_name() + " onPause!!");
	}
	
	
	private void setupViews(View parentView){
	}
	
	private void initRecyclerView(View parentView)
	{
		
		myPtrRecyclerview = parentView.findViewById(R.id.ptrStoreRecyclerview);
		// The pull wrapper hosts the actual RecyclerView, which receives the layout manager and
		// adapter.
		mRecyclerView = myPtrRecyclerview.getRefreshableView();
		// use a linear layout manager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}
	
	private void recyclerViewSetAdapter(){
		adapter = new VerticalGridStoreResyclerAdapter(getActivity(),myPtrRecyclerview);
		// Starts empty so nothing shows until the first success broadcast replaces the list.
		adapter.setItemList(new ArrayList<Store>());
		myPtrRecyclerview.getRefreshableView().setAdapter(adapter);
	}
	
	
	//自动刷新
	 public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	        this.isFragmentVisible = isVisibleToUser;
	        try{
		        MyLogUtils.i("views",channelItem.getChannel_name() +  " setUserVisibleHint , it's isVisibleToUser is " + isVisibleToUser);

				// This relies on last_data_refresh created in onCreate. If it is called earlier,
				// it throws and the exception is caught below; onActivityCreated calls it again.
				if (isVisibleToUser) {
					//set the state
					this.isFragmentVisible  = true;
					
						//auto-refresh
						long now = (new Date()).getTime();
						// Example: with the initial stamp 0, the gap equals now, far over 300000,
						// so it refreshes; refreshed at t, a hint at t+120000 gives 120000 and is
						// skipped.
						long timespan = now - last_data_refresh.getTime_long();
						MyLogUtils.i("views",channelItem.getChannel_name() +  " setUserVisibleHint , timespan "+timespan) ;
						if(timespan >= INITIALDATA_TIME_SPAN &&true == isFragmentVisible ){
							last_data_refresh.setTime_long(now);
							
							//only change the pageindex
							storeSearchParams.setPageindex(1);
							
							refreshRecyclerView();
						}
				} else {
					this.isFragmentVisible  = false;
				}
	        }catch(Exception e ){
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
				
	    }
	
	
	private void initReceiver(){
		list_data_receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String actionString = intent.getAction();	
						if("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_SUCCESS".equals(actionString))
						{
							MyLogUtils.i("broadcast receiver",channelItem.getChannel_name() 
								+ " 获取数据成功！");
							// A missing extra defaults to true, so such a result is treated as a
							// refresh and replaces the list.
							boolean is_pull_down_refresh = intent.getBooleanExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", true);
							ArrayList<Store> temp_list = intent.getParcelableArrayListExtra("com.daldeto.yixiang.KEY_STORE_LIST");
							if(is_pull_down_refresh){
								adapter.reSetItemList(temp_list);
							}else{
								adapter.addAndUpdatenews_item_list(temp_list);
							}
							if(is_pull_down_refresh){
								// After a replacement, the list jumps back to the top, since the
								// old scroll position belonged to the old data.
								myPtrRecyclerview.getRefreshableView().scrollToPosition(0);
							}
						}else
						if("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED".equals(actionString))
						{
							MyLogUtils.i("broadcast receiver",channelItem.getChannel_name() + "获取数据失败！");

							boolean is_pull_down_refresh = intent.getBooleanExtra("com.daldeto.yixiang.KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH", true);
							if(is_pull_down_refresh){

							}else{
								// A failed load-more rolls back the page index that
								// getMoreStoreData incremented first, so the next pull-up asks for
								// the same page again.
								storeSearchParams.subPageIndexByOne();
							}
							myPtrRecyclerview.onRefreshComplete();
						}
				}
				catch(Exception e)
				{
					MyExceptionUtil.exceptionPrintStackTrack(e);
					// An exception while applying a result still ends the pull animation.
					myPtrRecyclerview.onRefreshComplete();
				}
			}
			
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_SUCCESS");
		intentFilter.addAction("com.daldeto.yixiang.ACTION_GET_STORE_LIST_BY_PARAM_FAILED");
		
		TApplication.registerLocalReceiver(list_data_receiver, intentFilter);
		
	}
	
	private void addListener(){
		addListViewListener();
	}
	
	
	private void addListViewListener()
	{
		//快速滑动时通知adapter
		myPtrRecyclerview.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				try{
					// SETTLING means a fling is in progress; the adapter is told so, and every
					// other state clears the flag.
					if(newState == RecyclerView.SCROLL_STATE_SETTLING){
						if(adapter != null){
							adapter.setFlying(true);
						}
					}else{
						if(adapter != null){
							adapter.setFlying(false);
						}
					}
				}catch(Exception e){
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}
		}
		);
		
		myPtrRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				try{
					Date now = new Date();
					final String label = sdf.format(now);
					long nowTime_long = now.getTime();
					//阻止2秒之内刷新多次
					if(nowTime_long -last_time_initialData < 2000){
						 myPtrRecyclerview.postDelayed(new Runnable()
					        {							 
								@Override
								public void run() {
									 myPtrRecyclerview.onRefreshComplete();
								}
					        }, 500);
					}else{
						 last_time_initialData = nowTime_long;
						 // Counts as a data refresh, so becoming visible within five minutes will
						 // not fetch again.
						 last_data_refresh.setTime_long(nowTime_long);
						 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						 refreshRecyclerView();
					}
				}catch(Exception e ){
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				try{
					Date now = new Date();
					final String label = sdf.format(now);
					long nowTime_long = now.getTime();
					//阻止2秒之内加载多次
					if(nowTime_long - last_pullup_refresh < 2000){
						 myPtrRecyclerview.postDelayed(new Runnable()
					        {							 
								@Override
								public void run() {
									myPtrRecyclerview.onRefreshComplete();
								}
					        }, 500);
					}else{
						 last_pullup_refresh = nowTime_long;
						 refreshView.getLoadingLayoutProxy().setPullLabel(label);
						 getMoreStoreData();
					}
				}catch(Exception e ){
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}});
		
	}
	
	
	
	private void refreshRecyclerView(){
		//refresh, just get the first page data
		Date now = new Date();
		long nowTime_long =  now.getTime();
		last_time_initialData = nowTime_long;
		
		// Page size is forced to 10 here and in getMoreStoreData, replacing DEFAULT_PAGE_SIZE set
		// in onCreate.
		storeSearchParams.setPagesize(10);
		storeSearchParams.setPageindex(1);
		DataBiz dataBiz = new DataBiz(getActivity());
		dataBiz.getStoresByParams(true, storeSearchParams);
		
	}
	
	private void getMoreStoreData(){
		// Example: index 1 becomes 2 before the request; a failure broadcast brings it back to 1.
		storeSearchParams.addPageIndexByOne();
		DataBiz dataBiz = new DataBiz(getActivity());
		storeSearchParams.setPagesize(10);
		// false marks this as load-more, unlike true in refreshRecyclerView; the receiver's extra
		// picks between appending and replacing the same way.
		dataBiz.getStoresByParams(false, storeSearchParams);
	}
	
}
