/*
 * Exercises WaveCycle's per-frame SNR estimate on made-up sample buffers, its error reasons, the
 * counting of reasons over the frames it keeps, and its decibel, median and FFT helpers. Input
 * comes from burst, which lays a tone over a constant level of 2000 with seeded Gaussian noise, so
 * every run sees the same samples.
 */
package app.snr

import java.util.ArrayDeque
import java.util.Random
import media.WaveCycle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WaveCycleSnrTest {
    private val analyzer = WaveCycle(26)

    /** Samples 0, a, 0, -a (a quarter of the sample rate, mid-band) at [from, to), over Gaussian noise. */
    private fun burst(amplitude: Int, sigma: Double, n: Int, from: Int, to: Int): ShortArray {
        // The fixed seed keeps the noise, and so the estimate within its 1 dB tolerance, the same
        // on every run.
        val random = Random(1)
        return ShortArray(n) { i ->
            val tone = if (i in from until to) intArrayOf(0, amplitude, 0, -amplitude)[i % 4] else 0
            (2000 + tone + sigma * random.nextGaussian()).toInt().toShort()
        }
    }

    @Test
    fun burstOverNoiseGivesItsSnr() {
        // Tone power a^2/2 against in-band noise power sigma^2/2: 20 log10(1000/100) = 20 dB.
        val estimate = analyzer.analyze(burst(1000, 100.0, 1000, 400, 600))

        assertNull(estimate.reason)
        assertEquals(20.0, estimate.snrDb!!, 1.0)
        // The reported snrDb must be exactly what toDecibels gives for the reported signal and
        // noise powers.
        assertEquals(estimate.snrDb!!, WaveCycle.toDecibels(estimate.signalPower!!, estimate.noisePower!!)!!, 1e-9)
    }

    @Test
    fun shortFlatAndSignallessInputsAreErrors() {
        assertEquals("insufficient_samples", analyzer.analyze(ShortArray(31) { it.toShort() }).reason)
        // A constant buffer is reported as flat before any search for a signal.
        assertEquals("flat_waveform", analyzer.analyze(ShortArray(64) { 5 }).reason)
        // A steady tone has no burst standing above its own envelope.
        val steady = analyzer.analyze(burst(1000, 0.0, 64, 0, 64))
        assertEquals(FrameEstimate(null, null, null, "signal_not_detected"), steady)
    }

    @Test
    fun mostFrequentErrorCountsReasonsUntilCleared() {
        @Suppress("UNCHECKED_CAST")
        val frames = analyzer.extra as ArrayDeque<FrameEstimate>
        frames.add(WaveCycle.errorResult("flat_waveform"))
        frames.add(FrameEstimate(12.0, 4.0, 0.25, null))
        frames.add(WaveCycle.errorResult("signal_not_detected"))
        frames.add(WaveCycle.errorResult("signal_not_detected"))
        // Two signal_not_detected beat one flat_waveform, and the valid frame, whose reason is
        // null, is not counted.
        assertEquals("signal_not_detected", analyzer.mostFrequentError())

        analyzer.clearFrames()
        // With no frames left the answer is insufficient_valid_frames, not null.
        assertEquals("insufficient_valid_frames", analyzer.mostFrequentError())
    }

    @Test
    fun decibelsMedianAndFft() {
        // 10 log10 of the power ratio 100 is 20; a signal power as small as 1e-11, or an infinite
        // one, gives null.
        assertEquals(20.0, WaveCycle.toDecibels(100.0, 1.0)!!, 1e-12)
        assertNull(WaveCycle.toDecibels(1e-11, 1.0))
        assertNull(WaveCycle.toDecibels(Double.POSITIVE_INFINITY, 1.0))
        // An even count averages the two middle values (2 and 3), an odd count takes the middle
        // one, and an empty array gives 0.
        assertEquals(2.5, WaveCycle.median(doubleArrayOf(4.0, 1.0, 3.0, 2.0)), 0.0)
        assertEquals(3.0, WaveCycle.median(doubleArrayOf(5.0, 3.0, 1.0)), 0.0)
        assertEquals(0.0, WaveCycle.median(DoubleArray(0)), 0.0)

        // A unit impulse at index 1 turns into e^(-i pi k / 2); the inverse brings it back.
        val values = Array(4) { Complex(if (it == 1) 1.0 else 0.0, 0.0) }
        WaveCycle.fft(values, false)
        assertArrayEquals(doubleArrayOf(1.0, 0.0, 0.0, -1.0, -1.0, 0.0, 0.0, 1.0), values.flatMap { listOf(it.real, it.imag) }.toDoubleArray(), 1e-12)
        // The transform works in place, and the inverse scales by 1/n: the impulse comes back with
        // height 1, not 4.
        WaveCycle.fft(values, true)
        assertArrayEquals(doubleArrayOf(0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0), values.flatMap { listOf(it.real, it.imag) }.toDoubleArray(), 1e-12)
    }
}
