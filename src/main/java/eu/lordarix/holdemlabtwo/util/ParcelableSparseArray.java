/*
 * Lets an Android SparseArray of arbitrary objects pass through a Parcel. writeToParcel writes
 * this map's own entries with writeSparseArray, and CREATOR rebuilds one through the private
 * constructor, which reads a plain SparseArray and copies each key and value back in.
 */
package eu.lordarix.holdemlabtwo.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class ParcelableSparseArray extends android.util.SparseArray<Object> implements Parcelable {
    private SparseArray<Object> _sparseArray;

    public ParcelableSparseArray() {}

    private ParcelableSparseArray(Parcel parcel) {
        // _sparseArray is assigned only here, so it stays null for instances made with the public
        // constructor.
        _sparseArray = parcel.readSparseArray(ParcelableSparseArray.class.getClassLoader());
        for (int i = 0; i < _sparseArray.size(); i++) put(_sparseArray.keyAt(i), _sparseArray.valueAt(i));
    }

    /**
     * Values come out in index order, which SparseArray keeps sorted by ascending key.
     */
    public Object[] values(){
        final Object[] values = new Object[size()];

        for (int i = 0; i < size(); i++)
        {
            values[i] = this.valueAt(i);
        }

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSparseArray(this);
    }

    public static final Parcelable.Creator<ParcelableSparseArray> CREATOR = new Parcelable.Creator<ParcelableSparseArray>() {
        @Override
        public ParcelableSparseArray createFromParcel(Parcel parcel) {
            return new ParcelableSparseArray(parcel);
        }

        @Override
        public ParcelableSparseArray[] newArray(int i) {
            return new ParcelableSparseArray[i];
        }
    };

}
