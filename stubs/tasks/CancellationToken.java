// Stand-in for Play services' CancellationToken: set once, when its source (CancellationTokenSource) cancels.
package tasks;

public final class CancellationToken {
	private volatile boolean cancelled;

	public boolean isCancellationRequested() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
