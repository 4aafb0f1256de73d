// Stand-in for Firebase components' ComponentContainer: c returns the set of components
// registered for a type, b the one component registered for it (null if none).
package b5;

import java.util.Set;

public interface r_2 {
	Set<?> c(Class<?> type);

	default Object b(Class<?> type) {
		Set<?> components = c(type);
		return components.isEmpty() ? null : components.iterator().next();
	}
}
