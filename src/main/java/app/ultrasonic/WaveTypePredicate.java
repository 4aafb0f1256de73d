/*
 * Accepts any protocol frame of command 162, whatever its payload, unlike HeaderPredicate, which
 * also checks the payload header. It captures no state, so create only binds the frame to a new
 * instance, and the Boolean result is the whole verdict.
 */
package app.ultrasonic;

import app.ble.ProtocolFrame;

import kotlin.ResultKt;

public final class WaveTypePredicate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object frame;

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((WaveTypePredicate) this.create((ProtocolFrame) o, (kotlin.coroutines.Continuation) o2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object frame, final kotlin.coroutines.Continuation completion) {
        // Arity 2 matches the frame and the continuation taken by invoke.
        final WaveTypePredicate waveTypePredicate = new WaveTypePredicate(2, completion);
        waveTypePredicate.frame = frame;
        return waveTypePredicate;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final ProtocolFrame frame = (ProtocolFrame) this.frame;
        ResultKt.throwOnFailure(o);
        return frame.command == 162;
    }

    public WaveTypePredicate(final int arity, final kotlin.coroutines.Continuation completion) {
        super(arity, completion);
    }
}
