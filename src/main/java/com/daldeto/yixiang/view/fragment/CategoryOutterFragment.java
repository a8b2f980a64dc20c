/*
 * Shows one channel as a tab strip over a pager of goods-category pages. The layout is inflated
 * once in onCreate and kept in contextView, so onCreateView can hand back the same view whenever
 * the pager recreates it. fisrtTime_load_done makes view lookup and adapter setup run only on the
 * first onCreateView/onActivityCreated pass, and onDestroy clears it for the next instance. Every
 * callback routes exceptions to MyExceptionUtil instead of letting them escape.
 */
package com.daldeto.yixiang.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.adapter.FragmentCategoryFPAdapter;
import com.daldeto.yixiang.entity.GoodsCategory;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;

import java.util.ArrayList;

public class CategoryOutterFragment extends BaseOutterFragment{

	private ArrayList<GoodsCategory> goodsCategoryList;
	private TabLayout tablayout_category_frag;
	private ViewPager view_pager_category_frag;
	private FragmentCategoryFPAdapter good_cate_adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", this + channelItem.getChannel_name() + "Fragment onCreate!!!" );
			// Inflating here, with the activity's pager only lending layout params (attach is
			// false), ties the view to the fragment's lifetime rather than to one onCreateView
			// call.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			ViewGroup container = getActivity().findViewById(R.id.view_pager_indexactivity);
			contextView = inflater.inflate(R.layout.fragment_category, container,false);
			if(channelItem == null){
				MyLogUtils.i("views", "获取的channelItem为空！！");
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
			
	}
	
	

	@Override
	public void onDestroy() {
		// Cleared so a later onCreate for this object runs the full setup again against its newly
		// inflated view.
		fisrtTime_load_done = false;
		super.onDestroy();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
		
			MyLogUtils.i("views", channelItem.getChannel_name() + " onCreateView!!");
			// Once setup is done, the same contextView with its tabs and adapter already wired is
			// returned unchanged.
			if (!fisrtTime_load_done) {
				setupViews(contextView);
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
			MyLogUtils.i("views", channelItem.getChannel_name() + " onActivityCreated!!"); 
			// Runs after onCreateView, so any listener added here can use the views that
			// setupViews found.
			if (!fisrtTime_load_done) {
				addListener();
				MyLogUtils.i("broadcast receiver", this + " " + channelItem.getChannel_name() + " onActivityCreated initialData ");
				fisrtTime_load_done = true;
			}
		} catch (Exception e) {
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
	}

	private void setupViews(View parentView) {
		tablayout_category_frag  = parentView.findViewById(R.id.tablayout_category_frag);
		view_pager_category_frag = parentView.findViewById(R.id.view_pager_category_frag);
		// Pages come from the application-wide goodsCategoryList, and the child fragment manager
		// keeps the nested page fragments owned by this fragment rather than by the activity.
		good_cate_adapter = new FragmentCategoryFPAdapter(getChildFragmentManager(),TApplication.getinstance().goodsCategoryList , getActivity());
		view_pager_category_frag.setAdapter(good_cate_adapter);
		// Builds the tabs from the adapter's pages and keeps tab selection and pager position in
		// step.
		tablayout_category_frag.setupWithViewPager(view_pager_category_frag);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Recorded before the try so the flag is kept even if the logging inside it throws.
		isFragmentVisible = isVisibleToUser;
		try {
			MyLogUtils.i("views", channelItem.getChannel_name() + " setUserVisibleHint , it's isVisibleToUser is " + isVisibleToUser); 
			if(isVisibleToUser){
				isFragmentVisible = true;
				if(fisrtTime_load_done){

				}
			}else {
				isFragmentVisible = false;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	private void addListener() {
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
}
