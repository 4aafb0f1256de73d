/*
 * Holds the suspended state of the bridge's readBatteryLevel, including a Mutex and a Map kept
 * across suspensions, with label as the resume step.
 */
package app.ultrasonic;

import java.util.Map;

public final class StatusContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long J$0;
    public int I$0;
    public int label;
    public kotlinx.coroutines.sync.Mutex L$0;
    public Map L$1;
    public final UltrasonicBridge owner;
    public Object result;

    public StatusContinuation(final UltrasonicBridge owner, final kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Stores the resumed result and sets the sign bit of label before re-entering
        // readBatteryLevel.
        return this.owner.readBatteryLevel(this);
    }
}
