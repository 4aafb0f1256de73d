// Stand-in for a library callback handed its pending requests (the merged media helper clears
// the list).
package common;

public interface PendingRequestsCallback {
    void onPendingRequests(Object pendingRequests);
}
