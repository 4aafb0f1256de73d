// Stand-in for Play services' CancellationTokenSource (R8-merged class; kind 6 is the token
// source): s is its token, h() cancels it.
package A2;

import A.i2_2;

public final class g_2 {
	public final int kind;
	public final Object s = new i2_2();

	public g_2(int kind) {
		this.kind = kind;
	}

	public void h() {
		((i2_2) s).cancel();
	}
}
