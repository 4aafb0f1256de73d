// Stand-in for CameraX video's TimeProvider, two clocks in microseconds: G (realtime) counts
// through deep sleep, p (uptime) does not.
package P;

public interface e {
    long G();

    long p();
}
