// Stand-in for media3's MediaCodecAdapter.OnFrameRenderedListener: told of each frame the codec
// adapter renders.
package video

import codec.CodecAdapter

fun interface FrameListener {
	fun onFrameRendered(codec: CodecAdapter, presentationTimeUs: Long, nanoTime: Long)
}
