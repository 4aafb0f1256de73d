package app.ultrasonic;

/** The companion object of {@link WaveChannel}; it holds nothing. */
public final class WaveChannelCompanion {
}
