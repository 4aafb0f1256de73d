// Stand-in for ML Kit's InputImage: f is the image format, -1 for a Bitmap.
package t5;

public final class a_2 {
	public final int f;

	public a_2(int format) {
		this.f = format;
	}
}
