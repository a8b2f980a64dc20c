/*
 * Bundles a goods category name, a list of GoodsPicture items and one StoreGoods so the set can
 * travel through an Android Parcel. writeToParcel writes the picture list as a Parcelable array,
 * then the StoreGoods, then the name, and CREATOR.createFromParcel reads them in that same order,
 * turning the array back into an ArrayList. A null picture list is written as a null array and
 * leaves the field null after reading, while an empty list comes back as an empty list.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GoodsModel  implements Parcelable
{
    private String goodsCatname;
    private ArrayList<GoodsPicture> goodsPictures;
    private StoreGoods storeGoods;

    public String getGoodsCatname() {
        return goodsCatname;
    }

    public void setGoodsCatname(String goodsCatname) {
        this.goodsCatname = goodsCatname;
    }

    public ArrayList<GoodsPicture> getGoodsPictures() {
        return goodsPictures;
    }

    public void setGoodsPictures(ArrayList<GoodsPicture> goodsPictures) {
        this.goodsPictures = goodsPictures;
    }

    public StoreGoods getStoreGoods() {
        return storeGoods;
    }

    public void setStoreGoods(StoreGoods storeGoods) {
        this.storeGoods = storeGoods;
    }





    public static final Creator<GoodsModel> CREATOR = new Creator<GoodsModel>()
    {
        @Override
        public GoodsModel createFromParcel(Parcel source)
        {
            GoodsModel item =new GoodsModel();

            /*获取图片item*/
            Parcelable[] parcelable_array = source.readParcelableArray(GoodsPicture.class.getClassLoader());
            // A null array means the writer had no list, so goodsPictures is left null rather than
            // set to an empty list.
            if(parcelable_array!=null)
            {
                ArrayList<GoodsPicture> parcelable_list = new ArrayList<GoodsPicture>();
                for (int i = 0; i < parcelable_array.length; i++) {
                    // The array holds only the list members that writeToParcel copied in, so each
                    // element can be cast back to GoodsPicture.
                    parcelable_list.add((GoodsPicture) parcelable_array[i]);
                }
                item.setGoodsPictures(parcelable_list);
            }

            /*获取商品 item*/
            item.setStoreGoods(source.readParcelable(StoreGoods.class.getClassLoader()));
            item.setGoodsCatname(source.readString());

            return item;
        }

        @Override
        public GoodsModel[] newArray(int size)
        {
            return new GoodsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        if(getGoodsPictures()!=null)
        {
            // writeParcelableArray takes an array, so the list is copied into one of equal size;
            // for 3 pictures the slots 0 to 2 are filled by index.
            Parcelable[] array = new Parcelable[getGoodsPictures().size()];
            for (int i = 0; i < array.length; i++)
            {
                array[i] = getGoodsPictures().get(i);
            }
            dest.writeParcelableArray(array, flags);
        }
        else
        {
            // keeps the read order intact; read back as null
            dest.writeParcelableArray(null, flags);
        }
        // Must come after the picture array and before the name, because createFromParcel reads
        // the values in that order.
        dest.writeParcelable(storeGoods,flags);
        dest.writeString(goodsCatname);
    }
}
