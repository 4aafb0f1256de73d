// Stand-in for Play services' GmsLogger (as ML Kit bundles it): a tag, a message prefix, and
// error logging through android.util.Log when the tag is loggable.
package gms;

import android.util.Log;

public final class GmsLogger {
	public final String s;
	public final int level;
	public final String prefix;

	public GmsLogger(String tag, int level, String prefix) {
		this.s = tag;
		this.level = level;
		this.prefix = prefix;
	}

	public String b(String message) {
		return prefix.isEmpty() ? message : prefix + message;
	}

	public void a(String tag, String message, Throwable error) {
		if (Log.isLoggable(s, Log.ERROR)) {
			Log.e(tag, b(message), error);
		}
	}
}
