package app.ultrasonic;

import kotlin.ResultKt;

/**
 * Collects the bridge's full-wave cycle channel into a {@link WaveFrameCollector} of kind 2, until the
 * job running it is cancelled.
 */
public final class ChannelTwoFlowCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final UltrasonicBridge owner;
    public int label;

    public ChannelTwoFlowCollector(final UltrasonicBridge owner, final kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((ChannelTwoFlowCollector) this.create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object scope, final kotlin.coroutines.Continuation completion) {
        return new ChannelTwoFlowCollector(this.owner, completion);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                final Object collected = kotlinx.coroutines.flow.FlowKt.receiveAsFlow(this.owner.protocol.getCycleChannel())
                        .collect(new WaveFrameCollector(this.owner, 2), this);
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
