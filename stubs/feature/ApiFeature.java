// Stand-in for Play services' Feature: a named API feature and the version the service offers.
package feature;

public final class ApiFeature {
	public final String name;
	private final long version;

	public ApiFeature(String name, long version) {
		this.name = name;
		this.version = version;
	}

	public long getVersion() {
		return version;
	}
}
