/*
 * Saved state for a suspended feed call on one DataStreamHandler: label, data, result and the
 * caller's continuation are kept here across suspension.
 */
package app.ble;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for feed() suspend function.
 */
public final class SuspendingContinuation extends ContinuationImpl {
    public int label;
    public final DataStreamHandler owner;
    public byte[] data;
    public Object result;
    public Continuation continuation;

    public SuspendingContinuation(DataStreamHandler handler, Continuation completion) {
        super(completion);
        this.owner = handler;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Keeps the resumed value and sets the sign bit of label before re-entering feed with this
        // object as its continuation.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.feed((byte[]) null, this);
    }
}
