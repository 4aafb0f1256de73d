// Stand-in for an ML Kit component built on the one it is given from the component container.
package mlkit;

public final class DependentComponent {
    public final Object dependency;

    public DependentComponent(Object dependency) {
        this.dependency = dependency;
    }
}
