// Stand-in for Play services' fused location provider result callback: the location service
// sends a status code (code 1); 0 completes the task, any other code fails it. It keeps the
// transport whose registration it reports on.
package location;

import android.os.Parcel;

import app.ipc.RemoteStub;

import tasks.TaskSource;

public final class TaskResultCallback extends RemoteStub {
	public static final String DESCRIPTOR = "com.google.android.gms.location.internal.IFusedLocationProviderCallback";

	public final TaskSource taskSource;
	public final ListenerTransport transport;

	public TaskResultCallback(TaskSource taskSource, ListenerTransport transport) {
		super(2, DESCRIPTOR);
		this.taskSource = taskSource;
		this.transport = transport;
	}

	@Override
	public boolean dispatchTransact(int code, Parcel data, Parcel reply) {
		return dispatchRequest(data, code);
	}

	@Override
	public boolean dispatchRequest(Parcel data, int code) {
		if (code != 1) return false;
		int status = data.readInt();
		if (status == 0) {
			taskSource.setResult(null);
		} else {
			taskSource.setException(new IllegalStateException("Location service status " + status));
		}
		return true;
	}
}
