/*
 * Checks WaveCycle as the step that sends a location-update registration to a LocationServiceHost
 * through a LocationClient. register wraps a ListenerHolder in a ReceiverHolder and runs the step
 * with a request whose interval is 5000 ms. It then requires the task to finish without an
 * exception. The client's location_updates_with_callback feature version decides the form: version
 * 1 sends ListenerRegistration records keyed by listener, and version 0 sends UpdateRegistration
 * records. Each test's service records every request in received, in order.
 */
package media;

import static org.junit.Assert.*;

import android.location.Location;
import android.location.LocationListener;
import android.os.Parcel;
import com.google.android.gms.location.LocationRequest;
import feature.ApiFeature;
import holder.ListenerHolder;
import java.util.ArrayList;
import java.util.List;
import location.ListenerRegistration;
import location.ListenerTransport;
import location.LocationClient;
import location.LocationServiceHost;
import location.UpdateRegistration;
import monitor.ReceiverHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.TaskCompletionSource;

@RunWith(RobolectricTestRunner.class)
public class WaveCycleLocationTest {
	final LocationServiceHost service = new LocationServiceHost();
	final List<Location> heard = new ArrayList<>();
	/**
	 * Records every delivered location so the transport test can count them.
	 */
	final LocationListener listener = heard::add;

	TaskCompletionSource register(LocationClient client, ListenerHolder holder) throws Exception {
		ReceiverHolder wrapper = new ReceiverHolder(null);
		wrapper.holder = holder;
		TaskCompletionSource task = new TaskCompletionSource();
		new WaveCycle(wrapper, new LocationRequest(100, 5000)).accept(client, task);
		assertTrue(task.isComplete());
		assertNull(task.getException());
		return task;
	}

	@Test
	public void callbackRegistrationOfAKeySeenBeforeReplacesItsTransport() throws Exception {
		LocationClient client = new LocationClient(service,
				new ApiFeature[] {new ApiFeature("other", 5), new ApiFeature("location_updates_with_callback", 1)});
		register(client, new ListenerHolder(listener, "LocationListener"));
		register(client, new ListenerHolder(listener, "LocationListener"));
		// The key is the holder's type string, then '@', then the listener's identity hash, so two
		// holders of the same listener share a key.
		String id = "LocationListener@" + System.identityHashCode(listener);
		ListenerRegistration first = (ListenerRegistration) service.received.get(0);
		ListenerRegistration second = (ListenerRegistration) service.received.get(1);
		assertEquals(id, first.listenerId);
		// The first registration has nothing to replace.
		assertNull(first.previous);
		// The second registration carries the first transport as previous plus a fresh transport,
		// so the service swaps them and keeps one active entry.
		assertSame(first.transport, second.previous);
		assertNotSame(first.transport, second.transport);
		assertSame(second.transport, service.active.get(id));
		assertEquals(1, service.active.size());
		// The 5000 ms interval comes from the request.
		assertEquals(5000, service.requests.get(id).intervalMillis);
	}

	@Test
	public void withoutCallbackSupportTheTransportMovesToTheNewHolder() throws Exception {
		LocationClient client = new LocationClient(service,
				new ApiFeature[] {new ApiFeature("location_updates_with_callback", 0)});
		ListenerHolder first = new ListenerHolder(listener, "LocationListener");
		register(client, first);
		ListenerHolder second = new ListenerHolder(listener, "LocationListener");
		register(client, second);
		UpdateRegistration one = (UpdateRegistration) service.received.get(0);
		UpdateRegistration two = (UpdateRegistration) service.received.get(1);
		assertEquals(1, two.operation);
		assertEquals(Long.MAX_VALUE, two.request.maxUpdateAgeMillis);
		// The existing transport is reused and rebound to the new holder, while the old holder's
		// listener and key are cleared.
		assertSame(one.callback, two.callback);
		ListenerTransport transport = (ListenerTransport) two.callback;
		assertSame(second, transport.holder.holder);
		assertNull(first.listener);
		assertNull(first.key);
		// Locations sent to the transport reach the listener of the current holder.
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(ListenerTransport.DESCRIPTOR);
		data.writeInt(1);
		new Location("gps").writeToParcel(data, 0);
		transport.transact(1, data, null, 0);
		assertEquals(1, heard.size());
	}
}
