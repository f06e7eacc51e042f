/*
 * Holds one string and makes it Parcelable. The Parcel constructor reads exactly the one string
 * that writeToParcel writes, so any added field must be written and read in the same order.
 */
package com.belmevel.belmevel.clases;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter row of the expandable list; name is the text shown, such as "Capitulo 12".
 */
public class Product implements Parcelable {
    public String name;

    public Product(String name) {
        this.name = name;
    }

    protected Product(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds objects and arrays from a parcel through this field, which delegates to the
     * protected constructor.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
