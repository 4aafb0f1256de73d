// Stand-in for media3's MediaCodecAdapter, a MediaCodec as the player drives it: buffers are
// dequeued by index, queued and released.
package codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import crypto.CryptoData
import java.nio.ByteBuffer
import video.FrameListener

/**
 * Declares, without bodies, the calls a player makes on a codec: dequeuing buffer indices,
 * queueing input, and releasing or rendering output.
 */
interface CodecAdapter {
	fun getInputBuffer(index: Int): ByteBuffer?

	fun getOutputBuffer(index: Int): ByteBuffer?

	fun setOutputSurface(surface: Surface)

	fun setVideoScalingMode(scalingMode: Int)

	fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int)

	fun queueSecureInputBuffer(index: Int, cryptoData: CryptoData, presentationTimeUs: Long, flags: Int)

	fun releaseOutputBuffer(index: Int)

	fun renderOutputBuffer(renderTimeStampNs: Long, index: Int)

	fun flush()

	fun getOutputFormat(): MediaFormat

	fun detachOutputSurface()

	fun release()

	fun setOnFrameRenderedListener(listener: FrameListener, handler: Handler)

	fun dequeueInputBufferIndex(): Int

	fun dequeueOutputBufferIndex(info: MediaCodec.BufferInfo): Int

	fun setParameters(params: Bundle)

	fun subscribeToVendorParameters(names: ArrayList<String>)

	fun unsubscribeFromVendorParameters(names: ArrayList<String>)
}
