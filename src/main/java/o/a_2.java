package o;

/** Turns one value into another; may fail. */
public interface a_2 {
    Object apply_2(Object value) throws Exception;
}
