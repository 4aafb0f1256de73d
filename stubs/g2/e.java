// Stand-in for the TTML subtitle decoder: it decodes nothing.
package g2;

public final class e implements a2.l_2 {
}
