// Stand-in for the share_plus plugin's share result manager: ready while no share is pending,
// and the pending share's Flutter result.
package sharing;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareResultManager {
	public final AtomicBoolean ready = new AtomicBoolean(true);
	public MethodChannel.Result callback;
}
