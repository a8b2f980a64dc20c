/*
 * Shows a scrolling list of stores inside a PullToRefreshRecyclerView, one row per Store with its
 * name, address, logo and up to three goods (image and price). mDatas holds the rows: setItemList
 * and reSetItemList replace it, and addAndUpdatenews_item_list appends to it. The last two also
 * end the wrapper's refresh state. While setFlying(true) is in effect, binding shows placeholder
 * images instead of the stored URIs, and setFlying(false) rebinds every row so the real images
 * load. Tapping a goods image opens ShowGoodsActivity with "GoodsId", and tapping the enter button
 * opens ShowStoreActivity with "StoreId".
 */
package com.daldeto.yixiang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.ShowGoodsActivity;
import com.daldeto.yixiang.controller.ShowStoreActivity;
import com.daldeto.yixiang.entity.HotGoodsInStoreListItem;
import com.daldeto.yixiang.entity.Store;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.PullToRefreshRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class VerticalGridStoreResyclerAdapter extends RecyclerView.Adapter<VerticalGridStoreResyclerAdapter.ItemStoreRecyclerVH> {
	public LayoutInflater mLayoutInflater;
	public PullToRefreshRecyclerView ptrRecyclerView;
	/**
	 * getItemCount reads this list's size directly, so setItemList or reSetItemList must run
	 * before the RecyclerView asks for a count. The list passed in is kept, not copied, so appends
	 * land in the caller's list too.
	 */
	public List<Store> mDatas;
	private Activity contextActivity;
	/**
	 * Read on every bind to choose between placeholder and real image URIs; only a full
	 * notifyDataSetChanged from setFlying(false) swaps rows already on screen back to real images.
	 */
	private boolean is_lv_Flying = false;


	public VerticalGridStoreResyclerAdapter(Activity contextActivity,
	                                        PullToRefreshRecyclerView ptrRecyclerView) {
		super();
		this.contextActivity = contextActivity;
		this.ptrRecyclerView = ptrRecyclerView;
		mLayoutInflater = LayoutInflater.from(contextActivity);
	}

	// 快速滑动的时候 不进行图片的加载
	public void setFlying(boolean is_Flying) {
		// 正在滑动的时候
		// 不读取网络图片
		is_lv_Flying = is_Flying;
		// 不滑动的时候，再加载图片
		if (!is_lv_Flying) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * A null argument becomes an empty list, so getItemCount returns 0 instead of failing; the
	 * refresh wrapper is not touched here.
	 */
	public void setItemList(ArrayList<Store> newDatas) {
		if (newDatas != null) {
			this.mDatas = newDatas;
		} else {
			this.mDatas = new ArrayList<Store>();
		}
		this.notifyDataSetChanged();
	}

	// 重新设置mDatas
	public void reSetItemList(ArrayList<Store> new_list) {
		if (new_list != null) {
			this.mDatas = new_list;
			ptrRecyclerView.onRefreshComplete();
			this.notifyDataSetChanged();
		}
	}


	// 如果重新加载或者上拉获得新的加载列表时，更新原始列表,并且只更新部分
	public void addAndUpdatenews_item_list(List<Store> new_list) {
		int data_size, itemCount;
		// Null or empty input does nothing. Example: with 10 rows and 5 new ones,
		// notifyItemRangeInserted(10, 5) adds rows 10 to 14 without rebinding rows 0 to 9, because
		// data_size is read before addAll.
		if (new_list != null && new_list.size() > 0) {
			data_size = mDatas.size();
			itemCount = new_list.size();
			mDatas.addAll(new_list);
			MyLogUtils.i("views", "data_size: " + data_size);
			ptrRecyclerView.onRefreshComplete();
			// The footer height is read after the refresh ends and is used as the distance to
			// scroll the inner RecyclerView down. A failure in that scroll is only logged, and the
			// inserted rows stay.
			int footheight = ptrRecyclerView.getFooterSize();
			notifyItemRangeInserted(data_size, itemCount);
			try {
				ptrRecyclerView.getRefreshableView().smoothScrollBy(0,footheight);
			}catch (Exception e){
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
		}
	}



	@Override
	public ItemStoreRecyclerVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Passing the parent with attach=false gives the row the parent's layout params and leaves
		// attaching to RecyclerView.
		View mView = mLayoutInflater.inflate(R.layout.item_gridrecycler_store, viewGroup, false);
		return new ItemStoreRecyclerVH(mView);
	}

	@Override
	public void onBindViewHolder(ItemStoreRecyclerVH holder, final int position) {
		// Any exception while binding is logged and swallowed, so that row may stay partly bound
		// instead of crashing the list.
		try {
			Store curr_store = mDatas.get(position);
			holder.tv_item_store_name.setText(curr_store.getStore_name());
			holder.tv_item_store_address.setText(curr_store.getAddress());
			ArrayList<HotGoodsInStoreListItem> store_goods_list = curr_store.getStoregoods();
			HotGoodsInStoreListItem store_goods_0, store_goods_1, store_goods_2;
			Uri pic_uri_logo, pic_uri_img0, pic_uri_img1, pic_uri_img2;
			// A recycled row is cleared first, so a store with fewer goods keeps none of the last
			// store's prices or links.
			holder.tv_item_store_price0.setText("");
			holder.tv_item_store_price1.setText("");
			holder.tv_item_store_price2.setText("");
			holder.rl_item_store_img0.setOnClickListener(null);
			holder.rl_item_store_img1.setOnClickListener(null);
			holder.rl_item_store_img2.setOnClickListener(null);
			// Slots 0 to 2 are filled from list indexes 0 to 2 when present and non-null, and
			// goods past the third are never shown. Example: a two-item list fills slots 0 and 1,
			// while slot 2 keeps the blank price and null listener set above.
			if (store_goods_list != null && store_goods_list.size() > 0) {
				store_goods_0 = store_goods_list.get(0);
				if (store_goods_0 != null) {
					// The id is copied into a final local because the click listener runs long
					// after this bind returns.
					final int store_goods_0_id = store_goods_0.getId();
					holder.tv_item_store_price0.setText("￥ " + store_goods_0.getSaleprices());
					holder.rl_item_store_img0.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(contextActivity, ShowGoodsActivity.class);
							intent.putExtra("GoodsId", store_goods_0_id);
							contextActivity.startActivity(intent);
						}
					});
				}
				store_goods_1 = store_goods_list.size() > 1 ? store_goods_list.get(1) : null;
				if (store_goods_1 != null) {
					final int store_goods_1_id = store_goods_1.getId();
					holder.tv_item_store_price1.setText("￥ " + store_goods_1.getSaleprices());
					holder.rl_item_store_img1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(contextActivity, ShowGoodsActivity.class);
							intent.putExtra("GoodsId", store_goods_1_id);
							contextActivity.startActivity(intent);
						}
					});
				}
				store_goods_2 = store_goods_list.size() > 2 ? store_goods_list.get(2) : null;
				if (store_goods_2 != null) {
					final int store_goods_2_id = store_goods_2.getId();
					holder.tv_item_store_price2.setText("￥ " + store_goods_2.getSaleprices());
					holder.rl_item_store_img2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(contextActivity, ShowGoodsActivity.class);
							intent.putExtra("GoodsId", store_goods_2_id);
							contextActivity.startActivity(intent);
						}
					});
				}
			}
			if (is_lv_Flying) {
				pic_uri_logo = Uri.parse("res:///" + R.mipmap.pic_placeholder);
				pic_uri_img0 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
				pic_uri_img1 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
				pic_uri_img2 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
			} else {
				String image_logo = curr_store.getLogo();
				// A logo that StringTools.strIsNull rejects falls back to the placeholder.
				if (!StringTools.strIsNull(image_logo)) {
					pic_uri_logo = Uri.parse(image_logo);
				} else {
					pic_uri_logo = Uri.parse("res:///" + R.mipmap.pic_placeholder);
				}

				// Images are chosen apart from the price block above, so a goods entry with a
				// price but no pic shows the placeholder alongside its price.
				if (store_goods_list != null && store_goods_list.size() != 0) {
					store_goods_0 = store_goods_list.get(0);
					if (store_goods_0 != null && !StringTools.strIsNull(store_goods_0.getPic())) {
						pic_uri_img0 = Uri.parse(store_goods_0.getPic());
					} else {
						pic_uri_img0 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
					}

					store_goods_1 = store_goods_list.size() > 1 ? store_goods_list.get(1) : null;
					if (store_goods_1 != null && !StringTools.strIsNull(store_goods_1.getPic())) {
						pic_uri_img1 = Uri.parse(store_goods_1.getPic());
					} else {
						pic_uri_img1 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
					}

					store_goods_2 = store_goods_list.size() > 2 ? store_goods_list.get(2) : null;
					if (store_goods_2 != null && !StringTools.strIsNull(store_goods_2.getPic())) {
						pic_uri_img2 = Uri.parse(store_goods_2.getPic());
					} else {
						pic_uri_img2 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
					}
				}else {
					pic_uri_img0 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
					pic_uri_img1 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
					pic_uri_img2 = Uri.parse("res:///" + R.mipmap.pic_placeholder);
				}
		    }

			// Setting all four URIs on every bind replaces whatever image a recycled row last
			// showed.
			holder.img_item_store_potrait.setImageURI(pic_uri_logo);
			holder.img_item_store_img0.setImageURI(pic_uri_img0);
			holder.img_item_store_img1.setImageURI(pic_uri_img1);
			holder.img_item_store_img2.setImageURI(pic_uri_img2);

			// The store is looked up from mDatas at click time, using the position captured when
			// this row was bound. A toast shows the id before ShowStoreActivity starts.
			holder.btn_item_store_enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ToastUtil.showMsgShort(contextActivity, "进入商店,商店id： " + mDatas.get(position).getId());
					Intent intent = new Intent(contextActivity, ShowStoreActivity.class);
					intent.putExtra("StoreId", mDatas.get(position).getId());
					contextActivity.startActivity(intent);
				}
			});

		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	@Override
	public int getItemCount() {
		// Counts every Store in mDatas, including those that failed to bind.
		return mDatas.size();
	}


	/**
	 * Looks up each child view once per inflated row, so binding reuses the references. Each goods
	 * slot is a clickable RelativeLayout container, an image and a price label.
	 */
	public class ItemStoreRecyclerVH extends RecyclerView.ViewHolder {
		public TextView tv_item_store_name;
		public TextView tv_item_store_address;
		public SimpleDraweeView img_item_store_potrait;
		public Button btn_item_store_enter;

		public RelativeLayout rl_item_store_img0;
		public RelativeLayout rl_item_store_img1;
		public RelativeLayout rl_item_store_img2;
		public SimpleDraweeView img_item_store_img0;
		public SimpleDraweeView img_item_store_img1;
		public SimpleDraweeView img_item_store_img2;
		public TextView tv_item_store_price0;
		public TextView tv_item_store_price1;
		public TextView tv_item_store_price2;

		public ItemStoreRecyclerVH(View itemView) {
			super(itemView);
			tv_item_store_name = itemView.findViewById(R.id.tv_item_store_name);
			tv_item_store_address = itemView.findViewById(R.id.tv_item_store_address);
			img_item_store_potrait = itemView.findViewById(R.id.img_item_store_potrait);
			btn_item_store_enter = itemView.findViewById(R.id.btn_item_store_enter);

			rl_item_store_img0 = itemView.findViewById(R.id.rl_item_store_img0);
			rl_item_store_img1 = itemView.findViewById(R.id.rl_item_store_img1);
			rl_item_store_img2 = itemView.findViewById(R.id.rl_item_store_img2);
			img_item_store_img0 = itemView.findViewById(R.id.img_item_store_img0);
			img_item_store_img1 = itemView.findViewById(R.id.img_item_store_img1);
			img_item_store_img2 = itemView.findViewById(R.id.img_item_store_img2);
			tv_item_store_price0 = itemView.findViewById(R.id.tv_item_store_price0);
			tv_item_store_price1 = itemView.findViewById(R.id.tv_item_store_price1);
			tv_item_store_price2 = itemView.findViewById(R.id.tv_item_store_price2);

		}
	}

}
