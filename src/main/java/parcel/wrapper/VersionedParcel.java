/*
 * Declares typed reads and writes over a parcel, plus markers for fields with integer ids.
 * Subclasses implement every operation; only the three lookup maps live here.
 */
package parcel.wrapper;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Tagged fields over a parcel; the caches are shared by a parcel and its sub-parcels
 */
public abstract class VersionedParcel {

    public final ArrayMap<String, Method> readCache;
    public final ArrayMap<String, Method> writeCache;
    public final ArrayMap<String, Class> parcelizerCache;

    /**
     * The maps are kept by reference and not copied, so every parcel built with the same three
     * maps reads and fills the same entries.
     */
    public VersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    /**
     * A subclass that passes its own maps to the sub-parcel's constructor shares its caches with
     * it.
     */
    public abstract VersionedParcel createSubParcel();

    public abstract void writeByteArray(byte[] bytes);

    public abstract void writeInt(int value);

    public abstract void writeString(String value);

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract void writeCharSequence(CharSequence charSequence);

    public abstract void writeBoolean(boolean value);

    public abstract CharSequence readCharSequence();

    public abstract int readInt();

    public abstract String readString();

    public abstract byte[] readByteArray();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract boolean readBoolean();

    public abstract boolean readField(int fieldId);

    public abstract void writeField(int fieldId);

    public abstract void closeField();
}
