// Stand-in for a library callback that takes a string (the merged media helper ignores it).
package common;

public interface StringCallback {
    void accept(String value);
}
