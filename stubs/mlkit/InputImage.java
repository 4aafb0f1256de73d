// Stand-in for ML Kit's InputImage: f is the image format, -1 for a Bitmap.
package mlkit;

public final class InputImage {
	public final int f;

	public InputImage(int format) {
		this.f = format;
	}
}
