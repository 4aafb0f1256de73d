// Stand-in for ML Kit's release task (R8-merged runnable; kind 13): drops a model resource's
// reference (first, a mlkit.ModelResource) and then completes the release task source (second, an tasks.TaskCompletionSource).
package mlkit;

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
		((mlkit.ModelResource) first).releaseReference();
		((tasks.TaskCompletionSource) second).setResult(null);
	}
}
