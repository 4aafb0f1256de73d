// Stand-in for Play services' LocationRequestUpdateData: the operation (1 adds), the request,
// the listener and callback transports, a pending intent, the result callback and the listener id.
package location;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class UpdateRegistration implements Parcelable {
	public final int operation;
	public final RequestWrapper request;
	public final IBinder listener;
	public final IBinder callback;
	public final PendingIntent pendingIntent;
	public final IBinder resultCallback;
	public final String listenerId;

	public UpdateRegistration(int operation, RequestWrapper request, IBinder listener, IBinder callback,
			PendingIntent pendingIntent, IBinder resultCallback, String listenerId) {
		this.operation = operation;
		this.request = request;
		this.listener = listener;
		this.callback = callback;
		this.pendingIntent = pendingIntent;
		this.resultCallback = resultCallback;
		this.listenerId = listenerId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order, without the safe-parcelable header and field ids
		// that Play services' LocationRequestUpdateData uses, so a reader must take them in
		// exactly this order.
		dest.writeInt(operation);
		ParcelWriter.writeParcelable(dest, request);
		dest.writeStrongBinder(listener);
		dest.writeStrongBinder(callback);
		ParcelWriter.writeParcelable(dest, pendingIntent);
		dest.writeStrongBinder(resultCallback);
		dest.writeString(listenerId);
	}

	public static final Creator<UpdateRegistration> CREATOR = new Creator<UpdateRegistration>() {
		@Override
		public UpdateRegistration createFromParcel(Parcel source) {
			return new UpdateRegistration(source.readInt(), ParcelWriter.readParcelable(source, RequestWrapper.CREATOR),
					source.readStrongBinder(), source.readStrongBinder(), ParcelWriter.readParcelable(source, PendingIntent.CREATOR),
					source.readStrongBinder(), source.readString());
		}

		@Override
		public UpdateRegistration[] newArray(int size) {
			return new UpdateRegistration[size];
		}
	};
}
