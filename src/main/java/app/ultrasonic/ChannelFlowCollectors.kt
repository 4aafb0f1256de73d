/*
 * Each block turns one of the protocol's channels into a flow and feeds every element to a new
 * WaveFrameCollector, tagged 1 for single waves and 2 for cycles. receiveAsFlow hands each element
 * to only one receiver. collect suspends until the channel closes or the coroutine is cancelled,
 * and the completion argument is ignored.
 */
package app.ultrasonic

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.receiveAsFlow

/** Collects the bridge's single-wave channel into a [WaveFrameCollector] of kind 1 (started by [WaveJobStarter]). */
class ChannelOneFlowCollector(
    private val owner: UltrasonicBridge,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        owner.protocol.singleWaveChannel.receiveAsFlow().collect(WaveFrameCollector(owner, 1))
}

/** Collects the bridge's full-wave cycle channel into a [WaveFrameCollector] of kind 2 (started by [WaveJobStarter]). */
class ChannelTwoFlowCollector(
    private val owner: UltrasonicBridge,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        owner.protocol.cycleChannel.receiveAsFlow().collect(WaveFrameCollector(owner, 2))
}
