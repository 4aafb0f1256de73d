// Stand-in for a library interface of two calls: a(), an action, and n(int), which maps an int (the
// merged media helper does nothing and returns it unchanged).
package common;

public interface IntMapper {
    void a();

    int n(int value);
}
