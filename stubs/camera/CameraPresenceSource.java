// Stand-in for the camera library's camera presence source (log tag "PipePresenceSrc"), whose flow
// errors WaveErrorHandler's default kind reports: it keeps the monitoring flag and the last update
// (camera ids or the error) that it was given.
package camera;

import java.util.concurrent.atomic.AtomicBoolean;

public class CameraPresenceSource {
    /** Whether the source is monitoring camera presence; errors are forwarded only while it is. */
    public final AtomicBoolean monitoring = new AtomicBoolean(false);
    public volatile Object cameraIds;
    public volatile Throwable error;

    /** Records an update: the camera ids now present, or the error that ended the lookup. */
    public void update(Object cameraIds, Throwable error) {
        this.cameraIds = cameraIds;
        this.error = error;
    }
}
