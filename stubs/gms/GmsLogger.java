// Stand-in for Play services' GmsLogger (as ML Kit bundles it): a tag, a message prefix, and
// error logging through android.util.Log when the tag is loggable.
package gms;

import android.util.Log;

public final class GmsLogger {
	public final String tag;
	public final int level;
	public final String prefix;

	public GmsLogger(String tag, int level, String prefix) {
		this.tag = tag;
		this.level = level;
		this.prefix = prefix;
	}

	public String withPrefix(String message) {
		return prefix.isEmpty() ? message : prefix + message;
	}

	public void e(String tag, String message, Throwable error) {
		if (Log.isLoggable(this.tag, Log.ERROR)) {
			Log.e(tag, withPrefix(message), error);
		}
	}
}
