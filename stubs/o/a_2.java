// Stand-in for CameraX's processing Operation (such as the postview image to bitmap step): turns
// one value into another; may fail.
package o;

public interface a_2 {
    Object apply_2(Object value) throws Exception;
}
