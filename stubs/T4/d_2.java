// Stand-in for ML Kit's ModelResource: a reference count (b), a task queue (a), and a model that
// is loaded before the first task runs and released when the last reference is let go.
package T4;

import A.i2_2;
import E4.g_2;
import P6.c_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class d_2 {
	public final Object a = new c_2();
	public final Object b = new AtomicInteger(0);
	private final AtomicBoolean loaded = new AtomicBoolean(false);

	protected abstract void load() throws Exception;

	protected abstract void release();

	// Runs task on the queue once the model is loaded. A cancelled token skips it.
	public g_2 a(Executor executor, Callable<?> task, i2_2 token) {
		g_2 completion = new g_2();
		((c_2) a).f(() -> {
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
		if (((AtomicInteger) b).decrementAndGet() == 0 && loaded.getAndSet(false)) {
			release();
		}
	}
}
