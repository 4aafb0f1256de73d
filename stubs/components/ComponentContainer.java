// Stand-in for Firebase components' ComponentContainer: setOf returns the set of components
// registered for a type, get the one component registered for it (null if none).
package components;

import java.util.Set;

public interface ComponentContainer {
	Set<?> setOf(Class<?> type);

	default Object get(Class<?> type) {
		Set<?> components = setOf(type);
		return components.isEmpty() ? null : components.iterator().next();
	}
}
