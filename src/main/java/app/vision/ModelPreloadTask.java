package app.vision;

import gms.GmsLogger;

import java.util.concurrent.Callable;

// No-op task handed to the model resource when a detector is created.
public final class ModelPreloadTask implements Callable {
  public static final ModelPreloadTask INSTANCE = new ModelPreloadTask();
  @Override
  public final Object call() {
    GmsLogger logger = VisionDetector.LOGGER;
    return null;
  }
}
