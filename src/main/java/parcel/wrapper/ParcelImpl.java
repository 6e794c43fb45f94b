/*
 * Implements VersionedParcel on top of an Android Parcel by framing each field as an int size, an
 * int id and then the field's data. writeField records where a header starts and writes a zero
 * size. closeField later seeks back and patches in the real size. readField reads header after
 * header, jumping by each size, until it reaches the wanted id. Sub-parcels share the three method
 * and class caches and start at the parcel's current position.
 */
package parcel.wrapper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelImpl extends VersionedParcel {

    /**
     * Maps each written field id to the parcel position of its size slot, for closeField to patch.
     */
    public final SparseIntArray fieldPositions;
    public int currentField;
    /**
     * Parcel position of the next unread field header; it starts at offset.
     */
    public int nextRead;
    /**
     * Id of the most recently read header; -1 before any header has been read.
     */
    public int lastReadField;
    public final Parcel parcel;
    public final int offset;
    public final int end;
    public final String prefix;

    public ParcelImpl(Parcel parcel) {
        // Covers the parcel from its current position to its data size, with fresh empty caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelImpl(Parcel parcel, int offset, int end, String prefix, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.fieldPositions = new SparseIntArray();
        // -1 means no field is open, so closeField does nothing.
        this.currentField = -1;
        this.nextRead = 0;
        this.lastReadField = -1;
        this.parcel = parcel;
        this.offset = offset;
        this.end = end;
        this.nextRead = this.offset;
        this.prefix = prefix;
    }

    @Override
    public VersionedParcel createSubParcel() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        // The sub-parcel ends where the field just found by readField ends; if no header has been
        // read yet, nextRead still equals offset and the whole range up to end is used.
        int subEnd = this.nextRead;
        if (subEnd == this.offset) {
            subEnd = this.end;
        }
        // The prefix grows by two spaces per nesting level.
        return new ParcelImpl(parcel, dataPosition, subEnd, this.prefix + "  ", this.readCache, this.writeCache, this.parcelizerCache);
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        // A null array writes only -1. Parcel.writeByteArray then writes its own length before the
        // bytes, so a 3-byte array is stored as 3, 3 and then the bytes. readByteArray reads the
        // first length to size its buffer before Parcel.readByteArray consumes the second.
        if (bytes != null) {
            this.parcel.writeInt(bytes.length);
            this.parcel.writeByteArray(bytes);
            return;
        }
        this.parcel.writeInt(-1);
    }

    @Override
    public void writeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public void writeString(String value) {
        this.parcel.writeString(value);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public byte[] readByteArray() {
        int length = this.parcel.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // This class's own loader must be able to load the Parcelable's class.
        return this.parcel.readParcelable(getClass().getClassLoader());
    }

    // Skips forward over field headers (size, id) until the requested field is reached.
    @Override
    public boolean readField(int fieldId) {
        int size;
        while (true) {
            int position = this.nextRead;
            if (position >= this.end) {
                // At the end of the range, the answer is true only if the last header read already
                // carries the requested id.
                if (this.lastReadField == fieldId) {
                    return true;
                }
                return false;
            } else if (this.lastReadField == fieldId) {
                return true;
            } else {
                // The ids are compared as decimal strings, not as numbers. The initial "-1" sorts
                // before any non-negative id, so the scan starts. "12" sorts before "3", so after
                // reading field 12 a request for 3 keeps scanning. Once the last id read sorts
                // after the requested one, the scan stops with false.
                if (String.valueOf(this.lastReadField).compareTo(String.valueOf(fieldId)) <= 0) {
                    this.parcel.setDataPosition(this.nextRead);
                    size = this.parcel.readInt();
                    this.lastReadField = this.parcel.readInt();
                    // size counts the 8 header bytes as well as the data, so a field at 100 with
                    // 12 data bytes has size 20 and the next header is at 120; the parcel is left
                    // just past the header, at the field's data.
                    this.nextRead = position + size;
                } else {
                    return false;
                }
            }
        }
    }

    // Writes a placeholder size followed by the field id; closeField fills in the size.
    @Override
    public void writeField(int fieldId) {
        // Closes the previous field first, so its size is patched before the next header begins.
        closeField();
        this.currentField = fieldId;
        this.fieldPositions.put(fieldId, this.parcel.dataPosition());
        // The zero is a placeholder for the size; closeField overwrites it once the field's data
        // has been written.
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public void closeField() {
        int field = this.currentField;
        if (field >= 0) {
            int fieldStart = this.fieldPositions.get(field);
            int dataPosition = this.parcel.dataPosition();
            // Seeks back to the size slot, writes the distance from there to the current end, and
            // restores the position so later writes append after the field.
            this.parcel.setDataPosition(fieldStart);
            this.parcel.writeInt(dataPosition - fieldStart);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public void writeBoolean(boolean value) {
        // Booleans take a full int (1 or 0); readBoolean treats any nonzero int as true.
        this.parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public boolean readBoolean() {
        return (this.parcel.readInt() != 0);
    }
}
