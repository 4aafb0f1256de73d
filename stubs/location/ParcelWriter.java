// Stand-in for Play services' parcel helpers: a parcelable is written as a presence flag (1, or
// 0 for null) followed by its fields; readParcelable reads it back.
package location;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {
	private ParcelWriter() {
	}

	public static void writeParcelable(Parcel data, Parcelable value) {
		if (value == null) {
			data.writeInt(0);
			return;
		}
		data.writeInt(1);
		value.writeToParcel(data, 0);
	}

	public static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
		return data.readInt() == 0 ? null : creator.createFromParcel(data);
	}
}
