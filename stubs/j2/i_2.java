// Stand-in for the WebVTT subtitle decoder: it decodes nothing.
package j2;

public final class i_2 implements a2.l_2 {
}
