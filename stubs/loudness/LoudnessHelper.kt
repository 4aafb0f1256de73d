// Stand-in for media3's LoudnessCodecController: keeps the codecs whose loudness is managed, and
// the framework controller (API 35) they are registered with, if there is one.
package loudness

import android.media.LoudnessCodecController
import android.media.MediaCodec

/**
 * Only removal is imitated; media3's controller also adds codecs with addMediaCodec.
 */
class LoudnessHelper(@JvmField val controller: Any?) {
	@JvmField
	val codecs: HashSet<MediaCodec> = HashSet()

	// A codec that was never recorded is left alone.
	fun removeCodec(codec: MediaCodec) {
		if (codecs.remove(codec) && controller != null) {
			(controller as LoudnessCodecController).removeMediaCodec(codec)
		}
	}
}
