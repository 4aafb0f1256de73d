// Stand-in for an ML Kit detector's model (a device-side ML model): loading and releasing only
// mark it loaded or not and count the loads.
package mlkit;

public class DetectorModel extends ModelResource {
	public volatile boolean loaded;
	public volatile int loadCount;

	@Override
	protected void load() {
		loadCount++;
		loaded = true;
	}

	@Override
	protected void release() {
		loaded = false;
	}
}
