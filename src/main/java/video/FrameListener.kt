package video

import codec.CodecAdapter

fun interface FrameListener {
	fun onFrameRendered(codec: CodecAdapter, presentationTimeUs: Long, nanoTime: Long)
}
