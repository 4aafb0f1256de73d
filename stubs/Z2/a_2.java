// Stand-in for a library interface of a resource that can be cleared and closed (the merged media
// helper does nothing on either).
package Z2;

public interface a_2 {
    void clear();

    void close();
}
