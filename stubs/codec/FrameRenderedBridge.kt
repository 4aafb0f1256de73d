// Stand-in for media3's codec adapter hookup of MediaCodec.OnFrameRenderedListener: hands the
// codec's rendered-frame reports to the adapter's listener, naming the adapter as the source.
package codec

import android.media.MediaCodec
import video.FrameListener

class FrameRenderedBridge(
	@JvmField val adapter: CodecAdapter,
	@JvmField val listener: FrameListener,
	@JvmField val kind: Int,
) : MediaCodec.OnFrameRenderedListener {
	override fun onFrameRendered(codec: MediaCodec, presentationTimeUs: Long, nanoTime: Long) {
		listener.onFrameRendered(adapter, presentationTimeUs, nanoTime)
	}
}
