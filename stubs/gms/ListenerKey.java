// Stand-in for Play services' ListenerHolder.ListenerKey: a listener and its type name; equal
// for the same listener object and type.
package gms;

import java.util.Objects;

public final class ListenerKey {
	public final Object listener;
	public final String type;

	public ListenerKey(Object listener, String type) {
		this.listener = listener;
		this.type = type;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ListenerKey)) return false;
		ListenerKey key = (ListenerKey) other;
		return listener == key.listener && type.equals(key.type);
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(listener) + type.hashCode();
	}
}
