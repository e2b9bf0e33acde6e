package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import cards.AnalyticsUtils;

// Immutable Parcelable wrapper around a Bundle with read-only accessors.
public final class BundleParcel extends parcel.ParcelableBase implements Iterable<String> {
    public static final Parcelable.Creator<BundleParcel> CREATOR = new BundleParcelCreator();
    public final Bundle bundle;

    public BundleParcel(Bundle bundle) {
        this.bundle = bundle;
    }

    // Returns an iterator over the bundle keys.
    @Override
    public final Iterator<String> iterator() {
        return new iterators.BundleKeyIterator(this);
    }

    // Returns a defensive copy of the underlying bundle.
    public final Bundle getBundle() {
        return new Bundle(this.bundle);
    }

    // Reads the "value" entry as a Double (0.0 if missing).
    public final Double getDoubleValue() {
        return Double.valueOf(this.bundle.getDouble("value"));
    }

    // Reads the "value" entry as a Long.
    public final Long getLongValue() {
        return Long.valueOf(this.bundle.getLong("value"));
    }

    // Fetches a value by key.
    public final Object getValue(String key) {
        return this.bundle.get(key);
    }

    // Fetches a string by key.
    public final String getString(String key) {
        return this.bundle.getString(key);
    }

    @Override
    public final String toString() {
        return this.bundle.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginObjectHeader = AnalyticsUtils.beginHeader(parcel, 20293);
        AnalyticsUtils.writeBundle(parcel, 2, getBundle(), false);
        AnalyticsUtils.finishHeader(parcel, beginObjectHeader);
    }
}
