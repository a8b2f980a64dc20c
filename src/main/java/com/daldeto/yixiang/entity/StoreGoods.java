/*
 * Parcelable pair of a product title and its sale price, as listed under a store.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺里的一件商品，字段名与服务器的Json一致
 */
public class StoreGoods implements Parcelable
{
    private String title;
    private double saleprices;

    public String getTitle() {
        return title;
    }

    public double getSaleprices() {
        return saleprices;
    }

    public static final Creator<StoreGoods> CREATOR = new Creator<StoreGoods>() {
        @Override
        public StoreGoods createFromParcel(Parcel source) {
            StoreGoods item = new StoreGoods();
            // The title is read before the price, matching writeToParcel; both methods must change
            // together when a field is added.
            item.title = source.readString();
            item.saleprices = source.readDouble();
            return item;
        }

        @Override
        public StoreGoods[] newArray(int size) {
            return new StoreGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes carry no field names, so position alone identifies each value on the way
        // back.
        dest.writeString(title);
        dest.writeDouble(saleprices);
    }
}
