/*
 * Subclasses supply dispatchTransact and dispatchRequest, and variant picks which of them, or
 * handleTransactDefault, receives a checked call. handleTransactDefault declines every code unless
 * overridden.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a binder interface. Incoming calls are checked against the
 * interface descriptor and handed to the dispatch method of the variant.
 */
public abstract class RemoteStub extends Binder implements IInterface {
  public final int variant;

  public RemoteStub(int id, String descriptor) {
    super();
    this.variant = id;
    // Attaching the interface lets same-process callers get this object back from
    // queryLocalInterface instead of going through transact.
    this.attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    switch (this.variant) {
      case 0:
        return this;
      case 1:
        return this;
      case 2:
        return this;
      default:
        return this;
    }
  }

  public boolean handleTransactDefault(int code, Parcel data, Parcel reply) {
    // Returning false tells Binder the code was not handled.
    return false;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (variant) {
      case 0: {
        // Codes above the user range go to Binder first.
        if (code > 16777215) {
          if (super.onTransact(code, data, reply, flags)) {
            return true;
          }
        } else {
          // enforceInterface throws SecurityException when the token written by the proxy does not
          // match this descriptor.
          data.enforceInterface(this.getInterfaceDescriptor());
        }
        // A system code that Binder declines still reaches dispatchTransact, without the token
        // check.
        return dispatchTransact(code, data, reply);
      }
      case 1: {
        if (code > 16777215) {
          if (super.onTransact(code, data, reply, flags)) {
            return true;
          }
        } else {
          data.enforceInterface(getInterfaceDescriptor());
        }
        return handleTransactDefault(code, data, reply);
      }
      case 2: {
        if (code > 16777215) {
          if (super.onTransact(code, data, reply, flags)) {
            return true;
          }
        } else {
          data.enforceInterface(this.getInterfaceDescriptor());
        }
        // No reply parcel is passed on this path, so dispatchRequest cannot return results.
        return dispatchRequest(data, code);
      }
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }

  public abstract boolean dispatchTransact(int code, Parcel data, Parcel reply);

  public abstract boolean dispatchRequest(Parcel data, int code);
}
