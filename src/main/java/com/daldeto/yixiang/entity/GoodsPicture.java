/*
 * Parcelable wrapper around one small-picture string so it can be passed between components.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品图片，字段名与服务器的Json一致
 */
public class GoodsPicture implements Parcelable
{
    private String smallpic;

    public String getSmallpic() {
        return smallpic;
    }

    public static final Creator<GoodsPicture> CREATOR = new Creator<GoodsPicture>() {
        @Override
        public GoodsPicture createFromParcel(Parcel source) {
            GoodsPicture item = new GoodsPicture();
            // Reads back the single string written by writeToParcel; the two methods must stay in
            // step if fields are added.
            item.smallpic = source.readString();
            return item;
        }

        @Override
        public GoodsPicture[] newArray(int size) {
            return new GoodsPicture[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(smallpic);
    }
}
