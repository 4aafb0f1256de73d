// Stand-in for a library interface of two calls: run(), an action, and map(int), which maps an int (the
// merged media helper does nothing and returns it unchanged).
package common;

public interface IntMapper {
    void run();

    int map(int value);
}
