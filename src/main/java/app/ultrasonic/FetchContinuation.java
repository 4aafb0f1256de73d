/*
 * Holds the suspended state of the bridge's awaitAck, including a tag string, a count map and an
 * IntRef kept across suspensions; label is the resume step.
 */
package app.ultrasonic;

import java.util.LinkedHashMap;

public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public long J$0;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;
    public String tag;
    public LinkedHashMap counts;
    public kotlin.jvm.internal.Ref.IntRef state;

    public FetchContinuation(final UltrasonicBridge owner, final kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Resumes awaitAck with this object and zero or null for the other arguments.
        return this.owner.awaitAck(0, 0L, null, this);
    }
}
