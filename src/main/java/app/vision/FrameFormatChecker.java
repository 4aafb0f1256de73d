package app.vision;

import android.os.SystemClock;
import android.util.Log;

import gms.GmsLogger;

import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mlkit.InputImage;

/**
 * Checks whether camera frames are being passed as bitmap and reports as warning.
 */
public final class FrameFormatChecker {
  public static final GmsLogger logger =
      new GmsLogger("StreamingFormatChecker", 4, "");

  public final LinkedList<Long> recentFrameTimes = new LinkedList<>();
  /**
   * -1 means no warning has been logged yet.
   */
  public long lastWarningTime = -1L;

  /**
   * Only format -1 (Bitmap) frames are counted. elapsedRealtime is monotonic, so wall-clock changes do
   * not shift the window.
   */
  public final void checkFrame(InputImage data) {
    if (data.format == -1) {
      long currentTime = SystemClock.elapsedRealtime();
      recentFrameTimes.add(currentTime);
      // Keeps at most the five latest times.
      if (recentFrameTimes.size() > 5) {
        recentFrameTimes.removeFirst();
      }

      // Five frames within five seconds, warned about at most once every five seconds.
      if (recentFrameTimes.size() == 5) {
        Long startFrameTime = recentFrameTimes.peekFirst();
        Objects.requireNonNull(startFrameTime);
        // Example: frames at 0, 1000, 2000, 3000 and 4500 ms span 4500 < 5000, so it warns at
        // 4500. The next warning can come no earlier than 9500.
        if (currentTime - startFrameTime < 5000) {
          if (lastWarningTime == -1L
              || (currentTime - lastWarningTime >= TimeUnit.SECONDS.toMillis(5))) {
            lastWarningTime = currentTime;
            if (Log.isLoggable(logger.tag, Log.WARN)) {
              Log.w(
                  "StreamingFormatChecker",
                  logger.withPrefix(
                      "ML Kit has detected that you seem to pass camera frames to the detector as a Bitmap"
                          + " object. This is inefficient. Please use YUV_420_888 format for camera2 API"
                          + " or NV21 format for (legacy) camera API and directly pass down the byte array"
                          + " to ML Kit."));
            }
          }
        }
      }
    }
  }
}
