/*
 * Holds one channel's id, name and two icon resource ids, and carries them across Android Parcels.
 * writeToParcel writes the fields in the order int, string, int, int, and CREATOR.createFromParcel
 * reads them back in that same order through the setters, so the two methods must be changed
 * together. The CHANNEL_ID_ constants give fixed ids from 0 to 3 that channel_id values can be
 * matched against.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelItem  implements Parcelable
{
    public static final  int CHANNEL_ID_INDEXPAGE = 0;
    public static final  int CHANNEL_ID_CATEGORYPAGE = 1;
    public static final  int CHANNEL_ID_SELLERPAGE = 2;
    public static final  int CHANNEL_ID_USERPAGE = 3;


    private int channel_id;  //频道id
    private String channel_name; //频道名称

    private int unselected_icon_rid; //未选中图标
    private int seleced_icon_rid; //选中图标

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getSeleced_icon_rid() {
        return seleced_icon_rid;
    }

    public int getUnselected_icon_rid() {
        return unselected_icon_rid;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setSeleced_icon_rid(int seleced_icon_rid) {
        this.seleced_icon_rid = seleced_icon_rid;
    }

    public void setUnselected_icon_rid (int unselected_icon_rid) {
        this.unselected_icon_rid = unselected_icon_rid;
    }


    /**
     * Rebuilds an item by reading the four values in exactly the order writeToParcel wrote them.
     * Both icon fields are ints, so swapping those two reads would raise no error and would
     * silently exchange the selected and unselected icons.
     */
    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {

            ChannelItem cItem =new ChannelItem();
            cItem.setChannel_id(source.readInt());
            cItem.setChannel_name(source.readString());
            cItem.setUnselected_icon_rid(source.readInt());
            cItem.setSeleced_icon_rid(source.readInt());
            return cItem;
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first value in the stream, so the read side must also begin with readInt for the id.
        dest.writeInt(channel_id);
        dest.writeString(channel_name);
        dest.writeInt(unselected_icon_rid);
        dest.writeInt(seleced_icon_rid);
    }
}
