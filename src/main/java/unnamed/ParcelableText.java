/*
 * Parcelable wrapper around one string, written in SafeParcelable format and read back through the
 * ParcelableCreator named in the annotation.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "ParcelableCreator")
public final class ParcelableText extends AbstractSafeParcelable {

    public static final Parcelable.Creator<ParcelableText> CREATOR = new ParcelableCreator();
    public final String value;

    public ParcelableText(String value) {
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header reserved here is completed by finishObjectHeader, so every field write must
        // sit between the two calls.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Field id 1 must match what the creator reads; false means a null value is skipped rather
        // than written.
        SafeParcelWriter.writeString(parcel, 1, this.value, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
