/*
 * Carries SNR settings only as literals inside its methods and holds no fields, so nothing can
 * vary between instances. toString names nine settings: centre frequency, filter order, threshold
 * multiplier, noise quantile, three minimum sample and frame counts, a frame window size and a
 * minimum number of valid frames.
 */
package app.snr;

// All configuration values are fixed constants, so every instance is equal.
public final class SnrConfig {

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SnrConfig)) {
            return false;
        }
        if (Double.compare(2000000.0d, 2000000.0d) != 0 || Double.compare(3.5d, 3.5d) != 0 || Double.compare(0.4d, 0.4d) != 0 || 3 != 3 || 16 != 16 || 32 != 32 || 8 != 8) {
            return false;
        }
        return 4 == 4;
    }

    public final int hashCode() {
        // Folds the same literals in toString's order with a 31 multiplier, the 21 being
        // filterOrder, so every instance shares one hash as equals requires.
        return Integer.hashCode(4) + (((((((((Double.hashCode(0.4d) + ((Double.hashCode(3.5d) + ((Double.hashCode(2000000.0d) * 31) + 21) * 31) * 31)) * 31) + 3) * 31) + 16) * 31) + 32) * 31) + 8) * 31;
    }

    public final String toString() {
        return "Config(centerFrequencyHz=" + 2000000.0d + ", filterOrder=" + 21 + ", thresholdMultiplier=" + 3.5d + ", noiseQuantile=" + 0.4d + ", minSignalSamples=" + 3 + ", minNoiseSamples=" + 16 + ", minFrameSamples=" + 32 + ", frameWindowSize=" + 8 + ", minValidFrames=" + 4 + ")";
    }
}
