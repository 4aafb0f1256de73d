// Stand-in for Play services' location receiver registration (callback style): its type, the
// transport it replaces (previous), the transport, a pending intent and the listener id.
package location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ListenerRegistration implements Parcelable {
	public final int type;
	public final IBinder previous;
	public final IBinder transport;
	public final PendingIntent pendingIntent;
	public final String listenerId;

	public ListenerRegistration(int type, IBinder previous, IBinder transport, PendingIntent pendingIntent, String listenerId) {
		this.type = type;
		this.previous = previous;
		this.transport = transport;
		this.pendingIntent = pendingIntent;
		this.listenerId = listenerId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeStrongBinder(previous);
		dest.writeStrongBinder(transport);
		ParcelWriter.writeParcelable(dest, pendingIntent);
		dest.writeString(listenerId);
	}

	public static final Creator<ListenerRegistration> CREATOR = new Creator<ListenerRegistration>() {
		@Override
		public ListenerRegistration createFromParcel(Parcel source) {
			return new ListenerRegistration(source.readInt(), source.readStrongBinder(), source.readStrongBinder(),
					ParcelWriter.readParcelable(source, PendingIntent.CREATOR), source.readString());
		}

		@Override
		public ListenerRegistration[] newArray(int size) {
			return new ListenerRegistration[size];
		}
	};
}
