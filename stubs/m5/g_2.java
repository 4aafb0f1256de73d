// Stand-in for a component of the ML Kit context that others are built on.
package m5;

public class g_2 {
}
