// Stand-in for the ArrayMap that Glide's model-to-resource-class cache keeps its entries in.
package cache;

import java.util.HashMap;

public class IndexedStore extends HashMap<Object, Object> {
	public IndexedStore(int capacity) {
		super(capacity);
	}
}
