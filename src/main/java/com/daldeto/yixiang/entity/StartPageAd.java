/*
 * Describes one start-page ad: how long it stays, whether it is on, plus its adurl, link, id and
 * title, and parcels these values. writeToParcel and createFromParcel both use the order adstate,
 * duration, adurl, link, aid, title, so the two lists must stay in step. The duration starts at
 * DEFAULT_AD_DURATION on a new instance.
 */
package com.daldeto.yixiang.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class StartPageAd implements Parcelable
{
    /**
     * 5000 ms, that is 5 seconds. The duration field starts with this value, so an ad built with
     * new StartPageAd() lasts 5 seconds until setDuration changes it.
     */
    public  static  final  int  DEFAULT_AD_DURATION = 5000;
    public  static  final  int  MAX_WIDTH = 640;
    public  static  final  int  MAX_HEIGHT = 960;

    //广告停留时间 单位：毫秒
    private int duration = DEFAULT_AD_DURATION;
    //0表示停用 1表示启用
    private int adstate;

    //广告链接地址
    private String link;
    private int aid;
    private String adurl;
    private String title;


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAdstate() {
        return adstate;
    }

    public void setAdstate(int adstate) {
        this.adstate = adstate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public static final Creator<StartPageAd> CREATOR = new Creator<StartPageAd>() {
        @Override
        public StartPageAd createFromParcel(Parcel source) {

            StartPageAd item =new StartPageAd();
            item.setAdstate(source.readInt());
            // The parceled value replaces the 5000 ms default, so a sender's duration of 0 comes
            // back as 0, not as the default.
            item.setDuration(source.readInt());
            item.setAdurl(source.readString());
            item.setLink(source.readString());
            item.setAid(source.readInt());
            item.setTitle(source.readString());
            return item;
        }

        @Override
        public StartPageAd[] newArray(int size) {
            return new StartPageAd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // adstate goes first and duration second, matching the first two reads in CREATOR.
        dest.writeInt(adstate);
        dest.writeInt(duration);
        dest.writeString(adurl);
        dest.writeString(link);
        dest.writeInt(aid);
        dest.writeString(title);

    }
}
