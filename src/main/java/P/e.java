package P;

/** Two clocks in microseconds: G counts through deep sleep, p does not. */
public interface e {
    long G();

    long p();
}
