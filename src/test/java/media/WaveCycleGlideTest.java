/*
 * Covers three separate WaveCycle roles. The first is a connectivity monitor that registers
 * listeners with a process-wide ReceiverHolder. The second is a registry of resource entries kept
 * in named buckets, and the third is a search over child views by their bounds. The first test
 * clears the static ReceiverHolder.instance so state left by other tests does not leak in. The
 * bounds test builds a BoundsCallback over four views laid out along one axis, and passes flag
 * masks that say which relations to a 0 to 100 parent count as a match.
 */
package media;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.view.View;
import monitor.ConnectivityListener;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import layout.BoundsCallback;
import monitor.ReceiverHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import registry.ResourceEntry;

@RunWith(RobolectricTestRunner.class)
public class WaveCycleGlideTest {
	@Test
	public void listenersShareOneConnectivityReceiverOnTheApplicationContext() {
		// This is a static singleton, cleared so this test starts with no holder.
		ReceiverHolder.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityListener first = connected -> { };
		ConnectivityListener second = connected -> { };
		// Registering through a ContextWrapper still ends on the application context, so both
		// listeners share one holder.
		new WaveCycle(new ContextWrapper(app), first).register();
		new WaveCycle(app, second).register();
		ReceiverHolder holder = ReceiverHolder.instance;
		assertSame(app, holder.context);
		assertEquals(2, holder.listeners.size());
		List<BroadcastReceiver> receivers = Shadows.shadowOf(app).getReceiversForIntent(
				new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Two listeners share one system receiver.
		assertEquals(1, receivers.size());
	}

	@Test
	public void resourceClassesComeFromBucketsInOrderOnce() {
		WaveCycle registry = new WaveCycle(9);
		registry.getOrCreateBucket("gif").add(new ResourceEntry(InputStream.class, String.class));
		List<Object> bitmap = registry.getOrCreateBucket("bitmap");
		bitmap.add(new ResourceEntry(Object.class, Integer.class));
		bitmap.add(new ResourceEntry(InputStream.class, String.class));
		bitmap.add(new ResourceEntry(ByteBuffer.class, Long.class));
		// The second call returns the existing list instead of a new one.
		assertSame(bitmap, registry.getOrCreateBucket("bitmap"));
		// handle records bucket names in creation order, without repeats.
		assertEquals(Arrays.asList("gif", "bitmap"), registry.handle);
		// An entry matches when its data class is assignable from the query's data class and its
		// resource class is assignable to the requested class. gif's String comes first by bucket
		// order, and bitmap's second String is dropped as a repeat.
		assertEquals(Arrays.asList(String.class, Integer.class), registry.getResourceClasses(FileInputStream.class, Object.class));
		// Asking for Number keeps only Integer, because the Long entry's data class ByteBuffer
		// does not accept FileInputStream.
		assertEquals(Arrays.asList(Integer.class), registry.getResourceClasses(FileInputStream.class, Number.class));
		// Only the Object entry accepts String data, and its Integer is not a String, so the
		// result is empty.
		assertEquals(Arrays.asList(), registry.getResourceClasses(String.class, String.class));
	}

	@Test
	public void viewSearchPrefersAFullMatchAndElseTakesTheLastAcceptable() {
		Application app = RuntimeEnvironment.getApplication();
		// Against a 0 to 100 parent: child 0 sticks out at the start, children 1 and 2 are fully
		// inside, and child 3 only overlaps the end.
		int[][] bounds = {{-10, 20}, {10, 50}, {60, 100}, {90, 130}};
		View[] children = new View[bounds.length];
		for (int i = 0; i < bounds.length; i++) {
			children[i] = new View(app);
			children[i].layout(bounds[i][0], 0, bounds[i][1], 1);
		}
		WaveCycle search = new WaveCycle(new BoundsCallback() {
			@Override public int getParentStart() { return 0; }
			@Override public int getParentEnd() { return 100; }
			@Override public View getChildAt(int index) { return children[index]; }
			@Override public int getChildStart(View child) { return child.getLeft(); }
			@Override public int getChildEnd(View child) { return child.getRight(); }
		});
		// Fully inside: start >= parent start, end <= parent end. Partly inside: start < parent
		// end and end > parent start.
		int inside = 0x3 | (0x6 << 12);
		int partly = (0x4 << 4) | (0x1 << 8);
		// Scanning forward from 0 to 4, the first fully inside child, 1, wins.
		assertSame(children[1], search.findOneViewWithinBounds(0, 4, inside, partly));
		// Scanning backward from 3 down to the exclusive -1, child 2 is the first full match.
		assertSame(children[2], search.findOneViewWithinBounds(3, -1, inside, partly));
		// With no full-match flags, the search returns the last acceptable child seen going
		// forward, which is 3.
		assertSame(children[3], search.findOneViewWithinBounds(0, 4, 0, partly));
		// Going backward, the last acceptable child reached is 0.
		assertSame(children[0], search.findOneViewWithinBounds(3, -1, 0, partly));
		// Only child 0 is scanned. It is not fully inside and nothing counts as acceptable, so the
		// result is null.
		assertNull(search.findOneViewWithinBounds(0, 1, inside, 0));
	}
}
