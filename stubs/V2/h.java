// Stand-in for Glide's Key: what a disk cache (s3.c_2) files its entries under.
package V2;

public class h {
}
