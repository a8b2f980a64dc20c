/*
 * Parcelable product entry holding an id, a picture string and a nested GoodsModel, read only
 * through getters.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品列表中的一项，字段名与服务器的Json一致
 */
public class Goods implements Parcelable
{
    private int id;
    private String pic;
    private GoodsModel goodsModel;

    public int getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public GoodsModel getGoodsModel() {
        return goodsModel;
    }

    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel source) {
            Goods item = new Goods();
            item.id = source.readInt();
            item.pic = source.readString();
            // The nested model is read with GoodsModel's own class loader so that its CREATOR can
            // be found; this read must stay third, matching writeToParcel.
            item.goodsModel = source.readParcelable(GoodsModel.class.getClassLoader());
            return item;
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pic);
        // The flags are passed on so the nested model is written under the same conditions as this
        // object.
        dest.writeParcelable(goodsModel, flags);
    }
}
