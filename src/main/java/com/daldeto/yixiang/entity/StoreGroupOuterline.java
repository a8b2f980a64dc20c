/*
 * Parcelable record of one edge of a store group's outline: a start point and an end point, each
 * as longitude and latitude strings, plus the store and group ids it belongs to. Fields are set
 * through setters, and createFromParcel reuses those same setters to restore them.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 菜场轮廓的一条边，坐标以字符串保存，字段名与服务器的Json一致
 */
public class StoreGroupOuterline implements Parcelable
{
    /**
     * Has a setter but no getter, so the id is carried through parcels but cannot be read by other
     * classes.
     */
    private int id;
    /**
     * Coordinates stay strings, so callers must parse them before any geometric use.
     */
    private String startlng;
    private String startlat;
    private String endlng;
    private String endlat;
    private int storeid;
    private int groupid;

    public void setId(int id) {
        this.id = id;
    }

    public String getStartlng() {
        return startlng;
    }

    public void setStartlng(String startlng) {
        this.startlng = startlng;
    }

    public String getStartlat() {
        return startlat;
    }

    public void setStartlat(String startlat) {
        this.startlat = startlat;
    }

    public String getEndlng() {
        return endlng;
    }

    public void setEndlng(String endlng) {
        this.endlng = endlng;
    }

    public String getEndlat() {
        return endlat;
    }

    public void setEndlat(String endlat) {
        this.endlat = endlat;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public static final Creator<StoreGroupOuterline> CREATOR = new Creator<StoreGroupOuterline>() {
        @Override
        public StoreGroupOuterline createFromParcel(Parcel source) {
            StoreGroupOuterline item = new StoreGroupOuterline();
            // Setters are applied in the order writeToParcel writes: id, the four coordinate
            // strings, then storeid and groupid.
            item.setId(source.readInt());
            item.setStartlng(source.readString());
            item.setStartlat(source.readString());
            item.setEndlng(source.readString());
            item.setEndlat(source.readString());
            item.setStoreid(source.readInt());
            item.setGroupid(source.readInt());
            return item;
        }

        @Override
        public StoreGroupOuterline[] newArray(int size) {
            return new StoreGroupOuterline[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven values go out as int, four strings, int, int; a new field has to be added at the
        // same point on both sides.
        dest.writeInt(id);
        dest.writeString(startlng);
        dest.writeString(startlat);
        dest.writeString(endlng);
        dest.writeString(endlat);
        dest.writeInt(storeid);
        dest.writeInt(groupid);
    }
}
