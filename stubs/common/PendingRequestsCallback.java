// Stand-in for a library callback handed its pending requests (i; the merged media helper clears
// the list).
package common;

public interface PendingRequestsCallback {
    void i(Object pendingRequests);
}
