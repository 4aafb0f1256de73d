package p6;

public interface a_2 {
    void i(Object pendingRequests);
}
