/*
 * Binds a list of Goods to grid cells inside a PullToRefreshRecyclerView. Each cell shows a title,
 * sale price and thumbnail, and tapping a cell opens ShowGoodsActivity. The owner replaces data
 * with setItemList or reSetItemList and appends pages with addAndUpdatenews_item_list; the latter
 * two also end the pull-to-refresh state. While setFlying(true) is in effect, binding shows a
 * placeholder instead of loading pictures, and setFlying(false) rebinds every cell so the real
 * images load.
 */
package com.daldeto.yixiang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.ShowGoodsActivity;
import com.daldeto.yixiang.entity.Goods;
import com.daldeto.yixiang.entity.GoodsModel;
import com.daldeto.yixiang.entity.GoodsPicture;
import com.daldeto.yixiang.entity.StoreGoods;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.PullToRefreshRecyclerView;
import com.daldeto.yixiang.view.fragment.GridRecyclerCategoryFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ThreeGridCategoryResyclerAdapter extends RecyclerView.Adapter<ThreeGridCategoryResyclerAdapter.ItemCategoryRecyclerVH>{

    private Activity contextActivity;
    private GridRecyclerCategoryFragment fragment;

    public LayoutInflater mLayoutInflater;
    public List<Goods> mDatas;
    public PullToRefreshRecyclerView ptrRecyclerView;

    /**
     * When true, onBindViewHolder shows the placeholder instead of loading pictures; it starts
     * false.
     */
    private boolean is_lv_Flying = false;

    public void setFlying(boolean is_lv_Flying) {
        this.is_lv_Flying = is_lv_Flying;
        // Only switching back to false triggers a full rebind, which replaces placeholders bound
        // in the meantime with real pictures; switching it on leaves bound cells as they are.
        if(!this.is_lv_Flying){
            notifyDataSetChanged();
        }
    }

    public ThreeGridCategoryResyclerAdapter(Activity contextActivity, GridRecyclerCategoryFragment fragment,PullToRefreshRecyclerView ptrRecyclerView) {
        this.contextActivity = contextActivity;
        this.fragment = fragment;
        this.ptrRecyclerView = ptrRecyclerView;
        mLayoutInflater = LayoutInflater.from(contextActivity);
    }

    /**
     * Null becomes an empty list so getItemCount returns 0; unlike reSetItemList, this does not
     * end the refresh indicator.
     */
    public void setItemList(ArrayList<Goods> newDatas){
        if(newDatas!=null){
            mDatas = newDatas;
        }else{
            mDatas = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored entirely, leaving the old data and the refresh indicator as they are.
     */
    public void reSetItemList(ArrayList<Goods> new_list){
        if(new_list!=null){
            mDatas = new_list;
            ptrRecyclerView.onRefreshComplete();
            notifyDataSetChanged();
        }
    }

    public void addAndUpdatenews_item_list(List<Goods> new_list){
        // mDatas must already be set by one of the setters, since it is read here. An empty or
        // null page does nothing, and it does not end the refresh either.
        if(new_list!=null&&new_list.size()>0){
            int data_size = mDatas.size();
            int itemCount = new_list.size();
            mDatas.addAll(new_list);
            MyLogUtils.i("views","data_size: "+data_size);
            ptrRecyclerView.onRefreshComplete();
            // The footer height is read after the refresh completes and before the insert, then
            // used as the scroll distance.
            int footheight = ptrRecyclerView.getFooterSize();
            // Only the new range is announced; for example, 20 existing items plus 10 new ones
            // notifies positions 20 to 29.
            notifyItemRangeInserted(data_size, itemCount);
            try {
                // scroll by the footer height so the newly loaded items come into view
                ptrRecyclerView.getRefreshableView().smoothScrollBy(0, footheight);
            } catch (Exception e) {
						MyExceptionUtil.exceptionPrintStackTrack(e);
            }
        }
    }

    @Override
    public ItemCategoryRecyclerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mLayoutInflater.inflate(R.layout.item_gridrecycler_category, parent, false);
        return new ItemCategoryRecyclerVH(mView);
    }

    public class ItemCategoryRecyclerVH extends RecyclerView.ViewHolder{
        public TextView tv_category_goods_name;
        public SimpleDraweeView img_category_goods;
        public TextView tv_category_goods_price;
        public ImageView img_category_goods_car;

        public ItemCategoryRecyclerVH(View itemView) {
            super(itemView);
            tv_category_goods_name = itemView.findViewById(R.id.tv_category_goods_name);
            img_category_goods = itemView.findViewById(R.id.img_category_goods);
            tv_category_goods_price = itemView.findViewById(R.id.tv_category_goods_price);
            img_category_goods_car = itemView.findViewById(R.id.img_category_goods_car);
        }
    }

    @Override
    public void onBindViewHolder(ItemCategoryRecyclerVH holder, final int position) {
        // Any failure while binding, such as missing model or store data, is printed, and the cell
        // keeps whatever it showed before.
        try{
            Goods cur_goods = mDatas.get(position);
            GoodsModel curr_goodsModel = cur_goods.getGoodsModel();
            StoreGoods curr_storeGoods = curr_goodsModel.getStoreGoods();

            holder.tv_category_goods_name.setText(curr_storeGoods.getTitle());
            holder.tv_category_goods_price.setText("￥ "+curr_storeGoods.getSaleprices());
            Uri pic_uri = null;
            if(is_lv_Flying){
                pic_uri = Uri.parse("res:///" + R.mipmap.pic_placeholder);
            }else{
                String pic_string = null;
                try{
                    // Prefers the first picture's small version. It falls back to the goods' own
                    // pic when that value is null, or when the picture list is missing or empty,
                    // which takes the exception path.
                    GoodsPicture firstGoodsPicture = curr_goodsModel.getGoodsPictures().get(0);
                    pic_string = firstGoodsPicture.getSmallpic();
                    if(pic_string==null){
                        pic_string = cur_goods.getPic();
                    }
                }catch(Exception e){
										MyExceptionUtil.exceptionPrintStackTrack(e);
                    pic_string = cur_goods.getPic();
                }
                if(pic_string!=null){
                    pic_uri = Uri.parse(pic_string);
                }else{
                    pic_uri = Uri.parse("res:///" + R.mipmap.pic_placeholder);
                }
            }
            holder.img_category_goods.setImageURI(pic_uri);

            holder.img_category_goods_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showMsgShort(contextActivity,"点了一下购物车,商品id： "+mDatas.get(position).getId());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Goods goods_click = mDatas.get(position);
                    ToastUtil.showMsgShort(contextActivity,"点了一下商品,商品id： "+goods_click.getId()+"商品名： "
                    +goods_click.getGoodsModel().getStoreGoods().getTitle());
                    // The goods id travels to ShowGoodsActivity as the GoodsId extra.
                    Intent intent = new Intent(contextActivity, ShowGoodsActivity.class);
                    intent.putExtra("GoodsId",goods_click.getId());
                    contextActivity.startActivity(intent);
                }
            });
        }catch(Exception e){
						MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
