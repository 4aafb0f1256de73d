package a2;

/** A subtitle decoder for one format. */
public interface l_2 {
}
