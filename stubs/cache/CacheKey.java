// Stand-in for Glide's Key: what a disk cache (DiskCache) files its entries under.
package cache;

/**
 * Glide's Key requires updateDiskCacheKey; this class has none and compares by identity.
 */
public class CacheKey {
}
