// Stand-in for Glide's DiskCache.Writer: what a disk cache put (DiskCache's put) writes the entry with.
package cache;

/**
 * Glide's Writer is an interface with write(File); this class has no such method.
 */
public class DiskCacheWriter {
}
