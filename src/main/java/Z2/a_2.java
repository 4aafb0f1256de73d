package Z2;

public interface a_2 {
    void clear();

    void close();
}
