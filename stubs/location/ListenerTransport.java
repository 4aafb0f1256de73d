// Stand-in for Play services' location listener transport: the binder the location service
// delivers locations to (code 1, a Location); each goes to the listener of the current holder.
package location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Parcel;

import app.ipc.RemoteStub;

import holder.ListenerHolder;

import monitor.ReceiverHolder;

public final class ListenerTransport extends RemoteStub {
	public static final String DESCRIPTOR = "com.google.android.gms.location.ILocationListener";

	public final ReceiverHolder holder;

	public ListenerTransport(ReceiverHolder holder) {
		super(2, DESCRIPTOR);
		this.holder = holder;
	}

	@Override
	public boolean dispatchTransact(int code, Parcel data, Parcel reply) {
		return dispatchRequest(data, code);
	}

	@Override
	public boolean dispatchRequest(Parcel data, int code) {
		if (code != 1) return false;
		Location location = ParcelWriter.readParcelable(data, Location.CREATOR);
		Object listener;
		synchronized (holder) {
			listener = holder.getListenerHolder().listener;
		}
		if (listener instanceof LocationListener && location != null) {
			((LocationListener) listener).onLocationChanged(location);
		}
		return true;
	}
}
