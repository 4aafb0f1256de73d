package app.snr;

import enums.EnumEntries;
import enums.EnumEntriesList;

public enum EstimateStatus {
    ESTIMATING("estimating"),
    VALID("valid"),
    INVALID("invalid");
    
    /**
     * Lowercase string exposed through getWireValue, separate from the constant name.
     */
    private final String wireValue;
    private static final EnumEntries entries = new EnumEntriesList(values());

    EstimateStatus(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
