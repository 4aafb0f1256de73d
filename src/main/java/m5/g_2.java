package m5;

/** A component of the ML Kit context that others are built on. */
public class g_2 {
}
