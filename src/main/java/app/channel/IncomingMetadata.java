/*
 * Immutable: both fields are fixed at construction and read directly, with no checks.
 */
package app.channel;

// The display name and size of a shared file, as MainActivity.queryFileInfo reads them; either may be null.
public final class IncomingMetadata {

	public final String name;

	public final Long size;

	public IncomingMetadata(String name, Long size) {
		this.name = name;
		this.size = size;
	}
}
