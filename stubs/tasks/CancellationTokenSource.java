// Stand-in for Play services' CancellationTokenSource (R8-merged class; kind 6 is the token
// source): s is its token, h() cancels it.
package tasks;

import tasks.CancellationToken;

public final class CancellationTokenSource {
	public final int kind;
	public final Object s = new CancellationToken();

	public CancellationTokenSource(int kind) {
		this.kind = kind;
	}

	public void h() {
		((CancellationToken) s).cancel();
	}
}
