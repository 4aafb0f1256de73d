package app.ultrasonic;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import y4.t7_2;

/**
 * Kind 0 handles single-wave stream errors and kind 1 full-wave errors. Any other kind expects an
 * H3.f_2 owner.
 */
public final class WaveErrorHandler extends m7.g_2 implements t7.q_2 {
    public final Object owner;
    public Throwable L$0;
    public final int kind;

    public WaveErrorHandler(Object owner, k7.c_2 completion, int kind) {
        super(3, completion);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object e(Object p0, Object p1, Object p2) {
        // Every error builds a new instance of the same kind, stores the throwable in L$0 and runs
        // l() at once.
        switch (this.kind) {
            case 0:
                WaveErrorHandler waveErrorHandler = new WaveErrorHandler((UltrasonicBridge) this.owner, (k7.c_2) p2, 0);
                waveErrorHandler.L$0 = (Throwable) p1;
                g7.m_2 unit = g7.m_2.a;
                waveErrorHandler.l(unit);
                return unit;
            case 1:
                WaveErrorHandler waveErrorHandler2 = new WaveErrorHandler((UltrasonicBridge) this.owner, (k7.c_2) p2, 1);
                waveErrorHandler2.L$0 = (Throwable) p1;
                g7.m_2 unit2 = g7.m_2.a;
                waveErrorHandler2.l(unit2);
                return unit2;
            default:
                WaveErrorHandler waveErrorHandler3 = new WaveErrorHandler((H3.f_2) this.owner, (k7.c_2) p2, 2);
                waveErrorHandler3.L$0 = (Throwable) p1;
                g7.m_2 unit3 = g7.m_2.a;
                waveErrorHandler3.l(unit3);
                return unit3;
        }
    }

    @Override
    public final Object l(Object obj) {
        switch (this.kind) {
            case 0:
                Throwable th = this.L$0;
                t7_2.b(obj);
                Log.e("UltrasonicBridge", "[WAVE] single-wave stream error", th);
                ((UltrasonicBridge) this.owner).emitError("WAVE_PARSE_ERROR", th.getMessage() != null ? th.getMessage() : "Single wave parse error", null);
                return g7.m_2.a;
            case 1:
                Throwable th2 = this.L$0;
                t7_2.b(obj);
                Log.e("UltrasonicBridge", "[WAVE] full-wave stream error", th2);
                ((UltrasonicBridge) this.owner).emitError("WAVE_PARSE_ERROR", th2.getMessage() != null ? th2.getMessage() : "Full wave parse error", null);
                return g7.m_2.a;
            default:
                t7_2.b(obj);
                Throwable th3 = this.L$0;
                Log.e("PipePresenceSrc", "Error in camera ID flow collection.", th3);
                H3.f_2 presenceSource = (H3.f_2) this.owner;
                // The error is forwarded only while flag y is set. Otherwise it is just logged.
                if (((AtomicBoolean) presenceSource.y).get()) {
                    presenceSource.g(null, th3);
                } else {
                    Integer.valueOf(Log.d("PipePresenceSrc", "Ignoring error because monitoring is stopped."));
                }
                return g7.m_2.a;
        }
    }
}
