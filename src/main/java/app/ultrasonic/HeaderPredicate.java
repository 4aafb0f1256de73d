package app.ultrasonic;

import app.ble.ProtocolFrame;

import y4.t7_2;

public final class HeaderPredicate extends m7.g_2 implements t7.p {
    public final UltrasonicBridge owner;
    public Object frame;

    public HeaderPredicate(final UltrasonicBridge owner, final k7.c_2 completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Object h(final Object o, final Object o2) {
        return ((HeaderPredicate) this.j((ProtocolFrame) o, (k7.c_2) o2)).l(g7.m_2.a);
    }

    @Override
    public final k7.c_2 j(final Object frame, final k7.c_2 completion) {
        final HeaderPredicate headerPredicate = new HeaderPredicate(owner, completion);
        headerPredicate.frame = frame;
        return headerPredicate;
    }

    @Override
    public final Object l(final Object o) {
        final ProtocolFrame frame = (ProtocolFrame) this.frame;
        t7_2.b(o);
        boolean matches = false;
        // Command 162 with at least five payload bytes starting 00 13 and a non-zero third byte.
        if (frame.command == 162) {
            final byte[] payload = frame.payload;
            // The length check comes before indexing, so short payloads cannot go out of bounds.
            // Masking with 0xff reads bytes as 0 to 255, so 00 13 02 matches while 00 13 00 does
            // not.
            if (payload.length >= 5 && (payload[0] & 0xff) == 0 && (payload[1] & 0xff) == 19 && (payload[2] & 0xff) >= 1) {
                matches = true;
            }
        }
        return matches;
    }
}
