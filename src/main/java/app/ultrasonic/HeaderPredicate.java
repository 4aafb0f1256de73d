/*
 * Keeps only command 162 frames whose payload begins with a set header, so it is stricter than
 * WaveTypePredicate, which accepts every command 162 frame. create binds each frame to a new
 * instance with the same owner, and the Boolean result is the verdict.
 */
package app.ultrasonic;

import app.ble.ProtocolFrame;

import kotlin.ResultKt;

public final class HeaderPredicate extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final UltrasonicBridge owner;
    public Object frame;

    public HeaderPredicate(final UltrasonicBridge owner, final kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((HeaderPredicate) this.create((ProtocolFrame) o, (kotlin.coroutines.Continuation) o2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object frame, final kotlin.coroutines.Continuation completion) {
        final HeaderPredicate headerPredicate = new HeaderPredicate(owner, completion);
        headerPredicate.frame = frame;
        return headerPredicate;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final ProtocolFrame frame = (ProtocolFrame) this.frame;
        ResultKt.throwOnFailure(o);
        boolean matches = false;
        // Command 162 with at least five payload bytes starting 00 13 and a non-zero third byte.
        if (frame.command == 162) {
            final byte[] payload = frame.payload;
            // The length test comes first so the index reads cannot go out of range. The & 0xff
            // mask reads bytes as 0 to 255, so the payload 00 13 02 xx xx matches, while 00 13 00
            // or a four-byte payload does not.
            if (payload.length >= 5 && (payload[0] & 0xff) == 0 && (payload[1] & 0xff) == 19 && (payload[2] & 0xff) >= 1) {
                matches = true;
            }
        }
        return matches;
    }
}
