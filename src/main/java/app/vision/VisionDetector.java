package app.vision;

import A.i2_2;

import A2.g_2;

import C5.f_2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import s5.j_2;

/**
 * Base vision class which manages a model resource and releases it when closed.
 */
public abstract class VisionDetector implements Closeable, LifecycleObserver {
  public final g_2 resourceGuard;
  public final T4.d_2 resourceHolder;
  public final AtomicBoolean closed = new AtomicBoolean(false);
  public final Executor executor;

  public VisionDetector(
      j_2 resourceHolder, Executor executor) {
    this.resourceHolder = resourceHolder;
    resourceGuard = new g_2(6);
    this.executor = executor;
    ((AtomicInteger) resourceHolder.b).incrementAndGet();
    i2_2 token = (i2_2) resourceGuard.s;
    // Runs ModelPreloadTask on the executor. VisionRegistrar's x logs a failure instead of
    // throwing.
    resourceHolder.a(
            executor, ModelPreloadTask.INSTANCE, token)
        .a(VisionRegistrar.INSTANCE);
  }

  /**
   * Also runs on ON_DESTROY when registered as a lifecycle observer.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  @Override
  public synchronized void close() {
    // Only the first call proceeds. Later or concurrent calls return at once.
    if (closed.getAndSet(true)) {
      return;
    }
    resourceGuard.h();
    // The closed flag is already set, so after this throw the release is never retried.
    if (((AtomicInteger) resourceHolder.b).get() <= 0) {
      throw new IllegalStateException();
    }
    // Hand the release of the model resource to its task queue.
    E4.g_2 completion = new E4.g_2();
    L4.c_2 releaseTask = new L4.c_2(13, resourceHolder, completion);
    ((P6.c_2) resourceHolder.a).f(releaseTask, executor);
  }

  public static final f_2 LOGGER =
      new f_2("MobileVisionBase", 4, "");
}
