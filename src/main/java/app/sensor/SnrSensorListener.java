/*
 * Turns each sensor reading into a double array for a Flutter event stream. The event's float
 * values are copied in order, and one extra trailing slot carries the event time in microseconds,
 * shifted by the SensorClock's offsetMicros. Accuracy changes get only a null check.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import clock.SensorClock;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.EventChannel.EventSink;

public final class SnrSensorListener implements SensorEventListener {
    public final SensorClock clock;
    public final EventSink sink;

    public SnrSensorListener(SensorClock sensorClock, EventSink frameSink) {
        this.clock = sensorClock;
        this.sink = frameSink;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Intrinsics.checkNotNullParameter(sensor, "sensor");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        float[] values = event.values;
        int length = values.length;
        int sourceIndex = 0;
        int targetIndex = 0;
        // One slot longer than the values so the timestamp can sit after them, e.g. three axis
        // values yield a four-element array.
        double[] sample = new double[length + 1];
        int valueCount = values.length;
        while (sourceIndex < valueCount) {
            sample[targetIndex] = values[sourceIndex];
            sourceIndex++;
            targetIndex++;
        }
        // The timestamp division below is integer division, so sub-microsecond digits are dropped
        // before the offset is added, e.g. 1,234,567 ns becomes 1234 µs.
        long offset = this.clock.offsetMicros;
        // Last slot: event time converted from nanoseconds to microseconds, shifted by the clock offset
        sample[event.values.length] = (event.timestamp / 1000) + offset;
        this.sink.success(sample);
    }
}
