// Stand-in for ML Kit's release task (R8-merged runnable; kind 13): drops a model resource's
// reference (first, a ModelResource) and then completes the release task source (second, an TaskCompletionSource).
package mlkit;

import tasks.TaskCompletionSource;

public final class ModelReleaseTask implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;

	public ModelReleaseTask(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public void run() {
		if (kind != 13) throw new IllegalStateException("Unknown task kind " + kind);
		((ModelResource) first).releaseReference();
		((TaskCompletionSource) second).setResult(null);
	}
}
