// Stand-in for ML Kit's release task (R8-merged runnable; kind 13): drops a model resource's
// reference (first, a T4.d_2) and then completes the release task source (second, an E4.g_2).
package L4;

public final class c_2 implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;

	public c_2(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public void run() {
		if (kind != 13) throw new IllegalStateException("Unknown task kind " + kind);
		((T4.d_2) first).releaseReference();
		((E4.g_2) second).setResult(null);
	}
}
