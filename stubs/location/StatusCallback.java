// Stand-in for Play services' status callback binder: the location service sends a status code
// (code 1); 0 completes the task with the given result, any other code with an exception.
package location;

import android.os.Parcel;

import app.ipc.RemoteStub;

import tasks.TaskSource;

public final class StatusCallback extends RemoteStub {
	public static final String DESCRIPTOR = "com.google.android.gms.common.api.internal.IStatusCallback";

	public final Object result;
	public final TaskSource taskSource;

	public StatusCallback(Object result, TaskSource taskSource) {
		super(2, DESCRIPTOR);
		this.result = result;
		this.taskSource = taskSource;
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
			taskSource.setResult(result);
		} else {
			taskSource.setException(new IllegalStateException("Location service status " + status));
		}
		return true;
	}
}
