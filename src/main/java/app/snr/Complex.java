/*
 * Immutable complex number whose equality and hash follow the exact values of both parts.
 */
package app.snr;

public final class Complex {
    public final double imag;
    public final double real;

    public Complex(double real, double imag) {
        this.real = real;
        this.imag = imag;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Complex)) {
            return false;
        }
        Complex complex = (Complex) other;
        // Double.compare makes NaN equal to NaN and keeps 0.0 and -0.0 apart, matching
        // Double.hashCode, so equal values always hash alike.
        if (Double.compare(this.real, complex.real) != 0) {
            return false;
        }
        return Double.compare(this.imag, complex.imag) == 0;
    }

    public final int hashCode() {
        return Double.hashCode(this.imag) + (Double.hashCode(this.real) * 31);
    }

    public final String toString() {
        return "Complex(real=" + this.real + ", imag=" + this.imag + ")";
    }
}
