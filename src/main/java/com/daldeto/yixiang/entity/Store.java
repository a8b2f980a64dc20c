/*
 * Describes a store by its name, logo, search tags, its own id, cat_id and groupid, address, a
 * count and a list of HotGoodsInStoreListItem, and parcels them. writeToParcel writes the eight
 * plain fields first and then the goods list as a Parcelable array, and createFromParcel reads the
 * same sequence back through the setters. On a new instance the strings start as null and the ints
 * as 0. A null goods list is written as a null array and is still null after reading.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Store  implements Parcelable
{
    private String   store_name         = null;
    private String   logo               = null;
    private String   search_tags        = null;
    private int     id                  = 0;
    private int     cat_id              = 0;
    private int     groupid             = 0;
    private String  address             = null;
    private int     nums                = 0;
    /**
     * Has no initializer, so it starts null; both parceling methods check for that null.
     */
    private ArrayList<HotGoodsInStoreListItem> storegoods;

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSearch_tags() {
        return search_tags;
    }

    public void setSearch_tags(String search_tags) {
        this.search_tags = search_tags;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public ArrayList<HotGoodsInStoreListItem> getStoregoods() {
        return storegoods;
    }

    public void setStoregoods(ArrayList<HotGoodsInStoreListItem> storegoods) {
        this.storegoods = storegoods;
    }


    public static final Creator<Store> CREATOR = new Creator<Store>()
    {
        @Override
        public Store createFromParcel(Parcel source)
        {
            Store item =new Store();
            // The reads mirror writeToParcel exactly: id, store_name, search_tags, logo, cat_id,
            // groupid, address, nums, then the goods array. logo comes after search_tags in the
            // stream even though the fields are declared the other way round, so field order is no
            // guide to stream order.
            item.setId(source.readInt());
            item.setStore_name(source.readString());
            item.setSearch_tags(source.readString());
            item.setLogo(source.readString());
            item.setCat_id(source.readInt());
            item.setGroupid(source.readInt());
            item.setAddress(source.readString());
            item.setNums(source.readInt());

            // The item class's loader is passed so each array element can be recreated as a
            // HotGoodsInStoreListItem.
            Parcelable[] parcelables =source.readParcelableArray(HotGoodsInStoreListItem.class.getClassLoader());
            // A null array means the writer had no list, so storegoods stays null instead of
            // becoming an empty list.
            if(parcelables!=null)
            {
                ArrayList<HotGoodsInStoreListItem> hotGoodsList = new ArrayList<HotGoodsInStoreListItem>();
                for (int i = 0; i < parcelables.length; i++)
                {
                    // The writer fills the array only from storegoods, so each element can be cast
                    // back to the item type.
                    hotGoodsList.add((HotGoodsInStoreListItem)parcelables[i]);
                }
                item.setStoregoods(hotGoodsList);
            }

            return item;
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(store_name);
        dest.writeString(search_tags);
        dest.writeString(logo);
        dest.writeInt(cat_id);
        dest.writeInt(groupid);
        dest.writeString(address);
        dest.writeInt(nums);

        if(getStoregoods()!=null)
        {
            // writeParcelableArray takes an array, so the list is copied into one of equal size; a
            // list of 2 items gives a 2-slot array filled by index.
            Parcelable[] parcelables = new Parcelable[getStoregoods().size()];
            for (int i = 0; i < parcelables.length; i++)
            {
                parcelables[i] = getStoregoods().get(i);
            }
            // The goods array is the last value in the stream, so any field appended later must be
            // read after this array as well.
            dest.writeParcelableArray(parcelables, flags);
        }
        else
        {
            // keeps the read order intact; read back as null
            dest.writeParcelableArray(null, flags);
        }
    }
}
