// Stand-in for Glide's DiskCache.Writer: what a disk cache put (s3.c_2's k) writes the entry with.
package U4;

public class c_2 {
}
