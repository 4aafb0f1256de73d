// Stand-in for a component of the ML Kit context that others are built on.
package mlkit;

public class BaseComponent {
}
