// Stand-in for an entry of Glide's resource decoder registry: which data class it decodes and
// which resource class it yields.
package registry;

public final class ResourceEntry {
	public final Class<?> dataClass;
	public final Class<?> resourceClass;

	public ResourceEntry(Class<?> dataClass, Class<?> resourceClass) {
		this.dataClass = dataClass;
		this.resourceClass = resourceClass;
	}
}
