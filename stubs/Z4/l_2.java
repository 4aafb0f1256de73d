// Stand-in for a library callback that takes a string (f; the merged media helper ignores it).
package Z4;

public interface l_2 {
    void f(String value);
}
