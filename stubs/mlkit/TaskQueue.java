// Stand-in for ML Kit's TaskQueue: f(task, executor) runs the task on the executor, one task of
// the queue at a time.
package mlkit;

import java.util.concurrent.Executor;

public final class TaskQueue {
	public void f(Runnable task, Executor executor) {
		executor.execute(() -> {
			synchronized (this) {
				task.run();
			}
		});
	}
}
