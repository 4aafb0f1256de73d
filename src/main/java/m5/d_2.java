package m5;

/** A component built on the one it is given from the container. */
public final class d_2 {
    public final Object a;

    public d_2(Object dependency) {
        this.a = dependency;
    }
}
