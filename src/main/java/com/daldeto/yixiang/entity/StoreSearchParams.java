/*
 * Carries a store search's keyword, page size and page index, and parcels them in that order;
 * CREATOR reads them back the same way. Access to the page index is synchronized on the object, so
 * paging steps made from different threads do not interleave. The keyword and page size are not
 * synchronized.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreSearchParams  implements Parcelable
{
    private String keyword;
    private int pagesize;
    private int pageindex;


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
     * No upper limit; each call adds one.
     */
    synchronized public void addPageIndexByOne()
    {
        pageindex++;
    }

    /**
     * Never drops below 1: from 2 it becomes 1, from 1 it stays 1, and from 0 or below it also
     * ends at 1.
     */
    synchronized public  void subPageIndexByOne()
    {
        pageindex--;
        if(pageindex<1)
        {
            pageindex=1;
        }
    }

    public static final Creator<StoreSearchParams> CREATOR = new Creator<StoreSearchParams>() {
        @Override
        public StoreSearchParams createFromParcel(Parcel source) {

            StoreSearchParams item =new StoreSearchParams();
            item.setKeyword(source.readString());
            item.setPagesize(source.readInt());
            item.setPageindex(source.readInt());
            return item;
        }

        @Override
        public StoreSearchParams[] newArray(int size) {
            return new StoreSearchParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(keyword);
        dest.writeInt(pagesize);
        dest.writeInt(pageindex);
    }
}
