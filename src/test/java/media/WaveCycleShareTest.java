/*
 * Drives WaveCycle's onMethodCall with recording replies and checks two things: the chooser intent
 * it starts, and the callback and ready flag it leaves in ShareResultManager. The manager and
 * handler are instance fields, so each test starts with no pending share.
 */
package media;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import core.ShareHelper;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import sharing.ShareResultManager;

@RunWith(RobolectricTestRunner.class)
public class WaveCycleShareTest {
	/**
	 * Records each outcome in order: a success's value, "error " plus the code, or
	 * "notImplemented". An empty list means the call has had no answer yet.
	 */
	static class Reply implements MethodChannel.Result {
		final List<Object> got = new ArrayList<>();
		@Override public void success(Object result) { got.add(result); }
		@Override public void error(String code, String message, Object details) { got.add("error " + code); }
		@Override public void notImplemented() { got.add("notImplemented"); }
	}

	final Application app = RuntimeEnvironment.getApplication();
	final ShareResultManager manager = new ShareResultManager();
	final WaveCycle handler = new WaveCycle(new ShareHelper(app), manager);

	@Test
	public void shareOpensTheShareSheetAndASecondShareEndsThePendingOne() {
		Reply first = new Reply();
		handler.onMethodCall(new MethodCall("share", Map.of("text", "hello", "subject", "probe")), first);
		Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("probe", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Opening the share sheet answers nothing yet.
		assertTrue(first.got.isEmpty());
		Reply second = new Reply();
		handler.onMethodCall(new MethodCall("share", Map.of("text", "again")), second);
		// A share that arrives while one is pending ends the older one with this success value,
		// not with an error, and the newer one becomes the pending callback.
		assertEquals(List.of("dev.fluttercommunity.plus/share/unavailable"), first.got);
		assertTrue(second.got.isEmpty());
		assertSame(second, manager.callback);
	}

	@Test
	public void failuresResetTheStateAndOtherCallsAreRejected() {
		Reply failed = new Reply();
		// A text that is not a string fails the share with error code "Share failed" and leaves
		// the manager ready with no callback.
		handler.onMethodCall(new MethodCall("share", Map.of("text", 42)), failed);
		assertEquals(List.of("error Share failed"), failed.got);
		assertTrue(manager.ready.get());
		assertNull(manager.callback);
		Reply unknown = new Reply();
		handler.onMethodCall(new MethodCall("shareUri", Map.of()), unknown);
		assertEquals(List.of("notImplemented"), unknown.got);
		assertEquals(1, failed.got.size());
		// An argument that is not a map throws out of onMethodCall instead of answering, and
		// leaves the manager's callback as shareUri left it.
		assertThrows(IllegalArgumentException.class,
				() -> handler.onMethodCall(new MethodCall("share", "hello"), new Reply()));
		assertSame(unknown, manager.callback);
	}
}
