// Stand-in for Play services' CancellationToken: set once, when its source (A2.g_2) cancels.
package A;

public final class i2_2 {
	private volatile boolean cancelled;

	public boolean isCancellationRequested() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
