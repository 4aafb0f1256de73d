/*
 * Holds the suspended state of the bridge's waitForWaveGap: two longs, an int and a string kept
 * across suspensions, with label as the resume step.
 */
package app.ultrasonic;

public final class ProcessContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public long J$0;
    public long J$1;
    public String L$0;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;

    public ProcessContinuation(final UltrasonicBridge owner, final kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Resumes waitForWaveGap with this object and a null first argument.
        return this.owner.waitForWaveGap(null, this);
    }
}
