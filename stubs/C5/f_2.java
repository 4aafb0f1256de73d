// Stand-in for Play services' GmsLogger (as ML Kit bundles it): a tag, a message prefix, and
// error logging through android.util.Log when the tag is loggable.
package C5;

import android.util.Log;

public final class f_2 {
	public final String s;
	public final int level;
	public final String prefix;

	public f_2(String tag, int level, String prefix) {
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
