package W3;

public interface b_2 {
    void a();

    int n(int value);
}
