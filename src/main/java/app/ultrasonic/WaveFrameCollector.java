/*
 * Receives items from three flows, chosen by kind: kind 0 takes protocol frames, kind 1 takes
 * single-wave results and any other kind takes full-wave results. Frames are timestamped and
 * forwarded to the bridge's responseFrames. Wave results reach onWaveFrame only when they match
 * the bridge's current sweepMode. emit never suspends and always returns Unit.
 */
package app.ultrasonic;

import android.os.SystemClock;

import app.ble.FullWaveResult;
import app.ble.ProtocolFrame;
import app.ble.SingleWaveResult;

public final class WaveFrameCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final int kind;
    public final UltrasonicBridge owner;

    public WaveFrameCollector(UltrasonicBridge owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.kind) {
            case 0:
                final ProtocolFrame frame = (ProtocolFrame) obj;
                // Record the arrival time of command 130 / 132 frames.
                if (frame.command == 130 || frame.command == 132) {
                    long currentTime = SystemClock.elapsedRealtime();
                    owner.lastFrameTime = currentTime;
                    // The append and the prune happen under one lock on frameTimes, so other
                    // holders of that lock never see an entry that was added but not yet pruned
                    // against the same time.
                    synchronized (owner.frameTimes) {
                        owner.frameTimes.addLast(currentTime);
                        owner.pruneFrameTimes(currentTime);
                    }
                }
                // Every frame is offered here, not just commands 130 and 132, and tryEmit does not
                // suspend.
                owner.responseFrames.tryEmit(frame);
                return kotlin.Unit.INSTANCE;
            case 1:
                final SingleWaveResult single = (SingleWaveResult) obj;
                if (owner.sweepMode == WaveChannel.SINGLE) {
                    // Single-wave results carry no channel id, so 0 is passed.
                    owner.onWaveFrame(0, single.waveStartPosition, single.temperature, single.waveform, WaveChannel.SINGLE);
                }
                return kotlin.Unit.INSTANCE;
            default:
                final FullWaveResult full = (FullWaveResult) obj;
                if (owner.sweepMode == WaveChannel.FULL) {
                    owner.onWaveFrame(full.channelId, full.waveStartPosition, full.temperature, full.waveform, WaveChannel.FULL);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
