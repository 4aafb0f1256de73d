// Stand-in for Play services' fused location provider result callback: the location service
// sends a status code (code 1); 0 completes the task, any other code fails it. It keeps the
// transport whose registration it reports on.
package location;

import tasks.TaskCompletionSource;

public final class TaskResultCallback extends StatusCallback {
	public static final String DESCRIPTOR = "com.google.android.gms.location.internal.IFusedLocationProviderCallback";

	public final ListenerTransport transport;

	public TaskResultCallback(TaskCompletionSource taskSource, ListenerTransport transport) {
		super(null, taskSource, DESCRIPTOR);
		this.transport = transport;
	}
}
