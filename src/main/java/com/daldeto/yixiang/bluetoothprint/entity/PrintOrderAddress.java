/*
 * Parcelable holder for an order's delivery area, phone number and contact name, read only through
 * getters.
 */
package com.daldeto.yixiang.bluetoothprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单的收货地址、电话和联系人
 */
public class PrintOrderAddress implements Parcelable {
	private String area_info;
	private String mobile;
	private String contacts;

	public String getArea_info() {
		return area_info;
	}

	public String getMobile() {
		return mobile;
	}

	public String getContacts() {
		return contacts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All three values are strings, so changing the order here would not fail at read time but
		// would silently swap values; createFromParcel reads area, phone and contact in this same
		// order.
		dest.writeString(area_info);
		dest.writeString(mobile);
		dest.writeString(contacts);
	}

	public static final Creator<PrintOrderAddress> CREATOR = new Creator<PrintOrderAddress>() {
		public PrintOrderAddress createFromParcel(Parcel source) {
			PrintOrderAddress item = new PrintOrderAddress();
			item.area_info = source.readString();
			item.mobile = source.readString();
			item.contacts = source.readString();
			return item;
		}

		public PrintOrderAddress[] newArray(int size) {
			return new PrintOrderAddress[size];
		}
	};
}
