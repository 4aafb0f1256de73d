package app.ultrasonic;

import java.util.Map;

public final class StatusContinuation extends m7.c_2 {
    public long J$0;
    public int I$0;
    public int label;
    public N7.a_2 L$0;
    public Map L$1;
    public final UltrasonicBridge owner;
    public Object result;

    public StatusContinuation(final UltrasonicBridge owner, final m7.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object l(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // This continuation carries its label and saved fields back into readBatteryLevel.
        return UltrasonicBridge.readBatteryLevel(this.owner, this);
    }
}
