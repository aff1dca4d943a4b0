/*
 * Checks that the Parcelable structures carried over the binders come back equal after a write and
 * a read. roundTrip() writes a value, rewinds the parcel and reads it through the type's CREATOR.
 * Other checks build parcels by hand to cover a DataSetIdent whose length does not match its
 * bytes, and a container read into an existing instance.
 */
package com.intel.context.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import com.intel.context.service.CFSubscriptionState.CFActionCode;
import com.intel.context.service.CFSubscriptionState.CFActionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The structures the binders carry, written and read back in the order each side expects.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    @Test
    public void structuresSurviveAParcel() {
        // 16 identifier bytes, compared by content after the round trip.
        DataSetIdent dataSet = new DataSetIdent(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        // The received time is null, so this also checks that a null DateTime survives and reads
        // back as null.
        Item item = roundTrip(new Item(dataSet, new LocationCoordinate(false, 41.4, 2.17, 12.0),
                new DateTime(false, 1000L, 60), new DateTime(false, 900L, 0), null, "{\"a\":1}"), Item.CREATOR);
        assertArrayEquals(dataSet.getValue(), item.getDataSet().getValue());
        // LocationCoordinate is compared with equals, so all four constructor values must survive.
        assertEquals(new LocationCoordinate(false, 41.4, 2.17, 12.0), item.getReferenceLocation());
        assertEquals(1000L, item.getReferenceTime().getGmtTime());
        assertEquals(60, item.getReferenceTime().getOffset());
        assertEquals(900L, item.getCreatedTime().getGmtTime());
        assertNull(item.getReceivedTime());
        assertEquals("{\"a\":1}", item.getValue());

        SubscriptionTuplet tuplet = roundTrip(new SubscriptionTuplet("urn:x:a", true, "{}"), SubscriptionTuplet.CREATOR);
        assertEquals("urn:x:a", tuplet.getIdentifier());
        assertTrue(tuplet.isIncludeAllData());
        assertEquals("{}", tuplet.getOptions());

        // The assertions map the arguments: d is the description, true is multi-valued, 5 ns is
        // the time window, 7 is the radius, 9 is the maximum item count and the final true is
        // encrypted; the values "s" and 8 are not checked.
        IdentifierInfo info = roundTrip(new IdentifierInfo("urn:x:a", "d", "s", true, new Duration(5), 7, 8, 9, true),
                IdentifierInfo.CREATOR);
        assertEquals("d", info.getDescription());
        assertTrue(info.isMultiValued());
        assertEquals(5, info.getTimeProjectionWindow().getNanoseconds());
        assertEquals(7, info.getLocationProjectionRadius());
        assertEquals(9, info.getMaxItemCount());
        assertTrue(info.isEncrypted());

        CFSubscriptionState state = roundTrip(new CFSubscriptionState(CFActionCode.ACODE_REMOVE_ITEM_OBSERVER,
                CFActionStatus.ASTATUS_SOURCE_NOT_ACTIVATED, "m"), CFSubscriptionState.CREATOR);
        assertEquals(CFActionCode.ACODE_REMOVE_ITEM_OBSERVER, state.getActionCode());
        assertEquals(CFActionStatus.ASTATUS_SOURCE_NOT_ACTIVATED, state.getActionStatus());
        assertEquals("m", state.message);

        // a DataSetIdent whose length does not match its bytes is refused
        Parcel parcel = Parcel.obtain();
        // A declared length of 3 followed by a 2-byte array; the creator must throw rather than
        // accept the mismatch.
        parcel.writeInt(3);
        parcel.writeByteArray(new byte[] {1, 2});
        parcel.setDataPosition(0);
        try {
            DataSetIdent.CREATOR.createFromParcel(parcel);
            fail("bad length accepted");
        } catch (RuntimeException expected) {
        } finally {
            // Recycled in finally, so the parcel is returned whether or not the read threw.
            parcel.recycle();
        }
    }

    @Test
    public void errorsCrossAParcelInTheirContainer() {
        CFExceptionContainer container = new CFExceptionContainer();
        container.setE(new CFException("Problem communicating with CAC", CFException.Source.CFERROR_SRC_FRAMEWORK,
                CFException.ErrorCode.CFERROR_FATAL_ERROR));
        // The exception's message travels inside the container and comes out as read.getE().
        CFExceptionContainer read = roundTrip(container, CFExceptionContainer.CREATOR);
        assertFalse(read.isEmpty());
        assertEquals("Problem communicating with CAC", read.getE().getMessage());

        // an unset container arrives empty, and reading it clears what the receiver held
        Parcel parcel = Parcel.obtain();
        // A container that was never set is written here.
        new CFExceptionContainer().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading into read, which held an error, replaces that error rather than keeping it, so
        // read ends up empty.
        read.readFromParcel(parcel);
        parcel.recycle();
        assertTrue(read.isEmpty());
    }

    /**
     * Writes and reads one value through a fresh parcel and recycles it even when writing or
     * reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Without rewinding, the read would start at the end of the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
