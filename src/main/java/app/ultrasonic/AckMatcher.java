/*
 * Checks each incoming protocol frame against an expected command and keeps running tallies for
 * the wait that created it. Every frame raises a shared counter and a per-command count before the
 * match test. A match writes one debug line with elapsed time, counts and the owner's status.
 * create copies the captured values into a fresh instance for each frame, so all instances share
 * the same IntRef and map and the totals keep growing. The Boolean result tells the caller whether
 * the expected frame has arrived.
 */
package app.ultrasonic;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;

import app.ble.ProtocolFrame;

import kotlin.ResultKt;

public final class AckMatcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int expectedCommand;
    public final String deviceTag;
    public final long startTime;
    public final UltrasonicBridge owner;
    public Object frame;
    /**
     * Shared by the creator and every copy made in create; element counts all frames seen,
     * matching or not.
     */
    public final kotlin.jvm.internal.Ref.IntRef stats;
    public final LinkedHashMap responseCounts;

    public AckMatcher(
        final int expectedCommand,
        final long startTime,
        final String deviceTag,
        final LinkedHashMap responseCounts,
        final kotlin.coroutines.Continuation completion,
        final kotlin.jvm.internal.Ref.IntRef stats,
        final UltrasonicBridge owner
    ) {
        super(2, completion);
        this.stats = stats;
        this.responseCounts = responseCounts;
        this.expectedCommand = expectedCommand;
        this.deviceTag = deviceTag;
        this.startTime = startTime;
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((AckMatcher) this.create((ProtocolFrame) o, (kotlin.coroutines.Continuation) o2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(final Object frame, final kotlin.coroutines.Continuation completion) {
        final AckMatcher ackMatcher = new AckMatcher(this.expectedCommand, this.startTime, this.deviceTag, this.responseCounts, completion, this.stats, this.owner);
        ackMatcher.frame = frame;
        return ackMatcher;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final ProtocolFrame frame = (ProtocolFrame) this.frame;
        ResultKt.throwOnFailure(o);
        final kotlin.jvm.internal.Ref.IntRef stats = this.stats;
        // The count is raised before the match test, so a hit is included: two misses and then a
        // hit log responses=3.
        ++stats.element;
        final Integer value = frame.command;
        final int intValue = frame.command;
        final LinkedHashMap responseCounts = this.responseCounts;
        final Integer key = (Integer) responseCounts.get(value);
        // A command seen for the first time has no entry, so null is read as 0 and 1 is stored.
        responseCounts.put(value, ((key != null) ? key : 0) + 1);
        final boolean matched = intValue == this.expectedCommand;
        if (matched) {
            // Radix 16 gives lowercase digits without padding, so an expectedCommand of 162 logs
            // as command=0xa2.
            final String hexString = Integer.toString(this.expectedCommand, 16);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hexString, "toString(...)");
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            final long startTime = this.startTime;
            final int responses = stats.element;
            final String formatStats = this.owner.formatStats(responseCounts);
            final String statusLine = this.owner.statusLine();
            final StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(this.deviceTag);
            sb.append("] ack matched command=0x");
            sb.append(hexString);
            sb.append(" elapsed=");
            // startTime is subtracted from elapsedRealtime, so it must come from the same clock; a
            // start at 1000 and a hit at 1250 give elapsed=250ms.
            sb.append(elapsedRealtime - startTime);
            sb.append("ms responses=");
            sb.append(responses);
            sb.append(" stats=");
            sb.append(formatStats);
            sb.append(" ");
            sb.append(statusLine);
            Log.d("UltrasonicBridge", sb.toString());
        }
        return matched;
    }
}
