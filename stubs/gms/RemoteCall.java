// Stand-in for Play services' RemoteCall: a call run against a connected client, completing the
// given task source.
package gms;

import android.os.RemoteException;

public interface RemoteCall {
	void accept(Object client, Object completion) throws RemoteException;
}
