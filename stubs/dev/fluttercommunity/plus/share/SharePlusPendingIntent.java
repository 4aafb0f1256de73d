// Stand-in for the share_plus plugin's SharePlusPendingIntent: result holds the result of the last
// share (the chosen target), reset when a new share starts.
package dev.fluttercommunity.plus.share;

public final class SharePlusPendingIntent {
	public static String result = "";
}
