/*
 * Rebuilds Product objects through Product's parcel constructor, so that constructor must read
 * fields in the order writeToParcel wrote them.
 */
package com.dralavo.android.audiomemos.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates products from the parcels {@link Product#writeToParcel} wrote.
 */
class ProductCreator implements Parcelable.Creator<Product> {
    @Override
    public Product createFromParcel(Parcel in) {
        return new Product(in);
    }

    @Override
    public Product[] newArray(int size) {
        return new Product[size];
    }
}
