// Stand-in for RecyclerView's ViewBoundsCheck.BoundFlags: flags says, for each of the four
// comparisons (child start/end against parent start/end), which outcomes (GT 1, EQ 2, LT 4) are
// allowed, in nibbles 0 (start/start), 1 (start/end), 2 (end/start) and 3 (end/end).
package bounds;

public final class BoundFlags {
	public int flags;
	public int parentStart;
	public int parentEnd;
	public int childStart;
	public int childEnd;

	private static int compare(int x, int y) {
		if (x > y) return 1;
		if (x == y) return 2;
		return 4;
	}

	private boolean allows(int shift, int x, int y) {
		return (flags & (7 << shift)) == 0 || (flags & (compare(x, y) << shift)) != 0;
	}

	public boolean boundsMatch() {
		return allows(0, childStart, parentStart)
				&& allows(4, childStart, parentEnd)
				&& allows(8, childEnd, parentStart)
				&& allows(12, childEnd, parentEnd);
	}
}
