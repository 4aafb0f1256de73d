/*
 * Checks VisionDetector's model loading and release, the registrar's create, and
 * FrameFormatChecker's warning rate, using Robolectric's clock and log shadows. Detectors get
 * DIRECT, an executor that runs work on the calling thread, so loading and releasing are done by
 * the time the constructor or close returns.
 */
package app.vision;

import static org.junit.Assert.*;

import android.os.SystemClock;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import mlkit.DetectorModel;
import mlkit.InputImage;

@RunWith(RobolectricTestRunner.class)
public class VisionTest {
	static final Executor DIRECT = Runnable::run;

	/**
	 * Adds nothing but passing DIRECT to the constructor.
	 */
	static class Detector extends VisionDetector {
		Detector(DetectorModel model) {
			super(model, DIRECT);
		}
	}

	@Test
	public void detectorPreloadsItsModelAndReleasesItOnFirstCloseOnly() {
		DetectorModel model = new DetectorModel();
		Detector detector = new Detector(model);
		assertTrue(model.loaded);
		// Preloading takes one reference on the model; closing gives it back and unloads the
		// model.
		assertEquals(1, model.referenceCount.get());
		detector.close();
		assertFalse(model.loaded);
		assertEquals(0, model.referenceCount.get());
		// A second close changes nothing: the count stays at 0 rather than going negative.
		detector.close();
		assertEquals(0, model.referenceCount.get());
	}

	@Test
	public void closingAHolderWithNoReferencesThrowsOnceAndPreloadFailuresAreLogged() {
		DetectorModel model = new DetectorModel() {
			@Override
			protected void load() {
				throw new IllegalStateException("no model file");
			}
		};
		Detector detector = new Detector(model);
		// A failing load is logged once under MobileVisionBase and does not make the constructor
		// throw.
		assertEquals(1, ShadowLog.getLogsForTag("MobileVisionBase").size());
		assertEquals("Error preloading model resource", ShadowLog.getLogsForTag("MobileVisionBase").get(0).msg);
		// With the count forced to 0, the first close finds no reference to release and throws;
		// the second close stays quiet.
		model.referenceCount.set(0);
		assertThrows(IllegalStateException.class, detector::close);
		detector.close();
		assertNotNull(VisionRegistrar.INSTANCE.create(type -> Set.of()));
		// The set the lambda returns must hold only the expected element type; a plain Object
		// fails with ClassCastException.
		assertThrows(ClassCastException.class, () -> VisionRegistrar.INSTANCE.create(type -> Set.of(new Object())));
	}

	@Test
	public void fiveBitmapFramesWithinFiveSecondsWarnAtMostOncePerFiveSeconds() {
		FrameFormatChecker checker = new FrameFormatChecker();
		long start = SystemClock.elapsedRealtime();
		long[] times = {0, 1000, 2000, 3000, 4000, 5000, 9000, 9100, 9200, 9300};
		int[] warnings = {0, 0, 0, 0, 1, 1, 1, 1, 1, 2};
		for (int i = 0; i < times.length; i++) {
			// Advancing by the gap from the current clock puts each frame at start plus times[i],
			// since the clock only moves forward.
			ShadowSystemClock.advanceBy(Duration.ofMillis(start + times[i] - SystemClock.elapsedRealtime()));
			checker.checkFrame(new InputImage(-1));
			// Frames in other formats are not counted.
			checker.checkFrame(new InputImage(17));
			// The fifth frame within five seconds, at 4000, gives the first warning; 5000 also has
			// five but comes only 1000 ms after that warning. At 9300 the frames at 5000, 9000,
			// 9100, 9200 and 9300 make five again with 5300 ms passed, so the second warning
			// comes.
			assertEquals("frame at " + times[i], warnings[i], ShadowLog.getLogsForTag("StreamingFormatChecker").size());
		}
	}
}
