/*
 * Serves both as a component factory and as the failure listener VisionDetector attaches to model
 * preloading. INSTANCE is the shared listener that VisionDetector uses.
 */
package app.vision;

import components.ComponentContainer;
import components.ComponentFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import mlkit.DetectorRegistration;

import tasks.OnFailureListener;

public final class VisionRegistrar implements OnFailureListener, ComponentFactory {
  public static final VisionRegistrar INSTANCE = new VisionRegistrar();
  public static final VisionRegistrar ALT_INSTANCE = new VisionRegistrar();

  /**
   * Returns a new instance when the container has no DetectorRegistration values. Any value makes it throw a
   * ClassCastException.
   */
  @Override
  public Object create(ComponentContainer container) {
    Set<?> values = container.setOf(DetectorRegistration.class);
    VisionRegistrar visionRegistrar = new VisionRegistrar();
    new HashMap<>();
    new HashMap<>();
    Iterator<?> iterator = values.iterator();
    if (iterator.hasNext()) {
      iterator.next();
      throw new ClassCastException();
    }
    return visionRegistrar;
  }

  @Override
  public void onFailure(Exception exception) {
    // The exception is logged under the MobileVisionBase tag and is not rethrown.
    VisionDetector.LOGGER.e("MobileVisionBase", "Error preloading model resource", exception);
  }
}
