/*
 * Immutable holder for the five adjustable settings that ParameterFrameEncoder packs into a
 * parameter frame. Probe frequency 2000 and duty cycle 40 are fixed rather than fields, yet they
 * appear in hashCode and toString, so both reflect what the encoder sends.
 */
package app.ble;

/** Device parameter set encoded into a parameter frame. */
public final class DeviceParameterSet {
    public final int windowTime;
    public final int windowWidth;
    public final int positivePulse;
    public final int negativePulse;
    public final int gain;

    public DeviceParameterSet(int windowTime, int windowWidth, int positivePulse, int negativePulse, int gain) {
        this.windowTime = windowTime;
        this.windowWidth = windowWidth;
        this.positivePulse = positivePulse;
        this.negativePulse = negativePulse;
        this.gain = gain;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceParameterSet)) {
            return false;
        }
        DeviceParameterSet other = (DeviceParameterSet) obj;
        if (this.windowTime != other.windowTime || this.windowWidth != other.windowWidth || this.positivePulse != other.positivePulse || this.negativePulse != other.negativePulse || this.gain != other.gain) {
            return false;
        }
        return true;
    }

    /**
     * The constants add the same amount to every hash, so equal objects, which equals judges on
     * the five fields alone, still hash equally.
     */
    public int hashCode() {
        return (((((((((((Integer.hashCode(2000) * 31) + this.windowTime) * 31) + this.windowWidth) * 31) + 40) * 31) + this.positivePulse) * 31) + this.negativePulse) * 31) + this.gain;
    }

    public String toString() {
        return "DeviceParameterSet(probeFrequency=" + 2000 + ", windowTime=" + this.windowTime + ", windowWidth=" + this.windowWidth + ", dutyCycle=" + 40 + ", positivePulse=" + this.positivePulse + ", negativePulse=" + this.negativePulse + ", gain=" + this.gain + ")";
    }
}
