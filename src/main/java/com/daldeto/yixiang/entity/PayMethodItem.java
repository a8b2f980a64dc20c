/*
 * Plain holder for one payment option's name, description and icon resource id, with a getter and
 * setter for each field. It does not implement Parcelable, unlike the other entities, so it cannot
 * be put in a Parcel as one.
 */
package com.daldeto.yixiang.entity;

public class PayMethodItem
{
    private String payMethodName;
    private String payMethodDesc;
    /**
     * An int resource id that stays 0 until the setter is called.
     */
    private int payMethodIconResouce;

    public String getPayMethodDesc() {
        return payMethodDesc;
    }

    public void setPayMethodDesc(String payMethodDesc) {
        this.payMethodDesc = payMethodDesc;
    }

    public int getPayMethodIconResouce() {
        return payMethodIconResouce;
    }

    public void setPayMethodIconResouce(int payMethodIconResouce) {
        this.payMethodIconResouce = payMethodIconResouce;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }
}
