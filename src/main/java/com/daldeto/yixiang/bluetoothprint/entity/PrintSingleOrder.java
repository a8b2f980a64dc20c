/*
 * Parcelable piece of an order: an amount, a store and a list of PrintGoods. The parcel layout is
 * the store, then the amount, then the goods as a Parcelable array. CREATOR reads the same three
 * values in that order and turns the array back into an ArrayList.
 */
package com.daldeto.yixiang.bluetoothprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 单独订单实体类
 */
public class PrintSingleOrder implements Parcelable {
	private double amount;
	/**
	 * An empty list round-trips as an empty ArrayList, while a null list stays null because
	 * CREATOR only sets it when an array was read.
	 */
	private ArrayList<PrintGoods> goodslist;
	private PrintStore storeModel;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public ArrayList<PrintGoods> getGoodslist() {
		return goodslist;
	}

	public void setGoodslist(ArrayList<PrintGoods> goodslist) {
		this.goodslist = goodslist;
	}

	public PrintStore getStoreModel() {
		return storeModel;
	}

	public void setStoreModel(PrintStore storeModel) {
		this.storeModel = storeModel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(storeModel, flags);
		dest.writeDouble(amount);
		// A null goods list writes a null array, which reads back as null.
		if (getGoodslist() != null) {
			Parcelable[] parcelable_array = new Parcelable[getGoodslist().size()];
			for (int i = 0; i < parcelable_array.length; i++) {
				parcelable_array[i] = getGoodslist().get(i);
			}
			dest.writeParcelableArray(parcelable_array, flags);
		} else {
			dest.writeParcelableArray(null, flags);
		}
	}

	public static final Creator<PrintSingleOrder> CREATOR = new Creator() {
		public PrintSingleOrder createFromParcel(Parcel source) {
			PrintSingleOrder item = new PrintSingleOrder();
			// Reads must follow writeToParcel exactly: store first, then the double, then the
			// goods array. Reading in any other order would misread every value that follows.
			item.setStoreModel(source.readParcelable(PrintStore.class.getClassLoader()));
			item.setAmount(source.readDouble());
			Parcelable[] parcelable_array = source.readParcelableArray(PrintGoods.class.getClassLoader());
			if (parcelable_array != null) {
				ArrayList<PrintGoods> parcelable_list = new ArrayList<PrintGoods>();
				for (int i = 0; i < parcelable_array.length; i++) {
					// Each element is cast back to PrintGoods, so an element of any other type
					// would throw ClassCastException here.
					parcelable_list.add((PrintGoods) parcelable_array[i]);
				}
				item.setGoodslist(parcelable_list);
			}
			return item;
		}
		public PrintSingleOrder[] newArray(int size) {
			return new PrintSingleOrder[size];
		}
	};
}
