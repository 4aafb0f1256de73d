// Stand-in for Play services' LocationRequest: the priority and interval of the wanted updates,
// sent to the location service in a parcel.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationRequest implements Parcelable {
	public final int priority;
	public final long intervalMillis;

	public LocationRequest(int priority, long intervalMillis) {
		this.priority = priority;
		this.intervalMillis = intervalMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(priority);
		dest.writeLong(intervalMillis);
	}

	public static final Creator<LocationRequest> CREATOR = new Creator<LocationRequest>() {
		@Override
		public LocationRequest createFromParcel(Parcel source) {
			return new LocationRequest(source.readInt(), source.readLong());
		}

		@Override
		public LocationRequest[] newArray(int size) {
			return new LocationRequest[size];
		}
	};
}
