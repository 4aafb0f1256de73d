/*
 * Sends binder calls for a typed interface. A caller gets a parcel from newRequestParcel, writes
 * its arguments, and hands it to one of the transact methods, which always recycle the request
 * parcel. transactVoid and transactAsync also recycle the reply and surface failures unchecked
 * through rethrow, while transact and transactForReply return the reply. The variant branches are
 * identical, so variant does not change behavior.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface. Requests are written to parcels that carry
 * the interface descriptor and are sent to the remote binder.
 */
public abstract class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int variant;

    public RemoteProxy(IBinder remote, String descriptor, int variant) {
        this.variant = variant;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        // Every variant returns the same remote binder.
        switch (variant) {
            case 0:
                return remote;
            case 1:
                return remote;
            case 2:
                return remote;
            default:
                return remote;
        }
    }

    public void transactVoid(Parcel data, int code) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.remote.transact(code, data, reply, 0);
                // readException rethrows an exception the remote side wrote into the reply, so
                // remote failures surface here.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable th) {
            // RemoteException and other checked exceptions leave this method undeclared by way of
            // rethrow.
            throw rethrow(th);
        }
    }

    public Parcel transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            // The caller owns the returned reply and must recycle it after reading.
            return reply;
        } catch (RuntimeException e) {
            // The reply is recycled only on a runtime exception, such as one raised by
            // readException, before that exception propagates.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public Parcel newRequestParcel() {
        switch (variant) {
            case 1: {
                Parcel _request = Parcel.obtain();
                // The token lets the stub's enforceInterface confirm that the call targets this
                // descriptor.
                _request.writeInterfaceToken(descriptor);
                return _request;
            }
            case 2: {
                Parcel _request = Parcel.obtain();
                _request.writeInterfaceToken(descriptor);
                return _request;
            }
            default: {
                Parcel _request = Parcel.obtain();
                _request.writeInterfaceToken(descriptor);
                return _request;
            }
        }
    }

    public Parcel transactForReply(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Flags are 0 in both branches, so the call waits for the reply just like transactVoid.
     */
    public void transactAsync(Parcel data, int code) {
        try {
            switch (variant) {
                case 2: {
                    Parcel reply = Parcel.obtain();
                    try {
                        this.remote.transact(code, data, reply, 0);
                        reply.readException();
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                    return;
                }
                default: {
                    Parcel reply = Parcel.obtain();
                    try {
                        this.remote.transact(code, data, reply, 0);
                        reply.readException();
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                    return;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
