// Stand-in for Firebase components' ComponentFactory: create builds a component from its container.
package components;

public interface ComponentFactory {
	Object create(ComponentContainer container);
}
