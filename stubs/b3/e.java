// Stand-in for a subtitle decoder chosen by kind (15: WebVTT in MP4 boxes): it keeps its kind and
// decodes nothing.
package b3;

public final class e implements a2.l_2 {
    public final int kind;

    public e(int kind) {
        this.kind = kind;
    }
}
