/*
 * Parcelable holder for one ordered product line with its title, quantity and unit price, read
 * only through getters.
 */
package com.daldeto.yixiang.bluetoothprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单中的一种商品：品名、数量和单价
 */
public class PrintGoods implements Parcelable {
	private String title;
	private int quantity;
	private double sell_price;

	public String getTitle() {
		return title;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getSell_price() {
		return sell_price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as string, int, double; createFromParcel below must read them in
		// exactly this order or the values shift.
		dest.writeString(title);
		dest.writeInt(quantity);
		dest.writeDouble(sell_price);
	}

	public static final Creator<PrintGoods> CREATOR = new Creator<PrintGoods>() {
		public PrintGoods createFromParcel(Parcel source) {
			PrintGoods item = new PrintGoods();
			item.title = source.readString();
			item.quantity = source.readInt();
			item.sell_price = source.readDouble();
			return item;
		}

		public PrintGoods[] newArray(int size) {
			return new PrintGoods[size];
		}
	};
}
