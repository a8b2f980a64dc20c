/*
 * Parcelable record of a featured product shown in a store listing: id, sale price and picture
 * string, read only through getters.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商店列表里展示的热门商品，字段名与服务器的Json一致
 */
public class HotGoodsInStoreListItem implements Parcelable
{
    private int id;
    /**
     * The price is a double, so binary floating-point rounding carries into any arithmetic done on
     * it.
     */
    private double saleprices;
    private String pic;

    public int getId() {
        return id;
    }

    public double getSaleprices() {
        return saleprices;
    }

    public String getPic() {
        return pic;
    }

    public static final Creator<HotGoodsInStoreListItem> CREATOR = new Creator<HotGoodsInStoreListItem>() {
        @Override
        public HotGoodsInStoreListItem createFromParcel(Parcel source) {
            HotGoodsInStoreListItem item = new HotGoodsInStoreListItem();
            // The read order int, double, string must match writeToParcel; because the types
            // differ, reordering one side would misread the bytes rather than just swap values.
            item.id = source.readInt();
            item.saleprices = source.readDouble();
            item.pic = source.readString();
            return item;
        }

        @Override
        public HotGoodsInStoreListItem[] newArray(int size) {
            return new HotGoodsInStoreListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(saleprices);
        dest.writeString(pic);
    }
}
