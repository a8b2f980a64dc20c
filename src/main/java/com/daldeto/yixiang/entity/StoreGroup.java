/*
 * Describes a store group by its id, name, logo, a ptlist of StoreGroupOuterline items and two
 * Double lists named polygonLngList and polygonLatList, and parcels them. writeToParcel writes id,
 * name and logo, then ptlist, polygonLngList and polygonLatList with writeList, and
 * createFromParcel reads them in the same order with readArrayList. toString prints the name, id,
 * logo and ptlist but leaves out the two Double lists.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StoreGroup  implements Parcelable
{
    private  int  id = 0;
    private String group_name;
    private String logo;
    private ArrayList<Double> polygonLngList;
    private ArrayList<Double> polygonLatList;

    private ArrayList<StoreGroupOuterline> ptlist;

    public void setPtlist(ArrayList<StoreGroupOuterline> ptlist) {
        this.ptlist = ptlist;
    }

    public   ArrayList<StoreGroupOuterline> getPtlist() {
        return  ptlist;
    }

    public ArrayList<Double> getPolygonLatList() {
        return polygonLatList;
    }

    public void setPolygonLatList(ArrayList<Double> polygonLatList) {
        this.polygonLatList = polygonLatList;
    }

    public ArrayList<Double> getPolygonLngList() {
        return polygonLngList;
    }

    public void setPolygonLngList(ArrayList<Double> polygonLngList) {
        this.polygonLngList = polygonLngList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroup_name() {
        return  group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getLogo() {
        return  logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public static final Creator<StoreGroup> CREATOR = new Creator<StoreGroup>() {
        @Override
        public StoreGroup createFromParcel(Parcel source) {

            StoreGroup item =new StoreGroup();
            item.setId(source.readInt());
            item.setGroup_name(source.readString());
            item.setLogo(source.readString());

            // readArrayList uses the given loader to rebuild each element, so ptlist needs
            // StoreGroupOuterline's loader. A list written as null comes back as null.
            item.setPtlist(source.readArrayList(StoreGroupOuterline.class.getClassLoader()));
            // The lng list is read before the lat list, matching writeToParcel. Both hold Doubles,
            // so swapping the two reads would raise no error and would silently exchange the
            // lists.
            item.setPolygonLngList(source.readArrayList(Double.class.getClassLoader()));
            item.setPolygonLatList(source.readArrayList(Double.class.getClassLoader()));
            return  item;
        }

        @Override
        public StoreGroup[] newArray(int size) {
            return new StoreGroup[size];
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
        dest.writeString(group_name);
        dest.writeString(logo);
        // Each element goes through Parcel.writeValue, so ptlist items must be of a type Parcel
        // can write; an unsupported type throws when the object is written.
        dest.writeList(ptlist);
        dest.writeList(polygonLngList);
        dest.writeList(polygonLatList);
    }

    @Override
    public String toString() {
        return "StoreGroup{" +
                "group_name='" + group_name + '\'' +
                ", id=" + id +
                ", logo='" + logo + '\'' +
                ", ptlist=" + ptlist +
                '}';
    }
}
