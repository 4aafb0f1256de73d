package c6;

/** Supplies a value on each call. */
public interface a_2 {
    Object get();
}
