/*
 * Parcelable holder for one printable order: a PrintOrdersInfo header plus a list of
 * PrintSingleOrder parts. writeToParcel stores the header and then the list as a Parcelable array.
 * CREATOR reads them back in that same order and rebuilds an ArrayList from the array. Because a
 * parcel carries no field names, the two sides must be changed together.
 */
package com.daldeto.yixiang.bluetoothprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 订单实体类
 */
public class PrintOrders implements Parcelable {
    /**
     * Written first to the parcel; it may be null, since writeParcelable accepts a null value and
     * readParcelable returns it as null.
     */
    private PrintOrdersInfo model;
    /**
     * After a round trip a null list stays null, while an empty list comes back as a new empty
     * ArrayList.
     */
    private ArrayList<PrintSingleOrder> orderlist;

    public PrintOrdersInfo getModel() {
        return model;
    }

    public void setModel(PrintOrdersInfo model) {
        this.model = model;
    }

    public ArrayList<PrintSingleOrder> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(ArrayList<PrintSingleOrder> orderlist) {
        this.orderlist = orderlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(model, flags);
        if (getOrderlist() != null) {
            // The list is copied into a Parcelable array because writeParcelableArray takes an
            // array. When the list is null, a null array is written, which reads back as null.
            Parcelable[] parcelable_array = new Parcelable[getOrderlist().size()];
            for (int i = 0; i < parcelable_array.length; i++) {
                parcelable_array[i] = getOrderlist().get(i);
            }
            dest.writeParcelableArray(parcelable_array, flags);
        } else {
            dest.writeParcelableArray(null, flags);
        }
    }

    public static final Creator<PrintOrders> CREATOR = new Creator() {
        public PrintOrders createFromParcel(Parcel source) {
            PrintOrders item = new PrintOrders();
            // Passing the class loader of the expected type lets the parcel find the concrete
            // class it recorded when writing.
            item.setModel(source.readParcelable(PrintOrdersInfo.class.getClassLoader()));
            Parcelable[] parcelable_array = source.readParcelableArray(PrintSingleOrder.class.getClassLoader());
            if (parcelable_array != null) {
                ArrayList<PrintSingleOrder> parcelable_list = new ArrayList<>();
                for (int i = 0; i < parcelable_array.length; i++) {
                    // Each element is cast back to PrintSingleOrder, so an element of any other
                    // type would throw ClassCastException here.
                    parcelable_list.add((PrintSingleOrder) parcelable_array[i]);
                }
                item.setOrderlist(parcelable_list);
            }
            return item;
        }

        public PrintOrders[] newArray(int size) {
            return new PrintOrders[size];
        }
    };
}
