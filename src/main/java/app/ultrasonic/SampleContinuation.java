/*
 * Holds the suspended state of the bridge's sendLiveParams, including a byte array, two ints and a
 * flag kept across suspensions, with label as the resume step.
 */
package app.ultrasonic;

public final class SampleContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public int I$1;
    public byte[] L$0;
    public boolean Z$0;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;

    public SampleContinuation(final UltrasonicBridge owner, final kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Resumes sendLiveParams with this object and zero or null for the other arguments.
        return this.owner.sendLiveParams(0, 0, null, this);
    }
}
