// Stand-in for a library callback handed its pending requests (i; the merged media helper clears
// the list).
package p6;

public interface a_2 {
    void i(Object pendingRequests);
}
