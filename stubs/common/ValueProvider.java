// Stand-in for a library's Provider interface: it supplies a value on each call.
package common;

public interface ValueProvider {
    Object get();
}
