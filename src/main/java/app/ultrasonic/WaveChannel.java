/*
 * Names the two waveform channels a sweep can use, each with the string returned by
 * getChannelValue: singleWave for SINGLE and fullWave for FULL.
 */
package app.ultrasonic;

public enum WaveChannel {
    SINGLE("singleWave"), FULL("fullWave");
    public static final WaveChannelCompanion Companion = new WaveChannelCompanion();
    private static final kotlin.enums.EnumEntries $ENTRIES
            = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String channelValue;

    WaveChannel(final String channelValue) {
        this.channelValue = channelValue;
    }

    public final String getChannelValue() {
        return this.channelValue;
    }
}
