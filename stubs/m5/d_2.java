// Stand-in for an ML Kit component built on the one it is given from the component container.
package m5;

public final class d_2 {
    public final Object a;

    public d_2(Object dependency) {
        this.a = dependency;
    }
}
