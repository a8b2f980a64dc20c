/*
 * Parcelable wrapper around a single store name so it can travel inside an Intent or Bundle.
 */
package com.daldeto.yixiang.bluetoothprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单所属的店铺
 */
public class PrintStore implements Parcelable {
	private String store_name;

	public String getStore_name() {
		return store_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(store_name);
	}

	public static final Creator<PrintStore> CREATOR = new Creator<PrintStore>() {
		public PrintStore createFromParcel(Parcel source) {
			PrintStore item = new PrintStore();
			// Reads the one string written by writeToParcel; a null name survives the round trip
			// as null.
			item.store_name = source.readString();
			return item;
		}

		public PrintStore[] newArray(int size) {
			return new PrintStore[size];
		}
	};
}
