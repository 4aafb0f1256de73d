/*
 * Checks the int and long progressions and ranges: which elements they iterate, how they print,
 * when they count as empty, and how equality and hashing treat bounds and step. Each test builds
 * values directly and compares the elements gathered by items with expected lists.
 */
package app.progression;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;

public class ProgressionTest {
	/**
	 * Gathers elements with a for-each loop, so the progression's own iterator is what gets
	 * checked.
	 */
	private static List<Object> items(Iterable<?> iterable) {
		List<Object> list = new ArrayList<>();
		for (Object value : iterable) list.add(value);
		return list;
	}

	@Test
	public void progressionsStopAtTheLastReachableElement() {
		// From 1 by 3 towards 11 the elements are 1, 4, 7 and 10; 13 would pass 11, so 10 is the
		// printed last element.
		IntProgression up = new IntProgression(1, 11, 3);
		assertEquals(Arrays.asList(1, 4, 7, 10), items(up));
		assertEquals("1..10 step 3", up.toString());
		IntProgression down = new IntProgression(10, 0, -3);
		assertEquals(Arrays.asList(10, 7, 4, 1), items(down));
		assertEquals("10 downTo 1 step 3", down.toString());
		// Ending at the largest value does not overflow.
		assertEquals(Arrays.asList(Long.MAX_VALUE - 1, Long.MAX_VALUE), items(new LongRange(Long.MAX_VALUE - 1, Long.MAX_VALUE)));
		assertEquals(Arrays.asList(Integer.MAX_VALUE), items(new IntRange(Integer.MAX_VALUE, Integer.MAX_VALUE, 1)));
		// A zero step is rejected, and so is Integer.MIN_VALUE, whose negation does not fit in an
		// int.
		assertThrows(IllegalArgumentException.class, () -> new IntProgression(1, 2, 0));
		assertThrows(IllegalArgumentException.class, () -> new IntProgression(1, 2, Integer.MIN_VALUE));
	}

	@Test
	public void emptyAndReversedProgressionsAreEqualAndIterateNothing() {
		// An upward step with first above last is empty, while the same bounds with step -1 give 5
		// down to 1.
		IntProgression reversed = new IntProgression(5, 1, 1);
		assertTrue(reversed.isEmpty());
		assertFalse(new IntProgression(5, 1, -1).isEmpty());
		// Empty progressions are equal whatever their bounds and step, and they hash to -1.
		assertEquals(new IntProgression(0, 9, -2), reversed);
		assertEquals(-1, reversed.hashCode());
		Iterator<?> none = reversed.iterator();
		assertFalse(none.hasNext());
		assertThrows(NoSuchElementException.class, none::next);
		assertEquals(IntRange.EMPTY, new IntRange(3, 2, 1));
		assertEquals(-1, new IntRange(3, 2, 1).hashCode());
		assertEquals(new LongRange(5, 1), new LongRange(9, 2));
		assertEquals(-1, new LongRange(5, 1).hashCode());
		assertFalse(new LongProgressionIterator(5, 1, 1).hasNext());
	}

	@Test
	public void equalityAndHashFollowBoundsAndStep() {
		assertNotEquals(new IntProgression(1, 3, 1), new IntProgression(1, 3, 2));
		// Worked: (1 * 31 + 3) * 31 + 1 = 1055.
		assertEquals((1 * 31 + 3) * 31 + 1, new IntProgression(1, 3, 1).hashCode());
		// A range compares its bounds only.
		assertEquals(new IntRange(1, 3, 1), new IntRange(1, 3, 2));
		assertEquals(1 * 31 + 3, new IntRange(1, 3, 1).hashCode());
		assertEquals(new LongRange(1, 3), new LongRange(1, 3));
		assertNotEquals(new LongRange(1, 3), new LongRange(1, 4));
		assertEquals(31L * 1 + 3, new LongRange(1, 3).hashCode());
		// The high word of last is folded in: (int) (31 + 4294967297) = 32.
		assertEquals((int) (31 * (1L ^ 0) + ((1L << 32) ^ 1)), new LongRange(1, 1L << 32).hashCode());
		Iterator<?> iterator = new IntRange(1, 2, 1).iterator();
		assertThrows(UnsupportedOperationException.class, iterator::remove);
	}
}
