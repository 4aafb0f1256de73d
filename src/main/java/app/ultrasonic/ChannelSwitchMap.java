/*
 * Maps each WaveChannel ordinal to a switch case number, FULL to 1 and SINGLE to 2; a constant
 * missing at run time leaves its slot at 0.
 */
package app.ultrasonic;

public abstract class ChannelSwitchMap {
    public static final int[] $SwitchMap$app$ultrasonic$WaveChannel;

    static {
        int[] ordinals = new int[WaveChannel.values().length];
        try {
            ordinals[WaveChannel.FULL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[WaveChannel.SINGLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ultrasonic$WaveChannel = ordinals;
    }
}
