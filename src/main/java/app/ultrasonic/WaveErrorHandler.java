/*
 * Turns flow errors into log lines and reports. For the two wave kinds the throwable goes to the
 * bridge's emitError under the code WAVE_PARSE_ERROR. For the camera kind it may go to the
 * presence source's update. invoke builds a new handler of the same kind around the given
 * continuation, stores the throwable and runs the body at once, so handling is finished before
 * invoke returns.
 */
package app.ultrasonic;

import android.util.Log;

import kotlin.ResultKt;

import camera.CameraPresenceSource;

/**
 * Kind 0 handles single-wave stream errors and kind 1 full-wave errors. Any other kind expects an
 * CameraPresenceSource owner.
 */
public final class WaveErrorHandler extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function3<Object, Object, Object, Object> {
    public final Object owner;
    public Throwable L$0;
    /**
     * Fixed at construction; it selects both the owner type and the body that runs.
     */
    public final int kind;

    public WaveErrorHandler(Object owner, kotlin.coroutines.Continuation completion, int kind) {
        super(3, completion);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        // The first argument is not read; the second must be the Throwable and the third the
        // continuation. owner is cast here, so a kind that does not fit its owner fails with
        // ClassCastException.
        switch (this.kind) {
            case 0:
                WaveErrorHandler waveErrorHandler = new WaveErrorHandler((UltrasonicBridge) this.owner, (kotlin.coroutines.Continuation) p2, 0);
                waveErrorHandler.L$0 = (Throwable) p1;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                waveErrorHandler.invokeSuspend(unit);
                // Unit is returned whatever the body returns.
                return unit;
            case 1:
                WaveErrorHandler waveErrorHandler2 = new WaveErrorHandler((UltrasonicBridge) this.owner, (kotlin.coroutines.Continuation) p2, 1);
                waveErrorHandler2.L$0 = (Throwable) p1;
                kotlin.Unit unit2 = kotlin.Unit.INSTANCE;
                waveErrorHandler2.invokeSuspend(unit2);
                return unit2;
            default:
                WaveErrorHandler waveErrorHandler3 = new WaveErrorHandler((CameraPresenceSource) this.owner, (kotlin.coroutines.Continuation) p2, 2);
                waveErrorHandler3.L$0 = (Throwable) p1;
                kotlin.Unit unit3 = kotlin.Unit.INSTANCE;
                waveErrorHandler3.invokeSuspend(unit3);
                return unit3;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                Throwable th = this.L$0;
                ResultKt.throwOnFailure(obj);
                // After logging, a throwable without a message is still reported, with the fixed
                // text used as the message; the third emitError argument is null.
                Log.e("UltrasonicBridge", "[WAVE] single-wave stream error", th);
                ((UltrasonicBridge) this.owner).emitError("WAVE_PARSE_ERROR", th.getMessage() != null ? th.getMessage() : "Single wave parse error", null);
                return kotlin.Unit.INSTANCE;
            case 1:
                Throwable th2 = this.L$0;
                ResultKt.throwOnFailure(obj);
                Log.e("UltrasonicBridge", "[WAVE] full-wave stream error", th2);
                ((UltrasonicBridge) this.owner).emitError("WAVE_PARSE_ERROR", th2.getMessage() != null ? th2.getMessage() : "Full wave parse error", null);
                return kotlin.Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                Throwable th3 = this.L$0;
                Log.e("PipePresenceSrc", "Error in camera ID flow collection.", th3);
                CameraPresenceSource presenceSource = (CameraPresenceSource) this.owner;
                // The error is forwarded only while the source monitors. Otherwise it is just logged.
                if (presenceSource.monitoring.get()) {
                    // The first update argument is null, so only the throwable is passed on.
                    presenceSource.update(null, th3);
                } else {
                    Integer.valueOf(Log.d("PipePresenceSrc", "Ignoring error because monitoring is stopped."));
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
