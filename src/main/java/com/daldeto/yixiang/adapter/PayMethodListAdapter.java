/*
 * Feeds a list view from a list of pay-method items, one row per item showing its icon, name and
 * description. The adapter keeps a reference to the caller's list rather than copying it, so
 * changes to that list appear once the view refreshes.
 */
package com.daldeto.yixiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.entity.PayMethodItem;

import java.util.ArrayList;

/**
 * 支付方式列表：每行一个图标、名称和说明
 */
public class PayMethodListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<PayMethodItem> payMethodList;

    public PayMethodListAdapter(Context context, ArrayList<PayMethodItem> payMethodList) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.payMethodList = payMethodList;
    }

    @Override
    public int getCount() {
        return payMethodList.size();
    }

    @Override
    public Object getItem(int position) {
        return payMethodList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stays stable only while the list order
        // does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows handed back by the list view are reused, and inflation happens only when there is
        // none; every field is rebound below, so a reused row never keeps a previous item's
        // values.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_pay_method, parent, false);
        }
        PayMethodItem item = payMethodList.get(position);
        ((ImageView) convertView.findViewById(R.id.img_pay_method_icon)).setImageResource(item.getPayMethodIconResouce());
        ((TextView) convertView.findViewById(R.id.tv_pay_method_name)).setText(item.getPayMethodName());
        ((TextView) convertView.findViewById(R.id.tv_pay_method_desc)).setText(item.getPayMethodDesc());
        return convertView;
    }
}
