// Stand-in for Play services' location manager service proxy: the client side of the location
// service's binder (LocationServiceHost plays the service).
package location;

import android.os.IBinder;

import app.ipc.RemoteProxy;

public final class LocationService extends RemoteProxy {
	public static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

	public LocationService(IBinder remote) {
		super(remote, DESCRIPTOR, 0);
	}
}
