// Stand-in for Play services' location client once connected: the service binder it was given,
// the features the service reported, and its listener transports by listener key.
package location;

import android.os.IBinder;

import feature.ApiFeature;

import java.util.HashMap;

public final class LocationClient {
	public final HashMap<Object, Object> listeners = new HashMap<>();
	private final LocationService service;
	private final ApiFeature[] features;

	public LocationClient(IBinder serviceBinder, ApiFeature[] features) {
		this.service = new LocationService(serviceBinder);
		this.features = features;
	}

	public ApiFeature[] getAvailableFeatures() {
		return features;
	}

	public Object getService() {
		return service;
	}
}
