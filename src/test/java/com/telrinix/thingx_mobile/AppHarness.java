/*
 * Helpers shared by the app's Robolectric tests to get Bluetooth and the probe ready and to let
 * time pass. Every wait moves the main looper's clock in 10 ms steps with a short real sleep
 * between, so background threads can answer while posted timeouts and polls fire.
 */
package com.telrinix.thingx_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import probe.UltrasonicProbe;

/** Test helper: puts the probe in reach, and runs the main looper and the app's clock while background work goes on. */
public final class AppHarness {
	private AppHarness() {
	}

	/** Bluetooth on, its permissions granted, and the stand-in probe powered on in reach of the scan. */
	public static UltrasonicProbe installProbe() {
		BluetoothAdapter.getDefaultAdapter().enable();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
		// A new probe on each call, powered on and returned for the caller to steer.
		UltrasonicProbe probe = new UltrasonicProbe("AA:BB:CC:DD:EE:01", "UT-Probe", -52);
		probe.powerOn();
		return probe;
	}

	public static boolean await(DartExecutor.Reply reply, long timeoutMs) throws InterruptedException {
		// The timeout is real time, not the app clock.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!reply.done && System.currentTimeMillis() < end) {
			step(10);
		}
		// The final idle runs tasks posted during the last step; the result tells whether the
		// reply finished.
		shadowOf(Looper.getMainLooper()).idle();
		return reply.done;
	}

	/** Lets ms of the app's clock pass on the main looper (timeouts, polls), with background work running. */
	public static void idleFor(long ms) throws InterruptedException {
		// Rounds up to whole 10 ms steps: 15 ms runs two steps, which is 20 ms of app time, and 0
		// runs none.
		for (long step = 0; step < ms; step += 10) {
			step(10);
		}
	}

	private static void step(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// 2 ms of real time lets background threads run between looper steps.
		Thread.sleep(2);
	}
}
