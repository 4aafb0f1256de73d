package app.ultrasonic;

import app.ble.ProtocolFrame;

import y4.t7_2;

public final class WaveTypePredicate extends m7.g_2 implements t7.p {
    public Object frame;

    @Override
    public final Object h(final Object o, final Object o2) {
        return ((WaveTypePredicate) this.j((ProtocolFrame) o, (k7.c_2) o2)).l(g7.m_2.a);
    }

    @Override
    public final k7.c_2 j(final Object frame, final k7.c_2 completion) {
        // Each frame gets a new instance with arity 2, the value passed to the superclass
        // constructor.
        final WaveTypePredicate waveTypePredicate = new WaveTypePredicate(2, completion);
        waveTypePredicate.frame = frame;
        return waveTypePredicate;
    }

    @Override
    public final Object l(final Object o) {
        final ProtocolFrame frame = (ProtocolFrame) this.frame;
        t7_2.b(o);
        // Matches any command 162 frame without checking its payload, unlike HeaderPredicate.
        return frame.command == 162;
    }

    public WaveTypePredicate(final int arity, final k7.c_2 completion) {
        super(arity, completion);
    }
}
