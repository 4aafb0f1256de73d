package app.vision;

import b5.r_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class VisionRegistrar implements E4.d_2, b5.b_2 {
  public static final VisionRegistrar INSTANCE = new VisionRegistrar();
  public static final VisionRegistrar ALT_INSTANCE = new VisionRegistrar();

  /**
   * Returns a new instance when the container holds no u5.d_2 values. Any value makes it throw a
   * ClassCastException.
   */
  @Override
  public Object t(r_2 container) {
    Set<?> values = container.c(u5.d_2.class);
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
  public void x(Exception exception) {
    VisionDetector.LOGGER.a("MobileVisionBase", "Error preloading model resource", exception);
  }
}
