/*
 * Parcelable header for an order: a serial number, a time string, three amounts, an index and a
 * PrintOrderAddress. writeToParcel writes these fields in one fixed sequence, and CREATOR reads
 * them back in the identical sequence through the setters. Values are matched by position alone,
 * so any field that is added or moved must change in both places together.
 */
package com.daldeto.yixiang.bluetoothprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单详情类
 */
public class PrintOrdersInfo implements Parcelable {
	private String serialnumber;
	private String addtime;
	private double amount;
	private double courice;
	private double amountsum;
	private int orderIndex;
	private PrintOrderAddress addrs;

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getCourice() {
		return courice;
	}

	public void setCourice(double courice) {
		this.courice = courice;
	}

	public double getAmountsum() {
		return amountsum;
	}

	public void setAmountsum(double amountsum) {
		this.amountsum = amountsum;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public PrintOrderAddress getAddrs() {
		return addrs;
	}

	public void setAddrs(PrintOrderAddress addrs) {
		this.addrs = addrs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// If the writes of amount and courice were swapped while the reads stayed as they are, an
		// order with amount 20.0 and courice 5.0 would read back as amount 5.0 and courice 20.0,
		// with no error raised.
		dest.writeString(serialnumber);
		dest.writeString(addtime);
		dest.writeDouble(amount);
		dest.writeDouble(courice);
		dest.writeDouble(amountsum);
		dest.writeInt(orderIndex);
		dest.writeParcelable(addrs, flags);
	}

	public static final Creator<PrintOrdersInfo> CREATOR = new Creator() {
		public PrintOrdersInfo createFromParcel(Parcel source) {
			PrintOrdersInfo item = new PrintOrdersInfo();
			item.setSerialnumber(source.readString());
			item.setAddtime(source.readString());
			item.setAmount(source.readDouble());
			item.setCourice(source.readDouble());
			item.setAmountsum(source.readDouble());
			item.setOrderIndex(source.readInt());
			// The address is read last, matching its place in writeToParcel, and a null address
			// that was written comes back as null.
			item.setAddrs(source.readParcelable(PrintOrderAddress.class.getClassLoader()));
			return item;
		}

		public PrintOrdersInfo[] newArray(int size) {
			return new PrintOrdersInfo[size];
		}
	};
}
