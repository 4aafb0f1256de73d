// Stand-in for the sensors_plus plugin's stream handler, which holds the device's boot time as a
// wall-clock offset: offsetMicros is now (wall clock, in microseconds) minus the time since boot,
// so adding it to an event's boot-based time in microseconds gives wall-clock microseconds.
package clock;

import android.os.SystemClock;

public final class SensorClock {
	public final long offsetMicros;

	public SensorClock() {
		this.offsetMicros = System.currentTimeMillis() * 1000 - SystemClock.elapsedRealtimeNanos() / 1000;
	}
}
