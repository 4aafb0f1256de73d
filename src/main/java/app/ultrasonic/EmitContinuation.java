/*
 * Holds the suspended state of the bridge's stopSweepSequence: label is the resume step, and the
 * I$, J$ and L$ fields keep the values saved across its suspensions.
 */
package app.ultrasonic;

public final class EmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public int I$1;
    public int I$2;
    public int I$3;
    public int I$4;
    public int I$5;
    public int I$6;
    public long J$0;
    public kotlin.jvm.internal.Ref.ObjectRef L$0;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;

    public EmitContinuation(final UltrasonicBridge owner, final kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit of label is set before stopSweepSequence is re-entered with this object.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopSweepSequence(this);
    }
}
