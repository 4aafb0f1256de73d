// Stand-in for a library interface of a resource that can be cleared and closed (the merged media
// helper does nothing on either).
package common;

public interface ClearableResource {
    void clear();

    void close();
}
