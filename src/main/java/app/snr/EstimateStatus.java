/*
 * Three estimate states, each carrying the lowercase string that getWireValue returns, e.g. VALID
 * gives "valid"; entries keeps the constants in declaration order.
 */
package app.snr;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EstimateStatus {
    ESTIMATING("estimating"),
    VALID("valid"),
    INVALID("invalid");
    
    private final String wireValue;
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    EstimateStatus(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
