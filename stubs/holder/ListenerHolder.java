// Stand-in for Play services' ListenerHolder: a listener and its key; both are cleared when the
// holder is let go.
package holder;

import gms.ListenerKey;

public final class ListenerHolder {
	public volatile Object listener;
	public volatile Object key;

	public ListenerHolder(Object listener, String type) {
		this.listener = listener;
		this.key = new ListenerKey(listener, type);
	}
}
