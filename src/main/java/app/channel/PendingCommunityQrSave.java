/*
 * Immutable holder that keeps the pending call's reply, the image bytes and the file name
 * together, so the save can finish and answer after the permission result.
 */
package app.channel;

import io.flutter.plugin.common.MethodChannel;

// A QR image save that waits for the storage permission (request 7712).
public final class PendingCommunityQrSave {

	public final MethodChannel.Result result;

	public final byte[] bytes;

	public final String fileName;

	public PendingCommunityQrSave(MethodChannel.Result result, byte[] bytes, String fileName) {
		this.result = result;
		this.bytes = bytes;
		this.fileName = fileName;
	}
}
