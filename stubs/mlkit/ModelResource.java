// Stand-in for ML Kit's ModelResource: a reference count, a task queue, and a model that
// is loaded before the first task runs and released when the last reference is let go.
package mlkit;

import tasks.CancellationToken;
import tasks.TaskCompletionSource;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ModelResource {
	public final TaskQueue taskQueue = new TaskQueue();
	public final AtomicInteger referenceCount = new AtomicInteger(0);
	private final AtomicBoolean loaded = new AtomicBoolean(false);

	protected abstract void load() throws Exception;

	protected abstract void release();

	// Runs task on the queue once the model is loaded. A cancelled token skips it.
	public TaskCompletionSource callAfterLoad(Executor executor, Callable<?> task, CancellationToken token) {
		TaskCompletionSource completion = new TaskCompletionSource();
		taskQueue.submit(() -> {
			if (token.isCancellationRequested()) {
				completion.setCancelled();
				return;
			}
			try {
				if (!loaded.get()) {
					load();
					loaded.set(true);
				}
				completion.setResult(task.call());
			} catch (Exception e) {
				completion.setException(e);
			}
		}, executor);
		return completion;
	}

	// Drops one reference; the model is released when none is left.
	public void releaseReference() {
		if (referenceCount.decrementAndGet() == 0 && loaded.getAndSet(false)) {
			release();
		}
	}
}
