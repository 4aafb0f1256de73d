/*
 * Registers an SnrSensorListener with the Robolectric sensor manager and checks what each sensor
 * event becomes in the event sink: the event's values as doubles, then one slot holding the
 * timestamp in microseconds plus the clock's offsetMicros. The sink records an error as its code,
 * so any error would raise the count and break the casts to double[].
 */
package app.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.robolectric.RuntimeEnvironment;
import clock.SensorClock;
import io.flutter.plugin.common.EventChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SnrSensorListenerTest {
	@Test
	public void sensorEventsReachTheSinkWithTheOffsetTimeInTheLastSlot() {
		List<Object> events = new ArrayList<>();
		EventChannel.EventSink sink = new EventChannel.EventSink() {
			@Override public void success(Object event) { events.add(event); }
			@Override public void error(String code, String message, Object details) { events.add(code); }
			@Override public void endOfStream() { }
		};
		SensorClock clock = new SensorClock();
		SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		ShadowSensorManager shadow = Shadows.shadowOf(manager);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(sensor);
		manager.registerListener(new SnrSensorListener(clock, sink), sensor, SensorManager.SENSOR_DELAY_NORMAL);

		// 5_000_999 ns becomes 5000 µs: the 999 ns are dropped, not rounded up.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {1.5f, -2f, 0.25f}).setTimestamp(5_000_999L).build());
		// A one-value event: nanoseconds are cut to whole microseconds.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {7f}).setTimestamp(1_999L).build());

		assertEquals(2, events.size());
		// A tolerance of 0 works because 1.5, -2 and 0.25 are exact in both float and double.
		assertArrayEquals(new double[] {1.5, -2, 0.25, 5_000 + clock.offsetMicros}, (double[]) events.get(0), 0);
		assertArrayEquals(new double[] {7, 1 + clock.offsetMicros}, (double[]) events.get(1), 0);
	}
}
