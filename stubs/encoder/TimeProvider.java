// Stand-in for CameraX video's TimeProvider, two clocks in microseconds: realtimeUs counts
// through deep sleep, uptimeUs does not.
package encoder;

public interface TimeProvider {
    long realtimeUs();

    long uptimeUs();
}
