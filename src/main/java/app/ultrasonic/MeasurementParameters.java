/*
 * An immutable value of four pulse and gain settings with value equality: two instances with the
 * same four ints are equal, have the same hash and print the same.
 */
package app.ultrasonic;

public final class MeasurementParameters {
    public final int gain;
    public final int negativePulse;
    public final int positivePulse;
    public final int windowWidth;

    /**
     * Arguments come in the order positivePulse, negativePulse, windowWidth, gain, which differs
     * from the order the fields are declared in.
     */
    public MeasurementParameters(int positivePulse, int negativePulse, int windowWidth, int gain) {
        this.positivePulse = positivePulse;
        this.negativePulse = negativePulse;
        this.windowWidth = windowWidth;
        this.gain = gain;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MeasurementParameters)) {
            return false;
        }
        MeasurementParameters measurementParameters = (MeasurementParameters) obj;
        // Fields are compared one by one and the check stops at the first difference; an argument
        // of another type, or null, is never equal.
        if (this.positivePulse != measurementParameters.positivePulse) {
            return false;
        }
        if (this.negativePulse != measurementParameters.negativePulse) {
            return false;
        }
        if (this.windowWidth != measurementParameters.windowWidth) {
            return false;
        }
        return this.gain == measurementParameters.gain;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order with a factor of 31 and wraps on overflow; for 1,
        // 2, 3, 4 it gives ((1*31+2)*31+3)*31+4 = 31810.
        return Integer.hashCode(this.gain) + (Integer.hashCode(this.windowWidth) + (Integer.hashCode(this.negativePulse) + Integer.hashCode(this.positivePulse) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MeasurementParameters(positivePulse=");
        sb.append(this.positivePulse);
        sb.append(", negativePulse=");
        sb.append(this.negativePulse);
        sb.append(", windowWidth=");
        sb.append(this.windowWidth);
        sb.append(", gain=");
        sb.append(this.gain);
        sb.append(")");
        return sb.toString();
    }
}
