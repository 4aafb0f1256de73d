// Stand-in for a library's Provider interface: it supplies a value on each call.
package c6;

public interface a_2 {
    Object get();
}
