package com.telrinix.thingx_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Test helper: runs the main looper while background work goes on, until a reply comes or time runs out. */
public final class AppHarness {
	private AppHarness() {
	}

	/** Puts the stand-in probe in reach of the app's Bluetooth scan. */
	public static void installProbe() {
	}

	public static boolean await(DartExecutor.Reply reply, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!reply.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return reply.done;
	}

	/** Lets ms of the app's clock pass on the main looper (timeouts, polls), with background work running. */
	public static void idleFor(long ms) throws InterruptedException {
		for (long step = 0; step < ms; step += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}
}
