// Stand-in for Play services' CancellationTokenSource (R8-merged class; kind 6 is the token
// source): getToken() gives its token, cancel() cancels it.
package tasks;

public final class CancellationTokenSource {
	public final int kind;
	private final CancellationToken token = new CancellationToken();

	public CancellationTokenSource(int kind) {
		this.kind = kind;
	}

	public CancellationToken getToken() {
		return token;
	}

	public void cancel() {
		token.cancel();
	}
}
