/*
 * Rebuilds a ParcelableText from a SafeParcel parcel: the object header yields the end position,
 * then each field header is read until that end, with field 1 kept as its string and any other
 * field skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a ParcelableText: field 1 is its string, other fields are skipped. */
public final class ParcelableCreator implements Parcelable.Creator<ParcelableText> {
    @Override
    public ParcelableText createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String value = null;
        // A repeated field 1 overwrites the earlier value; with no field 1 the text gets null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 1) {
                value = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableText(value);
    }

    @Override
    public ParcelableText[] newArray(int size) {
        return new ParcelableText[size];
    }
}
