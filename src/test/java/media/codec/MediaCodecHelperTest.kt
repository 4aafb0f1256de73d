/*
 * Tests MediaCodecHelper's separate roles under Robolectric: starting codec adapters, picking
 * subtitle decoders by MIME type, turning postview images into bitmaps, and small clock, Mac,
 * executor, PCM-copy and pending-request utilities. The number given to the constructor picks what
 * apply does: 3 converts postview packets and 2 hands values back. Fake codecs are cleared after
 * every test so their registrations don't carry over.
 */
package media.codec

import android.graphics.Bitmap
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import camera.ImageProxy
import camera.PostviewPacket
import codec.CodecConfiguration
import codec.CodecInfo
import common.Format
import java.io.ByteArrayOutputStream
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.ShortBuffer
import java.security.Security
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTrace
import subtitle.BitmapSubtitleDecoder
import subtitle.WebvttDecoder

@RunWith(RobolectricTestRunner::class)
class MediaCodecHelperTest {
	private val helper = MediaCodecHelper()

	/**
	 * Bare ImageProxy over a fixed array; closed shows whether the conversion released the image.
	 */
	class Image(private val w: Int, private val h: Int, private val format: Int, private val bytes: ByteArray) : ImageProxy {
		var closed = false
		override fun getWidth() = w
		override fun getHeight() = h
		override fun getFormat() = format
		override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
		override fun close() { closed = true }
	}

	@After
	fun clearCodecs() = ShadowMediaCodec.clearCodecs()

	@Test
	fun createsConfiguresAndStartsTheNamedCodec() {
		val flags = ArrayList<Int>()
		// A fake decoder that copies input to output and records the flags of every configure
		// call.
		ShadowMediaCodec.addDecoder("c2.test.decoder", ShadowMediaCodec.CodecConfig(64, 64, object : ShadowMediaCodec.CodecConfig.Codec {
			override fun process(input: ByteBuffer, output: ByteBuffer) { output.put(input) }
			override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, configureFlags: Int) { flags.add(configureFlags) }
		}))
		val format = MediaFormat.createAudioFormat("audio/raw", 8000, 1)
		// The two configurations differ only in the CodecInfo boolean and both pass no surface, so
		// the recorded flags follow that boolean alone.
		val adapter = helper.createAdapter(CodecConfiguration(CodecInfo("c2.test.decoder", true), format, null, null, null))
		helper.createAdapter(CodecConfiguration(CodecInfo("c2.test.decoder", false), format, null, null, null))
		// Detached-surface mode (8) only when the codec supports it and there is no surface.
		assertEquals(listOf(8, 0), flags)
		// The trace sections show creation by name, then configure, then start, and the returned
		// adapter can dequeue an input buffer at once.
		assertEquals(listOf("createCodec:c2.test.decoder", "configureCodec", "startCodec"), ShadowTrace.getPreviousSections().take(3))
		assertTrue(adapter.dequeueInputBufferIndex() >= 0)
	}

	@Test
	fun choosesSubtitleDecoderByMimeType() {
		val init = listOf(byteArrayOf(1))
		val vobsub = Format("application/vobsub", init)
		// vobsub gets cue replacement behavior 2, and its bitmap decoder holds the very
		// initialization list that was passed in.
		assertTrue(helper.supportsFormat(vobsub))
		assertEquals(2, helper.getCueReplacementBehavior(vobsub))
		assertSame(init, (helper.createDecoder(vobsub) as BitmapSubtitleDecoder).initializationData)
		val vtt = Format("text/vtt", null)
		assertEquals(1, helper.getCueReplacementBehavior(vtt))
		assertTrue(helper.createDecoder(vtt) is WebvttDecoder)
		// A null MIME type fails the same way as an unknown one, and its message ends in "null"
		// through string concatenation.
		for (unknown in listOf(Format("text/unknown", null), Format(null, null))) {
			assertFalse(helper.supportsFormat(unknown))
			val e = assertThrows(IllegalArgumentException::class.java) { helper.createDecoder(unknown) }
			assertEquals("Unsupported MIME type: " + unknown.sampleMimeType, e.message)
			assertThrows(IllegalArgumentException::class.java) { helper.getCueReplacementBehavior(unknown) }
		}
	}

	@Test
	fun turnsPostviewImagesIntoRotatedBitmaps() {
		val convert = MediaCodecHelper(3)
		// 4x2 YUV (grey: Y 200, U and V 128) turned by 90 degrees
		val yuv = Image(4, 2, 35, ByteArray(12) { (if (it < 8) 200 else 128).toByte() })
		val fromYuv = convert.apply(PostviewPacket(yuv, 35, 90)) as Bitmap
		// Turning by 90 degrees swaps the sides, so the 4x2 image becomes 2 wide and 4 high; the
		// source image is closed afterwards.
		assertEquals(listOf(2, 4), listOf(fromYuv.width, fromYuv.height))
		assertTrue(yuv.closed)
		val jpegBytes = ByteArrayOutputStream().also { ImageIO.write(java.awt.image.BufferedImage(3, 2, 1), "jpg", it) }.toByteArray()
		val jpeg = Image(3, 2, 256, jpegBytes)
		// Format 256 takes the JPEG path, and 270 degrees also swaps the sides, turning 3x2 into
		// 2x3.
		val fromJpeg = convert.apply(PostviewPacket(jpeg, 256, 270)) as Bitmap
		assertEquals(listOf(2, 3), listOf(fromJpeg.width, fromJpeg.height))
		assertTrue(jpeg.closed)
		// The packet's format is what is checked: this YUV image sent under format 17 is refused.
		val e = assertThrows(IllegalArgumentException::class.java) { convert.apply(PostviewPacket(yuv, 17, 0)) }
		assertEquals("Invalid postview image format : 17", e.message)
		// Other kinds hand the value back untouched.
		assertSame(jpeg, MediaCodecHelper(2).apply(jpeg))
	}

	@Test
	fun clocksMacExecutorAndBufferCopy() {
		val before = helper.realtimeUs()
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
		// realtimeUs follows the shadow system clock in microseconds, so advancing 1500 ms adds
		// 1,500,000.
		assertEquals(before + 1_500_000, helper.realtimeUs())

		assertEquals("HmacSHA256", helper.getInstance("HmacSHA256", null).algorithm)
		val provider = Security.getProviders("Mac.HmacSHA256")[0]
		// When a provider is given, the Mac comes from that provider; with null, only the
		// algorithm is checked.
		assertSame(provider, helper.getInstance("HmacSHA256", provider).provider)

		val executor = helper.get() as Executor
		// get() returns a new Executor on each call, and that executor does run tasks; the latch
		// waits at most 5 seconds.
		assertNotSame(executor, helper.get())
		val ran = CountDownLatch(1)
		executor.execute { ran.countDown() }
		assertTrue(ran.await(5, TimeUnit.SECONDS))

		val source = ShortBuffer.wrap(shortArrayOf(1, 2, 3))
		val target = ShortBuffer.allocate(4)
		helper.copy(source, target)
		// All 3 remaining samples move and both positions advance, which leaves the target 1 free
		// slot, so the next copy of 2 samples overflows.
		assertEquals(listOf(3, 3), listOf(source.position(), target.position()))
		assertThrows(BufferOverflowException::class.java) { helper.copy(ShortBuffer.wrap(shortArrayOf(4, 5)), target) }

		val pending = arrayListOf<Any>("request")
		// The pending requests are removed from the given list itself.
		helper.onPendingRequests(pending)
		assertTrue(pending.isEmpty())
	}
}
