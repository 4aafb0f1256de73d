/*
 * Drives WaveCycle as the glue between an RtspClient's responses and an RTSP media period. The
 * fixture builds one chain: the client's SessionListener forwards to period, whose WaveCycle
 * reports into source. As a result, describe results show up as period tracks and a source
 * timeline. describe() builds an SDP session with an optional range attribute and one video media
 * entry per encoding, at payload type 96 and 90 kHz, and feeds it to the client as a DESCRIBE
 * response. Preparation is finished by work posted to the main looper, so the test idles that
 * looper to run it.
 */
package media

import android.net.Uri
import android.os.Handler
import android.os.Looper
import collect.ListFactory
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rtsp.MediaDescription
import rtsp.MediaPeriod
import rtsp.MediaSourceState
import rtsp.MediaSourceState.Timeline
import rtsp.ResponseHeaders
import rtsp.RtpMap
import rtsp.RtspClient
import rtsp.SessionDescription
import rtsp.SessionListener

@RunWith(RobolectricTestRunner::class)
class WaveCycleRtspTest {
	private val uri = Uri.parse("rtsp://camera.example/live")
	private val source = MediaSourceState()
	/**
	 * A main-looper handler lets Robolectric's looper idle run the period's posted work.
	 */
	private val period = MediaPeriod(Handler(Looper.getMainLooper()), WaveCycle(null, source), null, "loader callback")
	private val client = RtspClient(uri, SessionListener(period))

	private fun describe(range: String?, vararg encodings: String) {
		// Attributes other than the RtpMap are left empty.
		val media = Array<Any?>(encodings.size) { MediaDescription("video", RtpMap(96, encodings[it], 90000), emptyMap()) }
		val attributes = if (range == null) emptyMap() else mapOf("range" to range)
		val session = SessionDescription(attributes, ListFactory.fromArray(media.size, media))
		WaveCycle(client).onDescribeResponse(WaveCycle(ResponseHeaders(emptyMap()), session))
	}

	@Test
	fun describeWithoutRangeLoadsTheKnownEncodingsAsALiveSession() {
		describe(null, "h264", "X-UNKNOWN", "L16", "VP8", "VP9", "opus")
		// Lowercase h264 is accepted while X-UNKNOWN is dropped, and the order of the remaining
		// tracks is kept.
		assertEquals(listOf("h264", "L16", "VP8", "VP9", "opus"), period.trackDataList.map { it.track.mediaDescription.rtpMap.encoding })
		// Each track's loader holds the same loadable as its load info and uses the period's
		// loader callback.
		assertTrue(period.trackDataList.all { it.loader.loadable === it.loadInfo.loadable && it.loader.callback == "loader callback" })
		// With no range, the duration is the unset time value.
		assertEquals(Timeline(-9223372036854775807L, false, true, false), source.timeline)
		assertTrue(client.hasUpdatedTimeline)
		// The extractor's endTracks finishes the period's preparation on its handler.
		WaveCycle(null, period).endTracks()
		assertFalse(period.prepared)
		shadowOf(Looper.getMainLooper()).idle()
		assertTrue(period.prepared)
	}

	@Test
	fun describeWithRangeGivesASeekableTimeline() {
		describe("npt=0-10.5", "H265")
		// npt=0-10.5 gives 10.5 s = 10,500,000 µs and switches the flags to the ranged form.
		assertEquals(Timeline(10_500_000L, true, false, false), source.timeline)
	}

	@Test
	fun badRangeIsAnSdpError() {
		describe("npt=soon", "H264")
		// An unparsable range fails preparation before any track or timeline is set.
		assertEquals("SDP format error.", period.preparationError!!.message)
		assertTrue(period.trackDataList.isEmpty())
		assertNull(source.timeline)
		assertFalse(client.hasUpdatedTimeline)
	}

	@Test
	fun describeWithNoPlayableTrackFails() {
		describe(null, "X-UNKNOWN")
		// When every encoding is unknown, no track is left and preparation fails.
		assertEquals("No playable track.", period.preparationError!!.message)
		assertNull(source.timeline)
	}

	@Test
	fun pauseResponseReadiesTheSessionAndReplaysAPendingSeek() {
		// onPauseResponse needs this state, as the throw below shows, and moves it to 1.
		client.state = 2
		client.awaitingResponse = true
		client.pendingSeekPositionUs = 2_500_000
		WaveCycle(client).onPauseResponse()
		assertEquals(1, client.state)
		assertFalse(client.awaitingResponse)
		// The pending seek is replayed as a play request at 2500 ms, converted from 2,500,000 µs.
		assertEquals(listOf(2500L), client.playRequests)
		// A second pause response finds the session no longer playing.
		assertThrows(IllegalStateException::class.java) { WaveCycle(client).onPauseResponse() }
	}
}
