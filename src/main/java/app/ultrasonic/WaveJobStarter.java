package app.ultrasonic;

import y4.t7_2;

public final class WaveJobStarter extends m7.g_2 implements t7.p {
    public final UltrasonicBridge owner;
    public Object scope;

    public WaveJobStarter(final UltrasonicBridge owner, final k7.c_2 completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Object h(final Object o, final Object o2) {
        // Each call builds a new instance bound to the given scope before running it.
        final WaveJobStarter waveJobStarter = (WaveJobStarter) this.j((E7.A_2) o, (k7.c_2) o2);
        final g7.m_2 unit = g7.m_2.a;
        waveJobStarter.l(unit);
        return unit;
    }

    @Override
    public final k7.c_2 j(final Object scope, final k7.c_2 completion) {
        final WaveJobStarter waveJobStarter = new WaveJobStarter(owner, completion);
        waveJobStarter.scope = scope;
        return waveJobStarter;
    }

    @Override
    public final Object l(final Object o) {
        final E7.A_2 a2 = (E7.A_2) this.scope;
        t7_2.b(o);
        final UltrasonicBridge owner = this.owner;
        // Both collectors start as separate jobs in the same scope. Neither waits for the other,
        // and this method returns without waiting for either.
        E7.E_2.r(a2, null, null, new ChannelOneFlowCollector(owner, null), 3);
        E7.E_2.r(a2, null, null, new ChannelTwoFlowCollector(owner, null), 3);
        return g7.m_2.a;
    }
}
