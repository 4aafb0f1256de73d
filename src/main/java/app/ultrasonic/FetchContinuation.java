package app.ultrasonic;

import java.util.LinkedHashMap;

public final class FetchContinuation extends m7.c_2 {
    public int I$0;
    public long J$0;
    public int label;
    public final UltrasonicBridge owner;
    public Object result;
    public String tag;
    public LinkedHashMap counts;
    public u7.o_2 state;

    public FetchContinuation(final UltrasonicBridge owner, final m7.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object l(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The 0, 0L and null arguments are only placeholders on resume. The state saved in these
        // fields travels with this object.
        return UltrasonicBridge.awaitAck(this.owner, 0, 0L, null, this);
    }
}
