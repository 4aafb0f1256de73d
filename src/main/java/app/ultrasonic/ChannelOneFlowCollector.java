package app.ultrasonic;

import kotlin.ResultKt;

/**
 * Collects the bridge's single-wave channel into a {@link WaveFrameCollector} of kind 1, until the
 * job running it is cancelled.
 */
public final class ChannelOneFlowCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final UltrasonicBridge owner;
    public int label;

    public ChannelOneFlowCollector(final UltrasonicBridge owner, final kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((ChannelOneFlowCollector) this.create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object scope, final kotlin.coroutines.Continuation completion) {
        return new ChannelOneFlowCollector(this.owner, completion);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                final Object collected = kotlinx.coroutines.flow.FlowKt.receiveAsFlow(this.owner.protocol.getSingleWaveChannel())
                        .collect(new WaveFrameCollector(this.owner, 1), this);
                if (collected == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return collected;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return kotlin.Unit.INSTANCE;
    }
}
