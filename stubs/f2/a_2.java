// Stand-in for the SubRip subtitle decoder: it decodes nothing.
package f2;

public final class a_2 implements a2.l_2 {
}
