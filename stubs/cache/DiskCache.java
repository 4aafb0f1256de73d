// Stand-in for Glide's DiskCache: get gives the file cached under a key (none in the merged media
// helper's no-op cache), put puts an entry through a writer.
package cache;

import java.io.File;

/**
 * Glide's DiskCache also declares delete and clear.
 */
public interface DiskCache {
    File get(CacheKey key);

    void put(CacheKey key, DiskCacheWriter writer);
}
