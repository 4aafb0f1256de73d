// Stand-in for Play services' LocationRequestInternal: the request, the client identities it is
// made for, four flags and the longest accepted age of a cached location.
package location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class RequestWrapper implements Parcelable {
	public final LocationRequest request;
	public final List<String> clients;
	public final boolean hideFromAppOps;
	public final boolean forceCoarseLocation;
	public final boolean exemptFromBackgroundThrottle;
	public final boolean bypass;
	public final long maxUpdateAgeMillis;

	public RequestWrapper(LocationRequest request, List<String> clients, boolean hideFromAppOps,
			boolean forceCoarseLocation, boolean exemptFromBackgroundThrottle, boolean bypass,
			long maxUpdateAgeMillis) {
		this.request = request;
		this.clients = clients;
		this.hideFromAppOps = hideFromAppOps;
		this.forceCoarseLocation = forceCoarseLocation;
		this.exemptFromBackgroundThrottle = exemptFromBackgroundThrottle;
		this.bypass = bypass;
		this.maxUpdateAgeMillis = maxUpdateAgeMillis;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in a fixed order, with no safe-parcelable header or field ids as Play
		// services' LocationRequestInternal writes, so a reader must take them in exactly this
		// order.
		ParcelWriter.writeParcelable(dest, request);
		dest.writeStringList(clients);
		dest.writeBooleanArray(new boolean[] {hideFromAppOps, forceCoarseLocation, exemptFromBackgroundThrottle, bypass});
		dest.writeLong(maxUpdateAgeMillis);
	}

	public static final Creator<RequestWrapper> CREATOR = new Creator<RequestWrapper>() {
		@Override
		public RequestWrapper createFromParcel(Parcel source) {
			LocationRequest request = ParcelWriter.readParcelable(source, LocationRequest.CREATOR);
			List<String> clients = source.createStringArrayList();
			boolean[] flags = source.createBooleanArray();
			return new RequestWrapper(request, clients, flags[0], flags[1], flags[2], flags[3], source.readLong());
		}

		@Override
		public RequestWrapper[] newArray(int size) {
			return new RequestWrapper[size];
		}
	};
}
