/*
 * Starts two child coroutines in the scope it runs in, one for ChannelOneFlowCollector and one for
 * ChannelTwoFlowCollector, both given the same bridge. The body only launches them and returns
 * Unit at once without waiting. Both jobs therefore keep running after invoke returns, and they
 * are cancelled together with that scope.
 */
package app.ultrasonic;

import kotlin.ResultKt;

public final class WaveJobStarter extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final UltrasonicBridge owner;
    public Object scope;

    public WaveJobStarter(final UltrasonicBridge owner, final kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final WaveJobStarter waveJobStarter = (WaveJobStarter) this.create((kotlinx.coroutines.CoroutineScope) o, (kotlin.coroutines.Continuation) o2);
        final kotlin.Unit unit = kotlin.Unit.INSTANCE;
        waveJobStarter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object scope, final kotlin.coroutines.Continuation completion) {
        final WaveJobStarter waveJobStarter = new WaveJobStarter(owner, completion);
        waveJobStarter.scope = scope;
        return waveJobStarter;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final kotlinx.coroutines.CoroutineScope a2 = (kotlinx.coroutines.CoroutineScope) this.scope;
        ResultKt.throwOnFailure(o);
        final UltrasonicBridge owner = this.owner;
        // EmptyCoroutineContext adds nothing, so each job inherits the scope's context, and
        // DEFAULT start schedules it right away; the second launch follows the first, with no
        // ordering between the two jobs.
        kotlinx.coroutines.BuildersKt.launch(a2, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ChannelOneFlowCollector(owner, null));
        kotlinx.coroutines.BuildersKt.launch(a2, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ChannelTwoFlowCollector(owner, null));
        return kotlin.Unit.INSTANCE;
    }
}
