// Stand-in for an ML Kit component built on the one it is given from the component container.
package mlkit;

public final class DependentComponent {
    public final Object a;

    public DependentComponent(Object dependency) {
        this.a = dependency;
    }
}
