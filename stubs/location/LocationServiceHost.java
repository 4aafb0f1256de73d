// Stand-in for the location service in Google Play services' process: it takes location update
// registrations over its binder (code 88: callback style, code 59: update data), keeps the active
// transport per listener id (a registration naming a previous transport replaces it), and reports
// status 0 to the registration's callback.
package location;

import android.os.IBinder;
import android.os.Parcel;

import app.ipc.RemoteProxy;
import app.ipc.RemoteStub;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServiceHost extends RemoteStub {
	// Every registration as received, in order.
	public final List<Object> received = new ArrayList<>();
	// Active transports by listener id.
	public final Map<String, IBinder> active = new LinkedHashMap<>();
	public final Map<String, LocationRequest> requests = new LinkedHashMap<>();

	public LocationServiceHost() {
		super(0, LocationService.DESCRIPTOR);
	}

	@Override
	public synchronized boolean dispatchTransact(int code, Parcel data, Parcel reply) {
		switch (code) {
			case 88: {
				ListenerRegistration registration = ParcelWriter.readParcelable(data, ListenerRegistration.CREATOR);
				LocationRequest request = ParcelWriter.readParcelable(data, LocationRequest.CREATOR);
				IBinder callback = data.readStrongBinder();
				received.add(registration);
				if (registration.previous != null) {
					active.values().remove(registration.previous);
				}
				active.put(registration.listenerId, registration.transport);
				requests.put(registration.listenerId, request);
				reply.writeNoException();
				sendStatus(callback, StatusCallback.DESCRIPTOR, 0);
				return true;
			}
			case 59: {
				UpdateRegistration update = ParcelWriter.readParcelable(data, UpdateRegistration.CREATOR);
				received.add(update);
				if (update.operation == 1) {
					active.put(update.listenerId, update.callback);
					requests.put(update.listenerId, update.request.request);
				}
				reply.writeNoException();
				sendStatus(update.resultCallback, TaskResultCallback.DESCRIPTOR, 0);
				return true;
			}
			default:
				return false;
		}
	}

	@Override
	public boolean dispatchRequest(Parcel data, int code) {
		return false;
	}

	private static void sendStatus(IBinder callback, String descriptor, int status) {
		if (callback == null) return;
		RemoteProxy proxy = new RemoteProxy(callback, descriptor, 2) {
		};
		Parcel data = proxy.newRequestParcel();
		data.writeInt(status);
		proxy.transactAsync(data, 1);
	}
}
