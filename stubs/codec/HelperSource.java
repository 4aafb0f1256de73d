// Stand-in for a library type whose instance the merged media helper's two-argument constructor
// takes as its source (and ignores).
package codec;

public class HelperSource {
}
