/*
 * Checks WaveCycle as a MediaCodec adapter tied to a LoudnessHelper, and as a per-buffer
 * completion callback for an Encoder. startedCodec configures and starts a Robolectric codec for
 * raw 8 kHz mono audio. StopReleaseShadow replaces the native stop and release calls so their
 * order is recorded, and it can make stop throw. Its state is static, so the test that uses it
 * resets the flag in finally.
 */
package media

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import encoder.BufferItem
import encoder.CallbackWrapper
import encoder.Encoder
import java.io.IOException
import java.nio.ByteBuffer
import loudness.LoudnessHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WaveCycleCodecTest {
	@Implements(MediaCodec::class)
	class StopReleaseShadow : ShadowMediaCodec() {
		@Implementation
		protected fun native_stop() {
			calls.add("stop")
			// Throws after recording, so the list still shows that stop was attempted.
			if (stopFails) throw IllegalStateException("stop failed")
		}

		@Implementation
		protected fun native_release() {
			calls.add("release")
		}

		companion object {
			/**
			 * Static, so the shadow instance that Robolectric creates and the test see the same
			 * list.
			 */
			val calls = ArrayList<String>()
			var stopFails = false
		}
	}

	private fun startedCodec(): MediaCodec {
		val codec = MediaCodec.createByCodecName("c2.test.codec")
		codec.configure(MediaFormat.createAudioFormat("audio/raw", 8000, 1), null, null, 0)
		codec.start()
		return codec
	}

	@Test
	fun adapterDrivesTheCodecAndKeepsItsLoudnessRegistration() {
		// The helper tracks registered codecs: constructing the adapter adds the codec, and
		// release removes it.
		val loudness = LoudnessHelper(null)
		val codec = startedCodec()
		val adapter = WaveCycle(codec, loudness)
		assertEquals(setOf(codec), loudness.codecs)
		// The same codec can't be recorded twice.
		assertThrows(IllegalStateException::class.java) { WaveCycle(codec, loudness) }

		// A round trip through the raw codec: 3 bytes queued at 10 µs come out with the same size
		// and time.
		val input = adapter.dequeueInputBufferIndex()
		adapter.getInputBuffer(input)!!.put(byteArrayOf(1, 2, 3))
		adapter.queueInputBuffer(input, 3, 10L, 0)
		val info = MediaCodec.BufferInfo()
		var output = adapter.dequeueOutputBufferIndex(info)
		// The first dequeue may report a format change instead of a buffer, and one retry returns
		// the data.
		if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) output = adapter.dequeueOutputBufferIndex(info)
		assertEquals(listOf(3, 10), listOf(info.size, info.presentationTimeUs.toInt()))
		adapter.releaseOutputBuffer(output)
		adapter.release()
		assertTrue(loudness.codecs.isEmpty())
	}

	@Test
	@Config(shadows = [StopReleaseShadow::class])
	fun onApi30To32TheCodecIsStoppedBeforeReleaseEvenWhenStopThrows() {
		ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 31)
		try {
			// On API 31, release calls stop first and then release.
			WaveCycle(startedCodec(), null).release()
			assertEquals(listOf("stop", "release"), StopReleaseShadow.calls)
			StopReleaseShadow.calls.clear()
			StopReleaseShadow.stopFails = true
			// When stop throws, release still happens and the stop error is rethrown afterwards.
			val e = assertThrows(IllegalStateException::class.java) { WaveCycle(startedCodec(), null).release() }
			assertEquals("stop failed", e.message)
			assertEquals(listOf("stop", "release"), StopReleaseShadow.calls)
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
			StopReleaseShadow.stopFails = false
		}
	}

	@Test
	fun bufferCallbacksSettleTheBufferAndReportCodecErrorsAsCode1() {
		val codes = ArrayList<Int>()
		val encoder = Encoder { code, _, _ -> codes.add(code) }
		val callbacks = CallbackWrapper(encoder)
		// Three pending buffers: one succeeds, one fails with a CodecException, and one fails with
		// an IOException. Each is removed from pendingBuffers when it settles.
		val buffers = List(3) { BufferItem(it, ByteBuffer.allocate(1)) }
		encoder.pendingBuffers.addAll(buffers)
		WaveCycle(buffers[0], callbacks).onSuccess(null)
		assertFalse(encoder.failed)
		// The constructor is not public, so reflection builds the exception.
		val codecError = MediaCodec.CodecException::class.java
			.getDeclaredConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
			.apply { isAccessible = true }.newInstance(-1, 0, "codec failed")
		WaveCycle(buffers[1], callbacks).onFailure(codecError)
		WaveCycle(buffers[2], callbacks).onFailure(IOException("lost"))
		assertTrue(encoder.pendingBuffers.isEmpty())
		// Only failures report a code: a CodecException gives 1 and any other error gives 0.
		// Success reports nothing and leaves the encoder not failed.
		assertEquals(listOf(1, 0), codes)
	}
}
