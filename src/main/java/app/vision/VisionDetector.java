/*
 * Ties a detector to a shared model resource. Construction takes a reference and schedules
 * ModelPreloadTask after the model loads. close cancels that pending work and submits a
 * ModelReleaseTask to the resource's task queue. close takes effect at most once, whether called
 * directly or through ON_DESTROY.
 */
package app.vision;

import tasks.CancellationToken;

import tasks.CancellationTokenSource;

import gms.GmsLogger;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import mlkit.DetectorModel;
import mlkit.ModelReleaseTask;
import mlkit.ModelResource;
import tasks.TaskCompletionSource;

/**
 * Base vision class which manages a model resource and releases it when closed.
 */
public abstract class VisionDetector implements Closeable, LifecycleObserver {
  public final CancellationTokenSource resourceGuard;
  public final ModelResource resourceHolder;
  public final AtomicBoolean closed = new AtomicBoolean(false);
  public final Executor executor;

  public VisionDetector(
      DetectorModel resourceHolder, Executor executor) {
    this.resourceHolder = resourceHolder;
    resourceGuard = new CancellationTokenSource(6);
    this.executor = executor;
    // close checks this count before releasing, so it must stay positive while any detector is
    // open.
    resourceHolder.referenceCount.incrementAndGet();
    CancellationToken token = resourceGuard.getToken();
    // Runs ModelPreloadTask on the executor. VisionRegistrar's onFailure logs a failure instead of
    // throwing.
    resourceHolder.callAfterLoad(
            executor, ModelPreloadTask.INSTANCE, token)
        .addOnFailureListener(VisionRegistrar.INSTANCE);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  @Override
  public synchronized void close() {
    // getAndSet makes repeated or concurrent closes return early after the first.
    if (closed.getAndSet(true)) {
      return;
    }
    // Cancels the token handed to callAfterLoad in the constructor.
    resourceGuard.cancel();
    if (resourceHolder.referenceCount.get() <= 0) {
      // A count of zero or less throws here, after the detector is already marked closed.
      throw new IllegalStateException();
    }
    // Hand the release of the model resource to its task queue.
    TaskCompletionSource completion = new TaskCompletionSource();
    ModelReleaseTask releaseTask = new ModelReleaseTask(13, resourceHolder, completion);
    resourceHolder.taskQueue.submit(releaseTask, executor);
  }

  public static final GmsLogger LOGGER =
      new GmsLogger("MobileVisionBase", 4, "");
}
