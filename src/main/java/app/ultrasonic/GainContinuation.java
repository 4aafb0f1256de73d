package app.ultrasonic;

public final class GainContinuation extends m7.c_2 {
    public int I$0;
    public int I$1;
    public Double L$0;
    public MeasurementParameters L$1;
    public N7.a_2 L$2;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;

    public GainContinuation(final UltrasonicBridge owner, final m7.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object l(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The null arguments are placeholders; the saved fields carry the real state into
        // applySweepParams.
        return UltrasonicBridge.applySweepParams(this.owner, null, null, this);
    }
}
