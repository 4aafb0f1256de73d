// Stand-in for Play services' status callback binder: the location service sends a status code
// (code 1); 0 completes the task with the given result, any other code with an exception.
package location;

import android.os.Parcel;

import app.ipc.RemoteStub;

import tasks.TaskCompletionSource;

public class StatusCallback extends RemoteStub {
	public static final String DESCRIPTOR = "com.google.android.gms.common.api.internal.IStatusCallback";

	public final Object result;
	public final TaskCompletionSource taskSource;

	public StatusCallback(Object result, TaskCompletionSource taskSource) {
		this(result, taskSource, DESCRIPTOR);
	}

	protected StatusCallback(Object result, TaskCompletionSource taskSource, String descriptor) {
		super(2, descriptor);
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
