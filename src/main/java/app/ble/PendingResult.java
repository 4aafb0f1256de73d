package app.ble;

/** Pending parse result; shared single instance. */
public final class PendingResult extends ParseResult {
    /**
     * Single shared instance. Equality is by identity, since equals is not overridden.
     */
    public static final PendingResult INSTANCE = new PendingResult();
}
