/*
 * Holds the suspended state of the bridge's applySweepParams, including a Double, a
 * MeasurementParameters value and a Mutex kept across suspensions, with label as the resume step.
 */
package app.ultrasonic;

public final class GainContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public int I$1;
    public Double L$0;
    public MeasurementParameters L$1;
    public kotlinx.coroutines.sync.Mutex L$2;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;

    public GainContinuation(final UltrasonicBridge owner, final kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Resumes applySweepParams with this object and null for both other arguments.
        return this.owner.applySweepParams(null, null, this);
    }
}
