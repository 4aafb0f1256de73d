// Stand-in for CameraX's processing Operation (such as the postview image to bitmap step): turns
// one value into another; may fail.
package camera;

/**
 * CameraX's Operation is generic in its input and output and declares only ImageCaptureException.
 */
public interface Operation {
    Object apply(Object value) throws Exception;
}
