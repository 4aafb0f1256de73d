/*
 * Checks RemoteProxy and RemoteStub against each other in one process. A proxy's calls go to the
 * stub's transact, which checks the interface token in the user code range. The stub's variant
 * then routes the call to dispatchTransact, to dispatchRequest or to nothing. Echo records each
 * code it sees, negated for dispatchRequest, so each test can tell which path ran.
 */
package app.ipc;

import static org.junit.Assert.*;

import android.os.IBinder;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteBinderTest {
	static final String DESCRIPTOR = "test.IEcho";
	static final int HIGH_CODE = 0x01000001;

	// Code 1 doubles an int, code 2 answers with an exception.
	static class Echo extends RemoteStub {
		final List<Integer> seen = new ArrayList<>();

		Echo(int variant) {
			super(variant, DESCRIPTOR);
		}

		@Override
		public boolean dispatchTransact(int code, Parcel data, Parcel reply) {
			seen.add(code);
			if (code == 2) {
				reply.writeException(new IllegalStateException("refused"));
				return true;
			}
			// Any code other than 1 and 2 reports the transaction as unhandled.
			if (code != 1) return false;
			int value = data.readInt();
			reply.writeNoException();
			reply.writeInt(value * 2);
			return true;
		}

		@Override
		public boolean dispatchRequest(Parcel data, int code) {
			seen.add(-code);
			return true;
		}
	}

	static RemoteProxy proxy(IBinder remote, String descriptor, int variant) {
		// Builds an anonymous subclass with no overrides.
		return new RemoteProxy(remote, descriptor, variant) {
		};
	}

	@Test
	public void proxyCallsReachTheStubAndRemoteExceptionsAreRethrown() throws Exception {
		Echo echo = new Echo(0);
		RemoteProxy proxy = proxy(echo, DESCRIPTOR, 0);
		Parcel data = proxy.newRequestParcel();
		data.writeInt(21);
		// 21 is written, code 1 doubles it, and 42 is read back.
		Parcel reply = proxy.transact(data, 1);
		assertEquals(42, reply.readInt());
		reply.recycle();
		// The exception written by code 2 is thrown again on the caller's side with its message.
		IllegalStateException error = assertThrows(IllegalStateException.class,
				() -> proxy.transactVoid(proxy.newRequestParcel(), 2));
		assertEquals("refused", error.getMessage());
		// transactAsync from a variant-2 proxy on code 2 also ends in IllegalStateException.
		assertThrows(IllegalStateException.class, () -> proxy(echo, DESCRIPTOR, 2).transactAsync(proxy.newRequestParcel(), 2));
	}

	@Test
	public void tokenIsCheckedInTheUserRangeOnly() throws Exception {
		Echo echo = new Echo(0);
		RemoteProxy wrong = proxy(echo, "other.IEcho", 1);
		Parcel data = wrong.newRequestParcel();
		data.writeInt(1);
		// The token does not match, so the call is refused before dispatch and Echo records
		// nothing.
		assertThrows(SecurityException.class, () -> wrong.transactForReply(data, 1));
		assertTrue(echo.seen.isEmpty());
		// Above the user range: Binder's own codes are answered by Binder, others reach dispatch.
		Parcel reply = Parcel.obtain();
		// Binder answers INTERFACE_TRANSACTION itself with the descriptor, without reaching
		// dispatch.
		assertTrue(echo.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
		assertEquals(DESCRIPTOR, reply.readString());
		// HIGH_CODE lies just above LAST_CALL_TRANSACTION, so its empty parcel is not
		// token-checked; it reaches dispatchTransact, which returns false.
		assertFalse(echo.transact(HIGH_CODE, Parcel.obtain(), Parcel.obtain(), 0));
		assertEquals(List.of(HIGH_CODE), echo.seen);
	}

	@Test
	public void variantsRouteToTheirHandlers() throws Exception {
		Echo defaults = new Echo(1);
		// Variant 1 handles nothing itself: transact returns false without dispatching.
		assertFalse(defaults.transact(1, proxy(defaults, DESCRIPTOR, 1).newRequestParcel(), Parcel.obtain(), 0));
		Echo oneWay = new Echo(2);
		// Variant 2 routes to dispatchRequest, which needs no reply parcel.
		assertTrue(oneWay.transact(5, proxy(oneWay, DESCRIPTOR, 2).newRequestParcel(), null, 0));
		Echo unknown = new Echo(7);
		// An unknown variant dispatches nothing and returns false.
		assertFalse(unknown.transact(1, proxy(unknown, DESCRIPTOR, 0).newRequestParcel(), Parcel.obtain(), 0));
		assertEquals(List.of(), defaults.seen);
		assertEquals(List.of(-5), oneWay.seen);
		assertEquals(List.of(), unknown.seen);
	}
}
