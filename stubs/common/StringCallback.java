// Stand-in for a library callback that takes a string (f; the merged media helper ignores it).
package common;

public interface StringCallback {
    void f(String value);
}
