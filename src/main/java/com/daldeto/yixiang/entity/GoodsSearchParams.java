/*
 * Carries the settings for a goods search (category id, name, keyword, page size, page index and
 * sort) and parcels them as six values in a fixed order that CREATOR reads back identically. The
 * page index is guarded by the object's lock in its getter, its setter and the two step methods,
 * so paging calls made from several threads see each other's updates. The other fields are not
 * synchronized.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsSearchParams  implements Parcelable
{
    private int catid;
    private String goodsname;
    private String keyword;
    private int pagesize;
    private int pageindex;
    private int sort;

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    synchronized public int getPageindex()
    {
        return  pageindex;
    }

    synchronized public void setPageindex(int pageindex) {
        this.pageindex =pageindex;
    }

        /**
         * Has no upper bound, so the index grows by one on every call.
         */
        synchronized public void addPageIndexByOne()
    {
        pageindex++;
    }

    /**
     * Steps back one page but never below 1. From 3 it gives 2, from 1 it stays 1, and a starting
     * value of 0 or below also ends at 1.
     */
    synchronized public  void subPageIndexByOne()
    {
        pageindex--;
        if(pageindex<1)
        {
            pageindex=1;
        }
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Reads the values in the order writeToParcel writes them. catid, pagesize, pageindex and sort
     * are ints and goodsname and keyword are strings, so a read out of order would fill the wrong
     * fields.
     */
    public static final Creator<GoodsSearchParams> CREATOR = new Creator<GoodsSearchParams>() {
        @Override
        public GoodsSearchParams createFromParcel(Parcel source) {

            GoodsSearchParams item =new GoodsSearchParams();
            item.setCatid(source.readInt());
            item.setGoodsname(source.readString());
            item.setKeyword(source.readString());
            item.setPagesize(source.readInt());
            item.setPageindex(source.readInt());
            item.setSort(source.readInt());
            return item;
        }

        @Override
        public GoodsSearchParams[] newArray(int size) {
            return new GoodsSearchParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(catid);
        dest.writeString(goodsname);
        dest.writeString(keyword);
        dest.writeInt(pagesize);
        dest.writeInt(pageindex);
        dest.writeInt(sort);
    }
}
