package Z4;

public interface l_2 {
    void f(String value);
}
