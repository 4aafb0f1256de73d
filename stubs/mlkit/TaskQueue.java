// Stand-in for ML Kit's TaskQueue: submit(task, executor) runs the task on the executor, one task of
// the queue at a time.
package mlkit;

import java.util.concurrent.Executor;

public final class TaskQueue {
	public void submit(Runnable task, Executor executor) {
		executor.execute(() -> {
			synchronized (this) {
				task.run();
			}
		});
	}
}
