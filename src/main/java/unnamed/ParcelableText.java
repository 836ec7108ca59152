package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

@ParcelMarker
@ParcelSchema.Definition
public final class ParcelableText extends ParcelBase {

    public static final Parcelable.Creator<ParcelableText> CREATOR = new ParcelableCreator();
    public final String value;

    public ParcelableText(String value) {
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field 1 must match the id CREATOR reads; finish must receive the position begin
        // returned.
        int headerStart = ParcelWriter.begin(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.value);
        ParcelWriter.finish(parcel, headerStart);
    }
}
