// Stand-in for ML Kit's InputImage: format is the image format, -1 for a Bitmap.
package mlkit;

public final class InputImage {
	public final int format;

	public InputImage(int format) {
		this.format = format;
	}
}
