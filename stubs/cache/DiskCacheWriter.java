// Stand-in for Glide's DiskCache.Writer: what a disk cache put (cache.DiskCache's k) writes the entry with.
package cache;

public class DiskCacheWriter {
}
