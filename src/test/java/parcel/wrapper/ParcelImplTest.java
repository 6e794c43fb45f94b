/*
 * Checks ParcelImpl's field format on a Robolectric Parcel. A writer frames each value as a field
 * with a numeric id. A reader on the same parcel, rewound to 0, finds fields by id in written
 * order. Nested ParcelImpls on one parcel read back through a sub-parcel. The tests pin the byte
 * layout of a field header and how ids compare.
 */
package parcel.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelImplTest {

    /**
     * JUnit 4 creates a new test instance per method, so each test gets its own empty Parcel.
     */
    private final Parcel parcel = Parcel.obtain();

    /**
     * Rewinding to 0 lets a new ParcelImpl read from the start what the writer wrote. Each call
     * gives an independent reader.
     */
    private ParcelImpl reader() {
        parcel.setDataPosition(0);
        return new ParcelImpl(parcel);
    }

    @Test
    public void fieldsAreReadBackByTheirIds() {
        ParcelImpl writer = new ParcelImpl(parcel);
        writer.writeField(1);
        writer.writeInt(42);
        writer.writeField(2);
        writer.writeString("mijnPortaal");
        writer.writeField(3);
        writer.writeBoolean(true);
        writer.writeField(4);
        writer.writeByteArray(new byte[]{1, 2, 3});
        writer.writeField(5);
        // A null array is written as a field and must read back as null, not as an empty array.
        writer.writeByteArray(null);
        writer.writeField(6);
        writer.writeCharSequence("tekst");
        writer.writeField(7);
        writer.writeParcelable(new Intent("bericht"));
        // Only the last field is closed explicitly, so the test relies on each writeField ending
        // the field before it.
        writer.closeField();

        ParcelImpl reader = reader();
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        assertTrue(reader.readField(2));
        assertEquals("mijnPortaal", reader.readString());
        assertTrue(reader.readField(3));
        assertTrue(reader.readBoolean());
        assertTrue(reader.readField(4));
        assertArrayEquals(new byte[]{1, 2, 3}, reader.readByteArray());
        assertTrue(reader.readField(5));
        assertNull(reader.readByteArray());
        assertTrue(reader.readField(6));
        assertEquals("tekst", reader.readCharSequence().toString());
        assertTrue(reader.readField(7));
        // The Intent goes through Parcelable writing and comes back with its action.
        assertEquals("bericht", ((Intent) reader.readParcelable()).getAction());
    }

    @Test
    public void closeFieldWritesTheSizeWithItsHeader() {
        ParcelImpl writer = new ParcelImpl(parcel);
        writer.closeField();
        // Closing when no field is open writes nothing.
        assertEquals(0, parcel.dataSize());
        writer.writeField(3);
        writer.writeInt(5);
        writer.closeField();
        parcel.setDataPosition(0);
        // 12 is 4 bytes of size, 4 of id and 4 of the int, so the size counts its own header.
        assertEquals(12, parcel.readInt());
        // The id follows the size in the header.
        assertEquals(3, parcel.readInt());
    }

    @Test
    public void absentAndPassedIdsReadAsMissing() {
        ParcelImpl writer = new ParcelImpl(parcel);
        writer.writeField(2);
        writer.writeInt(20);
        writer.writeField(9);
        writer.writeInt(90);
        writer.writeField(10);
        writer.writeInt(100);
        writer.closeField();

        ParcelImpl reader = reader();
        // 1 comes before the first written id, 2, so it reads as missing.
        assertFalse(reader.readField(1));
        // Reaching 9 skips past field 2.
        assertTrue(reader.readField(9));
        assertEquals(90, reader.readInt());
        // ids compare as decimal strings: "10" sorts before "9", so once 9 is read 10 is passed
        assertFalse(reader.readField(10));
        // Field 2 was already passed on the way to 9.
        assertFalse(reader.readField(2));
        // A fresh reader starts at 0 again. 4 sorts between 2 and 9 and was never written.
        assertFalse(reader().readField(4));
    }

    @Test
    public void subParcelReadsTheNestedFields() {
        ParcelImpl writer = new ParcelImpl(parcel);
        writer.writeField(1);
        // The inner writer shares the parcel, so its field lands inside outer field 1. It must
        // close before the outer field does.
        ParcelImpl inner = new ParcelImpl(parcel);
        inner.writeField(5);
        inner.writeString("binnen");
        inner.closeField();
        writer.closeField();

        ParcelImpl reader = reader();
        assertTrue(reader.readField(1));
        // The sub-parcel reads the nested fields inside the field just found.
        VersionedParcel sub = reader.createSubParcel();
        assertTrue(sub.readField(5));
        assertEquals("binnen", sub.readString());
    }
}
