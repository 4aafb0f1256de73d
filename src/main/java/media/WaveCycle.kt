/*
 * Holds two untyped slots, handle and extra, whose runtime types are set by the constructor used,
 * and then acts in many unrelated roles by casting those slots inside each method. The roles
 * include a MediaCodec adapter with optional loudness registration, a frame signal-to-noise
 * estimator built on the companion's FFT and statistics helpers, a bucketed resource-class
 * registry, a view bounds search, an MPEG transport-stream program table consumer, a
 * program-stream timestamp seeker, RTSP response handling, camera zoom control, location listener
 * registration, a share method-channel handler and encoder buffer callbacks. A method only works
 * on an instance built for its role, because a mismatched slot makes its cast throw. Roles that
 * keep shared state, such as the bucket list and map or the frame deque, depend on the same
 * instance being reused across calls.
 */
package media

import android.content.Context
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Range
import android.util.SparseIntArray
import android.view.Surface
import android.view.View

import app.snr.SnrConfig
import app.snr.Complex
import app.snr.FrameEstimate

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

import com.google.common.base.Ascii
import base.Checks

import app.ipc.RemoteProxy

import bits.BytePeeker

import bounds.BoundFlags

import cache.IndexedStore

import camera.CallbackRegistry
import camera.OptionPriority
import camera.PlaceholderCaptureSession
import camera.RequestControl
import camera.ZoomCompat

import codec.CodecAdapter
import codec.FrameRenderedBridge

import collect.Capacity
import collect.CollectionChecks
import collect.ListFactory

import com.google.android.gms.location.LocationRequest

import common.ByteScanner
import common.Logger
import common.TimestampAdjuster
import common.Util

import core.CameraMetadataImpl
import core.ShareHelper

import crypto.CryptoData

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import encoder.BufferItem
import encoder.CallbackWrapper
import com.google.common.util.concurrent.FutureCallback

import errors.ParseFailureException

import extractor.DiscardingOutput
import extractor.ExtractorInput
import extractor.ExtractorOutput
import extractor.SeekMap
import extractor.SeekResult
import extractor.TimestampSeeker
import extractor.TrackOutput

import feature.ApiAvailability
import feature.ApiFeature

import function.LongTransform

import gms.ListenerKey
import gms.RemoteCall

import holder.ListenerHolder

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import layout.BoundsCallback

import loader.Parser

import location.ListenerRegistration
import location.ListenerTransport
import location.LocationClient
import location.LocationService
import location.ParcelWriter
import location.RequestWrapper
import location.StatusCallback
import location.TaskResultCallback
import location.UpdateRegistration

import loudness.LoudnessHelper

import manifest.FilterableManifest

import monitor.ReceiverHolder
import monitor.Registrable

import playlist.MediaPlaylist
import playlist.MultivariantPlaylist
import playlist.ParserFactory

import registry.ResourceEntry

import rtsp.MediaDescription
import rtsp.MediaPeriod
import rtsp.MediaSourceState
import rtsp.MediaTrack
import rtsp.PeriodRunnable
import rtsp.ResponseHeaders
import rtsp.RtspClient
import rtsp.SessionDescription
import rtsp.SessionTiming
import rtsp.TrackData

import sample.SampleQueue

import source.SourceInputStream

import support.ProgramMapReader

import kotlinx.coroutines.Deferred

import tasks.TaskCompletionSource

import timing.LongValues

import clock.LongValuesSource

import ts.ScrReader
import ts.SectionBuffer
import ts.SectionConsumer
import ts.TrackIdGenerator
import ts.TransportStreamExtractor

import video.FrameListener

import zoom.ZoomControl

import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference
import monitor.ConnectivityListener

class WaveCycle : FutureCallback<Any?>, ZoomControl, TimestampSeeker, SectionConsumer, Registrable, ParserFactory, CodecAdapter, Parser, ExtractorOutput, LongValues, RemoteCall, MethodChannel.MethodCallHandler {

	/**
	 * First untyped slot; its runtime type decides which methods can run on this instance without
	 * a failing cast.
	 */
	@JvmField
	var handle: Any? = null

	/**
	 * Second untyped slot, read together with handle; for example a Range for the zoom bounds, an
	 * RtspClient for the RTSP responses, or a stream-key list for the parser wrappers.
	 */
	@JvmField
	var extra: Any? = null

	/**
	 * Stores the arguments in order, as the parser wrappers do when they pair a Parser or
	 * ParserFactory with a stream-key list.
	 */
	constructor(first: Any?, second: Any?) {
		handle = first
		extra = second
	}

	// Takes the two values in reverse order; the flag only tells this overload apart.
	constructor(extraValue: Any?, handleValue: Any?, swapped: Boolean) {
		extra = extraValue
		handle = handleValue
	}

	/**
	 * Picks a fixed pair of slot values by kind: 9 prepares the bucket list and map for
	 * getOrCreateBucket and getResourceClasses, 26 the SnrConfig and frame deque for analyze,
	 * clearFrames and mostFrequentError, and 20 the placeholder session and atomic callback list
	 * for the capture-session callbacks. Any kind not listed falls to the SparseIntArray branch.
	 */
	constructor(kind: Int) {
		when (kind) {
			8 -> {
				handle = AtomicReference<Any?>()
				extra = IndexedStore(0)
			}
			9 -> {
				handle = ArrayList<Any?>()
				extra = HashMap<Any?, Any?>()
			}
			20 -> {
				handle = PlaceholderCaptureSession()
				extra = atomic(emptyList<Any?>())
			}
			21 -> {
				val registry = CallbackRegistry()
				registry.callbacks = atomic(emptyList<Any?>())
				handle = registry
				// Kind 21 nests a freshly built kind-20 instance as extra, so the registry and the
				// session forwarder start with separate empty callback lists.
				extra = WaveCycle(20)
			}
			26 -> {
				handle = SnrConfig()
				extra = ArrayDeque<Any?>()
			}
			27 -> {
				handle = emptySet<Any?>()
				extra = emptyMap<Any?, Any?>()
			}
			else -> {
				val availability = ApiAvailability.DEFAULT
				handle = SparseIntArray()
				extra = availability
			}
		}
	}

	/**
	 * Wraps a codec for the CodecAdapter methods; loudness may be null, and then only the codec is
	 * kept.
	 */
	constructor(codec: MediaCodec, loudness: LoudnessHelper?) {
		handle = codec
		extra = loudness
		// Loudness registration only runs on API 35 or later, and release repeats the same check
		// before removing the codec.
		if (Build.VERSION.SDK_INT >= 35 && loudness != null) {
			val controller = loudness.controller as LoudnessCodecController?
			if (controller == null || controller.addMediaCodec(codec)) {
				Checks.checkState((loudness.codecs as HashSet<Any?>).add(codec))
			}
		}
	}

	/**
	 * Flags start at zero; findOneViewWithinBounds overwrites every field of this one BoundFlags
	 * object before each check.
	 */
	constructor(callback: BoundsCallback) {
		handle = callback
		val flags = BoundFlags()
		flags.flags = 0
		extra = flags
	}

	/**
	 * The RTSP role keeps the client in extra and a handler from Util.createHandler(null) in
	 * handle.
	 */
	constructor(client: RtspClient) {
		extra = client
		handle = Util.createHandler(null)
	}

	/**
	 * Leaves both slots null, so only methods that never cast them, such as seekMap, init or the
	 * companion helpers, can run on this instance.
	 */
	constructor()

	/**
	 * Synchronized on this instance like getOrCreateBucket and getResourceClasses.
	 */
	@Synchronized
	fun clearFrames() {
		(extra as ArrayDeque<*>).clear()
	}

	/**
	 * Returns the mutable list stored for a bucket, creating it on first use; the bucket name is
	 * appended to handle only once, so handle keeps the order of first use. For example, asking
	 * for "a", "b", then "a" again leaves ["a", "b"] and returns the same list both times for "a".
	 */
	@Synchronized
	fun getOrCreateBucket(bucket: String?): MutableList<Any?> {
		if (!(handle as ArrayList<Any?>).contains(bucket))
			(handle as ArrayList<Any?>).add(bucket)

		var list = (extra as HashMap<Any?, Any?>).get(bucket) as MutableList<Any?>?

		if (list == null) {
			list = ArrayList<Any?>()
			(extra as HashMap<Any?, Any?>).put(bucket, list)
		}

		return list
	}

	companion object {
		/**
		 * Sentinel for an absent time, one more than Long.MIN_VALUE; compared against SCR values,
		 * seek positions and session stop times.
		 */
		private const val TIME_UNSET = -9223372036854775807L

		// In-place radix-2 FFT; the inverse transform also scales by 1/n.
		@JvmStatic
		fun fft(values: Array<Complex>, inverse: Boolean) {
			val length = values.size
			// reversed holds the bit-reversed partner of index, updated by a reversed binary
			// increment from the top bit down. For length 8, index 1 pairs with 4 and 3 with 6,
			// and the index < reversed test swaps each pair only once. The length is expected to
			// be a power of two, which analyze always supplies.
			var reversed = 0
			for (index in 1 until length) {
				var bit = (length shr 1)

				while ((reversed and bit) != 0) {
					reversed = (reversed xor bit)
					bit = (bit shr 1)
				}

				reversed = (reversed xor bit)

				if (index < reversed) {
					val swap = values[index]
					values[index] = values[reversed]
					values[reversed] = swap
				}
			}

			// Each pass merges butterflies of width blockSize; the angle is 2π/blockSize, negative
			// for the forward transform, and the twiddle factor is advanced by a complex multiply
			// with (cos, sin) instead of calling the trig functions for every offset.
			var blockSize = 2
			while (blockSize <= length) {
				val angle = (6.283185307179586 / blockSize) * (if (inverse) 1.0 else -1.0)
				val cos = Math.cos(angle)
				val sin = Math.sin(angle)
				var blockStart = 0
				while (blockStart < length) {
					var twiddle = Complex(1.0, 0.0)
					val half = (blockSize / 2)
					for (offset in 0 until half) {
						val evenIndex = blockStart + offset
						val even = values[evenIndex]
						val oddIndex = evenIndex + half
						val odd = values[oddIndex]
						// Complex product odd × twiddle; the even slot receives even + product and
						// the odd slot even − product.
						val product = Complex(((odd.real * twiddle.real) - (odd.imag * twiddle.imag)), ((odd.imag * twiddle.real) + (twiddle.imag * odd.real)))
						values[evenIndex] = Complex((even.real + product.real), (even.imag + product.imag))
						values[oddIndex] = Complex((even.real - product.real), (even.imag - product.imag))
						twiddle = Complex(((twiddle.real * cos) - (twiddle.imag * sin)), ((twiddle.imag * cos) + (twiddle.real * sin)))
					}
					blockStart += blockSize
				}
				blockSize = (blockSize shl 1)
			}
			if (inverse) {
				for (index in values.indices) {
					val value = values[index]
					val divisor = length.toDouble()
					values[index] = Complex((value.real / divisor), (value.imag / divisor))
				}
			}
		}

		@JvmStatic
		fun toDecibels(signalPower: Double, noisePower: Double): Double? {
			if (Math.abs(signalPower) <= Double.MAX_VALUE && Math.abs(noisePower) <= Double.MAX_VALUE && !(signalPower <= 1.0E-10) && !(noisePower <= 1.0E-10)) {
				val decibels = Math.log10((signalPower / noisePower)) * 10.0
				if (Math.abs(decibels) <= Double.MAX_VALUE)
					return decibels
			}
			return null
		}

		@JvmStatic
		fun median(values: DoubleArray): Double {
			if (values.isEmpty())
				return 0.0
			val sorted = values.clone()
			sorted.sort()
			val middle = (sorted.size / 2)
			if ((sorted.size % 2) == 0)
				return ((sorted[middle - 1] + sorted[middle]) / 2.0)
			return sorted[middle]
		}

		@JvmStatic
		fun errorResult(reason: String): FrameEstimate {
			return FrameEstimate(null, null, null, reason)
		}

		@JvmStatic
		fun rootMeanSquare(values: DoubleArray): Double {
			if (values.size == 0)
				return 0.0
			var sumOfSquares = 0.0
			for (value in values)
				sumOfSquares += (value * value)

			return Math.sqrt((sumOfSquares / values.size))
		}

		@JvmStatic
		fun variance(values: ArrayList<Double>): Double {
			if (values.isEmpty())
				return 0.0

			val mean = values.average()
			var sumOfSquares = 0.0
			for (value in values) {
				val deviation = (value - mean)
				sumOfSquares += (deviation * deviation)
			}
			return (sumOfSquares / values.size)
		}
	}

	/**
	 * Walks children from fromIndex toward toIndex, stepping by ±1 and excluding toIndex. The
	 * first child matching preferredFlags is returned at once; otherwise the result is the last
	 * child in walk order that matched acceptableFlags, or null. A flags value of zero skips that
	 * test, and equal indices return null without touching any child.
	 */
	fun findOneViewWithinBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
		val flags = (extra as BoundFlags)
		val callback = handle as BoundsCallback
		val parentStart = callback.getParentStart()
		val parentEnd = callback.getParentEnd()
		val step = if (toIndex > fromIndex) 1 else -1
		var acceptable: View? = null
		var index = fromIndex
		while (index != toIndex) {
			val child = callback.getChildAt(index)
			val childStart = callback.getChildStart(child)
			val childEnd = callback.getChildEnd(child)
			// The parent bounds are copied into the shared BoundFlags again on every step because
			// the same object also receives each child's bounds.
			flags.parentStart = parentStart
			flags.parentEnd = parentEnd
			flags.childStart = childStart
			flags.childEnd = childEnd
			if (preferredFlags != 0) {
				flags.flags = preferredFlags
				if (flags.boundsMatch())
					return child
			}
			if (acceptableFlags != 0) {
				flags.flags = acceptableFlags
				if (flags.boundsMatch()) acceptable = child
			}
			index += step
		}
		return acceptable
	}

	@Synchronized
	fun getResourceClasses(dataClass: Class<*>, resourceClass: Class<*>): ArrayList<Any?> {
		val list = ArrayList<Any?>()
		val buckets = handle as ArrayList<*>
		val size = buckets.size
		var index = 0

		while (index < size) {
			val bucket = buckets.get(index) as String
			index++
			val entries = (extra as HashMap<*, *>).get(bucket) as List<*>? ?: continue

			for (entry in entries as List<ResourceEntry>) {
				if (entry.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.resourceClass) && !list.contains(entry.resourceClass))
					list.add(entry.resourceClass)
			}
		}
		return list
	}

	/**
	 * Estimates the SNR of one frame: the samples are centred on their median, band-pass filtered,
	 * turned into a Hilbert envelope by FFT, then split into signal and noise regions by
	 * thresholding the envelope above a noise floor taken from its quietest part. The filtered
	 * variances of the two regions give the powers. Every failure returns an estimate that carries
	 * only a reason code.
	 */
	fun analyze(samples: ShortArray): FrameEstimate {
		val sampleCount = samples.size

		// Throws ClassCastException unless this instance holds a SnrConfig.
		handle as SnrConfig
		// Frames shorter than 32 samples are rejected before any work; this keeps the 16-sample
		// analysis window below reachable.
		if (sampleCount < 32)
			return errorResult("insufficient_samples")
		val sampleRate = 8000000.0
		if (Math.abs(sampleRate) <= Double.MAX_VALUE) {
			val length = samples.size
			val ds = DoubleArray(length)
			for (i in 0 until length) {
				ds[i] = samples[i].toDouble()
			}
			// The median is used as the DC offset, so a few large spikes move the centre less than
			// a mean would.
			val center = median(ds)
			val centered = DoubleArray(length)
			for (i in 0 until length) {
				centered[i] = (ds[i] - center)
			}
			// Fails when every sample equals the median, for example a constant frame, because the
			// centred RMS is then 0.
			if (rootMeanSquare(centered) <= 1.0E-10)
				return errorResult("flat_waveform")

			// Band edges are fractions of the Nyquist frequency, here 0.25 to 0.75; coerceIn keeps
			// the start in [0.01, 0.98] and the end at least 0.01 above the start and at most
			// 0.99.
			val rangeStart = 0.25.coerceIn(0.01, 0.98)
			val rangeEnd = 0.75.coerceIn(rangeStart + 0.01, 0.99)

			// Band-pass taps: windowed sinc with a Hamming window
			val fs = DoubleArray(21)
			for (j in 0 until 21) {
				val sinc: Double
				// The centre tap, j == 10, is the limit of the sinc expression at phase 0, which
				// is rangeEnd − rangeStart, here 0.5.
				if (j == 10) {
					sinc = (rangeEnd - rangeStart)
				} else {
					val phase = ((j - 10) * 3.141592653589793)
					sinc = ((Math.sin((rangeEnd * phase)) - Math.sin((rangeStart * phase))) / phase)
				}
				// Hamming weight 0.54 − 0.46·cos(2πj/20): 0.08 at both ends and 1.0 at the centre
				// tap.
				fs[j] = (0.54 - (Math.cos(((j * 6.283185307179586) / 20)) * 0.46)) * sinc
			}
			// Ten trailing zeros let the causal filter produce outputs up to length + 9, which the
			// 10-sample delay removal below reads.
			val paddedLength = (length + 10)
			val padded = DoubleArray(paddedLength)
			centered.copyInto(padded, 0, 0, length)

			val dsFiltered = DoubleArray(paddedLength)
			var outIndex = 0
			// Causal convolution, y[n] = Σ fs[tap]·x[n − tap] for tap from 0 to min(n, 20), so the
			// first outputs use only the samples that exist.
			while (outIndex < paddedLength) {
				val last = minOf(outIndex, 20)
				var sum = 0.0
				var tap = 0
				while (true) {
					sum = (fs[tap] * padded[outIndex - tap]) + sum
					if (tap == last)
						break
					++tap
				}
				dsFiltered[outIndex] = sum

				++outIndex
			}

			// Drop the filter's group delay of 10 samples
			val filtered = DoubleArray(length)
			for (i in 0 until length) {
				filtered[i] = dsFiltered[i + 10]
			}
			// Fails when the filter leaves no energy, for example a frame whose content lies
			// entirely outside the pass band.
			if (rootMeanSquare(filtered) <= 1.0E-10)
				return errorResult("no_in_band_energy")
			// Next power of two at or above length, as fft needs: 100 samples give 128, and bins
			// past the data are zero.
			var fftSize = 1
			while (fftSize < length) {
				fftSize = (fftSize shl 1)
			}
			val bs = Array<Complex>(fftSize) { index ->
				if (index < length) Complex(filtered[index], 0.0) else Complex(0.0, 0.0)
			}
			fft(bs, false)
			// Analytic signal: keep DC/Nyquist, double positive and zero negative frequencies
			var bin = 0
			while (bin < fftSize) {
				var weight = 1.0
				// For the even sizes used here, bin 0 and bin fftSize/2 keep weight 1, bins below
				// fftSize/2 are doubled and the rest are zeroed; with 8 bins, 1–3 double, 4 stays
				// and 5–7 become 0.
				if (bin != 0 && (bin != (fftSize / 2) || (fftSize % 2) != 0)) {
					weight = if (bin < ((fftSize + 1) / 2)) 2.0 else 0.0
				}

				val value = bs[bin]
				bs[bin] = Complex((value.real * weight), (value.imag * weight))
				++bin
			}
			// The inverse transform yields the analytic signal, and its magnitude at each sample
			// is the envelope.
			fft(bs, true)
			val envelope = DoubleArray(length)
			for (i in 0 until length) {
				val value = bs[i]
				envelope[i] = Math.hypot(value.real, value.imag)
			}

			// Trims up to 10 samples from each end, but never more than leaves 16. For 100 samples
			// the margin is 10 and the window is 10..89, 80 samples; for 32 it is 8 and the window
			// is 8..23, exactly 16.
			var margin = minOf(10, ((length - 16) / 2))
			if (margin < 0)
				margin = 0
			val end = length - 1 - margin
			if (((end - margin) + 1) < 16)
				return errorResult("insufficient_analysis_window")
			val indices = (margin..end).toList()
			// Noise uses 40% of the window but at least 16 indices, capped at the window size; 80
			// indices give 32.
			var noiseCount = maxOf(16, (indices.size * 0.4).toInt())
			val size = indices.size

			if (noiseCount > size)
				noiseCount = size

			// Quietest part of the envelope estimates the noise floor
			val quietest = indices.sortedBy { envelope[it] }.take(noiseCount)
			// Envelope values of the quietest indices, forming the noise-floor sample set.
			val noiseFloor = quietest.map { envelope[it] }.toDoubleArray()
			val floorCenter = median(noiseFloor)
			val deviations = DoubleArray(noiseFloor.size)
			for (i in noiseFloor.indices) {
				deviations[i] = Math.abs((noiseFloor[i] - floorCenter))
			}
			val mad = median(deviations)
			// The MAD scaled by 1.4826 estimates a standard deviation for Gaussian noise; when the
			// MAD is nearly zero, the population standard deviation of the floor values is used
			// instead.
			val spread = if (mad > 1.0E-9)
				(mad * 1.4826)
			else if (noiseFloor.size == 0)
				0.0
			else {
				val mean = noiseFloor.average()
				Math.sqrt(noiseFloor.sumOf { val deviation = it - mean; deviation * deviation } / noiseFloor.size)
			}

			// Threshold is the floor median plus 3.5 spreads, with the spread at least 1e-9:
			// median 2 and spread 0.5 give 3.75.
			val threshold = (Math.max(spread, 1.0E-9) * 3.5) + floorCenter

			// Runs of at least 3 samples above the threshold, widened by one on each side
			val signalMask = BooleanArray(samples.size)
			var regions = 0
			if (margin <= end) {
				var position = margin
				var runStart = -1
				while (true) {
					val above = envelope[position] >= threshold
					if (above && runStart < 0) runStart = position

					// A run closes on the first sample below the threshold or at the window end,
					// and includes the end only if that sample was still above. For example,
					// samples 40–42 above and 43 below form a run of 3, which marks 39–43, clamped
					// to the window.
					if ((!above || position == end) && runStart >= 0) {
						val runEnd = if (above && position == end) position else position - 1
						if ((runEnd - runStart) + 1 >= 3) {
							++regions
							var mark = maxOf(margin, runStart - 1)
							val markEnd = minOf(end, (runEnd + 1))
							if (mark <= markEnd) {
								while (true) {
									signalMask[mark] = true
									if (mark == markEnd)
										break
									++mark
								}
							}
						}
						runStart = -1
					}
					if (position == end)
						break
					++position
				}
			}
			if (regions == 0)
				return errorResult("signal_not_detected")

			// Uses the filtered samples, not the envelope, and only inside the analysis window;
			// masked indices count as signal and the rest as noise.
			val signalSamples = ArrayList<Double>()
			val noiseSamples = ArrayList<Double>()
			for (i in margin..end) {
				if (signalMask[i])
					signalSamples.add(filtered[i])
				else
					noiseSamples.add(filtered[i])
			}
			if (signalSamples.size < 3)
				return errorResult("insufficient_signal_region")
			if (noiseSamples.size < 16)
				return errorResult("insufficient_noise_region")
			// The signal region carries noise too, so the noise variance is subtracted: 5.0 and
			// 1.0 leave 4.0, about 6.02 dB.
			val totalPower = variance(signalSamples)
			val noisePower = variance(noiseSamples)
			if (noisePower <= 1.0E-10)
				return errorResult("noise_power_too_low")
			val signalPower = (totalPower - noisePower)
			if (signalPower <= 1.0E-10)
				return errorResult("signal_not_above_noise")
			val decibels = toDecibels(signalPower, noisePower)
			if (decibels != null)
				return FrameEstimate(decibels, signalPower, noisePower, null)
			return errorResult("non_finite_result")
		}
		return errorResult("invalid_sample_rate")
	}

	/**
	 * Counts the reason strings across the stored frame estimates and returns the most common one;
	 * frames without a reason are ignored, and when none has one the result is
	 * "insufficient_valid_frames".
	 */
	fun mostFrequentError(): String {
		val list = ArrayList<String>()
		for (result in (extra as ArrayDeque<FrameEstimate>)) {
			val error = result.reason
			if (error != null)
				list.add(error)
		}
		val counts = list.groupingBy { it }.eachCount()
		val most = counts.entries.maxByOrNull { it.value }
		return most?.key ?: "insufficient_valid_frames"
	}

	override fun consume(sectionData: ByteScanner) {
		val extractor = (extra as TransportStreamExtractor)
		val readers = extractor.readers
		val reader = handle as BitReader
		// Handles only a section whose first byte is table id 0 and whose next byte has the top
		// (section syntax) bit set; any other section is ignored. The following six header bytes
		// are skipped, leaving 4-byte program entries.
		if (sectionData.readUnsignedByte() == 0 && (sectionData.readUnsignedByte() and 0x80) != 0) {
			sectionData.skipBytes(6)
			val programCount = (sectionData.bytesLeft() / 4)
			for (i in 0 until programCount) {
				sectionData.readBytes(reader.data, 0, 4)
				reader.setPosition(0)
				// Each entry holds a 16-bit program number, 3 reserved bits and a 13-bit PID;
				// program number 0 is skipped without creating a reader.
				val programNumber = reader.readBits(16)
				reader.skipBits(3)
				if (programNumber == 0)
					reader.skipBits(13)
				else {
					val pid = reader.readBits(13)

					// A PID gets a new ProgramMapReader only the first time it appears, and
					// remainingPmts grows once per new PID.
					if (readers.get(pid) == null) {
						readers.put(pid, SectionBuffer(ProgramMapReader(extractor, pid)))
						extractor.remainingPmts++
					}
				}
			}
			// The reader for PID 0 is dropped after this table unless the extractor mode is 2.
			if (extractor.mode != 2)
				readers.remove(0)
		}
	}

	override fun setVideoScalingMode(scalingMode: Int) {
		(handle as MediaCodec).setVideoScalingMode(scalingMode)
	}

	override fun seekMap(seekMap: SeekMap) {}

	/**
	 * The !! throws if the metadata has no active array size.
	 */
	override fun getSensorRect(): Rect {
		val metadata = (handle as ZoomCompat).cameraMetadata
		val activeArray = (metadata as CameraMetadataImpl).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)
		return activeArray!! as Rect
	}

	override fun applyZoom(zoomRatio: Float, requestControl: RequestControl): Deferred<Unit> {
		val minZoom = getMinZoom()
		// require throws IllegalArgumentException for a ratio outside [getMinZoom(),
		// getMaxZoom()].
		require(zoomRatio <= getMaxZoom() && minZoom <= zoomRatio)
		val values = mutableMapOf<CaptureRequest.Key<*>, Any>(CaptureRequest.CONTROL_ZOOM_RATIO to zoomRatio)
		if (Build.VERSION.SDK_INT >= 34) {
			val metadata = (handle as ZoomCompat).cameraMetadata
			val overrides = (metadata as CameraMetadataImpl).get(CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES) as IntArray?
			// 1 is the zoom settings override
			if (overrides != null && overrides.contains(1)) {
				values[CaptureRequest.CONTROL_SETTINGS_OVERRIDE] = 1
			}
		}
		// Both keys go in one parameter update, so the override and the ratio are applied
		// together.
		return requestControl.setParametersAsync(values)
	}

	override fun getPrimaryLong(): Long {
		// The source value passes through the transform in handle before it is returned;
		// getSecondaryLong does the same.
		return (handle as LongTransform).apply((extra as LongValuesSource).getPrimaryLong()) as Long
	}

	override fun getInputBuffer(index: Int): ByteBuffer? {
		return (handle as MediaCodec).getInputBuffer(index)
	}

	override fun setOutputSurface(surface: Surface) {
		(handle as MediaCodec).setOutputSurface(surface)
	}

	override fun getOutputBuffer(index: Int): ByteBuffer? {
		return (handle as MediaCodec).getOutputBuffer(index)
	}

	override fun track(id: Int, type: Int): TrackOutput {
		// id and type are ignored; every track goes to the same SampleQueue.
		return handle as SampleQueue
	}

	override fun createParser(): Parser {
		// Wraps the delegate's parser with the same stream-key list, so parse filters the manifest
		// it returns.
		return WaveCycle((handle as ParserFactory).createParser(), extra as List<*>?)
	}

	override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
		val manager = extra as sharing.ShareResultManager
		val arguments = call.arguments
		// Non-map arguments throw before any shared state changes.
		if (arguments !is Map<*, *>) {
			throw IllegalArgumentException("Map arguments expected")
		}
		val ready = manager.ready
		// When ready was true, this call claims it. When it was already false, an earlier call is
		// still waiting, so its callback is answered with the unavailable string before the new
		// result takes its place.
		if (ready.compareAndSet(true, false)) {
			SharePlusPendingIntent.result = ""
			ready.set(false)
			manager.callback = result
		} else {
			manager.callback?.success("dev.fluttercommunity.plus/share/unavailable")
			SharePlusPendingIntent.result = ""
			ready.set(false)
			manager.callback = result
		}
		// A successful share is not answered here; the result stays in manager.callback. On any
		// throw, ready is restored and the callback cleared before the error is reported.
		try {
			if (call.method == "share") {
				(handle as ShareHelper).share(arguments)
				return
			}
			result.notImplemented()
		} catch (e: Throwable) {
			manager.ready.set(true)
			manager.callback = null
			result.error("Share failed", e.message, e)
		}
	}

	override fun subscribeToVendorParameters(names: ArrayList<String>) {
		(handle as MediaCodec).subscribeToVendorParameters(names)
	}

	override fun onSeekFinished() {
		// Resets the scan buffer to an empty array, so no peeked bytes survive into the next
		// search.
		val buffer = extra as ByteScanner
		val empty = Util.EMPTY_BYTE_ARRAY
		buffer.resetData(empty, empty.size)
	}

	override fun register() {
		val context = handle as Context
		// Double-checked creation of one shared ReceiverHolder, built from the application context
		// rather than the caller's context.
		if (ReceiverHolder.instance == null) {
			synchronized(ReceiverHolder::class.java) {
				if (ReceiverHolder.instance == null) {
					ReceiverHolder.instance = ReceiverHolder(context.applicationContext)
				}
			}
		}
		val receiver = ReceiverHolder.instance
		val listener = extra as ConnectivityListener
		// Adding to the set and refreshing the registration under the holder's lock keeps the two
		// in step; adding a listener already present has no effect on the set.
		synchronized(receiver) {
			(receiver.listeners as HashSet<Any?>).add(listener)
			receiver.updateRegistration()
		}
	}

	override fun unsubscribeFromVendorParameters(names: ArrayList<String>) {
		(handle as MediaCodec).unsubscribeFromVendorParameters(names)
	}

	override fun onSuccess(result: Any?) {
		// The pending buffer is removed whatever the result; onFailure removes it too.
		result as Void?
		(extra as CallbackWrapper).encoder.pendingBuffers.remove(handle as BufferItem)
	}

	/**
	 * Registers location updates for the listener held in handle. The feature check picks one of
	 * two remote requests, and the transport map is updated under its lock so that concurrent
	 * registrations with the same key do not interleave.
	 */
	override fun accept(client: Any?, completion: Any?) {
		val taskSource = completion as TaskCompletionSource
		val locationClient = client as LocationClient
		val receiverHolder = handle as ReceiverHolder
		val request = extra as LocationRequest
		val listenerHolder = receiverHolder.getListenerHolder()
		val key = listenerHolder.key as ListenerKey
		Objects.requireNonNull(key)
		val features = locationClient.getAvailableFeatures()
		var supportsCallback = false
		if (features != null) {
			var match: ApiFeature? = null
			for (feature in features) {
				if ("location_updates_with_callback" == feature.name) {
					match = feature
					break
				}
			}
			// Callback mode needs the named feature at version 1 or higher; a missing list or an
			// older version leaves it off.
			if (match != null && match.getVersion() >= 1L) {
				supportsCallback = true
			}
		}
		synchronized(locationClient.listeners) {
			val existing = locationClient.listeners.get(key) as ListenerTransport?
			var previous = existing
			val transport: ListenerTransport
			// Without callback mode an existing transport is reused: its holder is repointed to
			// the new ListenerHolder and the old one loses its listener and key. In every other
			// case a new transport replaces the map entry, and in callback mode the replaced
			// transport is sent as previous.
			if (existing != null && !supportsCallback) {
				val previousHolder = existing.holder
				synchronized(previousHolder) {
					val current = previousHolder.holder as ListenerHolder
					if (current !== listenerHolder) {
						current.listener = null
						current.key = null
						previousHolder.holder = listenerHolder
					}
				}
				transport = existing
				previous = null
			} else {
				transport = ListenerTransport(receiverHolder)
				locationClient.listeners.put(key, transport)
			}
			if (supportsCallback) {
				val service: RemoteProxy = locationClient.getService() as LocationService
				val identityHashCode = System.identityHashCode(key.listener)
				// Listener id is the key type joined by "@" to the listener's identity hash code;
				// the other branch builds it the same way.
				val listenerId = key.type + "@" + identityHashCode
				val registration = ListenerRegistration(2, previous, transport, null, listenerId)
				val callback = StatusCallback(null, taskSource)
				val data = service.newRequestParcel()
				ParcelWriter.writeParcelable(data, registration)
				ParcelWriter.writeParcelable(data, request)
				data.writeStrongBinder(callback)
				service.transactVoid(data, 88)
			} else {
				val service: RemoteProxy = locationClient.getService() as LocationService
				val wrapper = RequestWrapper(request, null, false, false, false, false, Long.MAX_VALUE)
				val resultCallback = TaskResultCallback(taskSource, transport)
				val identityHashCode = System.identityHashCode(key.listener)
				val listenerId = key.type + "@" + identityHashCode
				val registration = UpdateRegistration(1, wrapper, null, transport, null, resultCallback, listenerId)
				val data = service.newRequestParcel()
				ParcelWriter.writeParcelable(data, registration)
				service.transactVoid(data, 59)
			}
		}
	}

	override fun setParameters(params: Bundle) {
		(handle as MediaCodec).setParameters(params)
	}

	fun onClosed(cameraId: String) {
		// Forwards to each callback in the current snapshot of the atomic list, passing the
		// placeholder session; cameraId is not used, and the other two session callbacks work the
		// same way.
		for (callback in (extra as AtomicRef<*>).value as List<CameraCaptureSession.StateCallback>) {
			callback.onClosed(handle as PlaceholderCaptureSession)
		}
	}

	fun onConfigureFailed(cameraId: String) {
		for (callback in (extra as AtomicRef<*>).value as List<CameraCaptureSession.StateCallback>) {
			callback.onConfigureFailed(handle as PlaceholderCaptureSession)
		}
	}

	override fun onFailure(error: Throwable) {
		val encoder = (extra as CallbackWrapper).encoder
		encoder.pendingBuffers.remove(handle as BufferItem)
		// Codec exceptions are reported with code 1 and every other error with code 0.
		if (error is MediaCodec.CodecException) {
			encoder.handleError(1, error.message, error)
			return
		}
		encoder.handleError(0, error.message, error)
	}

	fun onConfigured(cameraId: String) {
		for (callback in (extra as AtomicRef<*>).value as List<CameraCaptureSession.StateCallback>) {
			callback.onConfigured(handle as PlaceholderCaptureSession)
		}
	}

	override fun init(timestampAdjuster: TimestampAdjuster, output: ExtractorOutput, idGenerator: TrackIdGenerator) {}

	/**
	 * Turns a DESCRIBE response into tracks. An unparsable range attribute fails the session;
	 * supported encodings, compared after upper-casing, become tracks; and if none remain the
	 * session fails. Otherwise each track starts loading and the timeline is published.
	 */
	fun onDescribeResponse(response: WaveCycle) {
		val client = extra as RtspClient
		var timing = SessionTiming.DEFAULT
		val range = (response.extra as SessionDescription).attributes.get("range") as String?
		if (range != null) {
			try {
				timing = SessionTiming.parse(range)
			} catch (e: ParseFailureException) {
				client.sessionListener.onFailure("SDP format error.", e)
				return
			}
		}
		val uri = client.uri
		val listener = client.sessionListener
		CollectionChecks.checkNonnegative(4, "initialCapacity")
		var tracks = arrayOfNulls<Any>(4)
		var count = 0
		val mediaDescriptions = (response.extra as SessionDescription).mediaDescriptions
		var index = 0
		while (index < mediaDescriptions.length) {
			val mediaDescription = mediaDescriptions.get(index) as MediaDescription
			when (Ascii.toUpperCase(mediaDescription.rtpMap.encoding)) {
				"MPEG4-GENERIC", "L8", "AC3", "AMR", "L16", "VP8", "VP9", "H264", "H265", "OPUS",
				"PCMA", "PCMU", "MP4A-LATM", "AMR-WB", "MP4V-ES", "H263-1998", "H263-2000" -> {
					val track = MediaTrack(response.handle as ResponseHeaders, mediaDescription, uri)
					val newCount = count + 1
					// Grows the track array only when the new count exceeds its size; it starts at
					// 4.
					val capacity = Capacity.expandedCapacity(tracks.size, newCount)
					if (capacity > tracks.size) {
						tracks = Arrays.copyOf(tracks, capacity)
					}
					tracks[count] = track
					count = newCount
				}
				else -> {}
			}
			index++
		}
		// Only the first count entries become the list, so unused nulls at the end are left out.
		val playableTracks = ListFactory.fromArray(count, tracks)
		if (playableTracks.isEmpty()) {
			listener.onFailure("No playable track.", null)
			return
		}
		val stopTimeMs = timing.stopTimeMs
		val period = listener.owner as MediaPeriod
		for (trackIndex in 0 until playableTracks.length) {
			val track = playableTracks.get(trackIndex) as MediaTrack
			val trackData = TrackData(period, track, trackIndex, period.channelFactory)
			period.trackDataList.add(trackData)
			val loadable = trackData.loadInfo.loadable
			val callback = period.loaderCallback
			trackData.loader.startLoading(loadable, callback, 0)
		}
		val source = period.timelineListener.extra as MediaSourceState
		// Duration is stop minus start, converted from milliseconds to microseconds.
		source.durationUs = Util.msToUs(stopTimeMs - timing.startTimeMs)
		// A stop time equal to TIME_UNSET marks the source as live and not seekable.
		source.seekable = !(stopTimeMs == TIME_UNSET)
		source.live = stopTimeMs == TIME_UNSET
		source.placeholder = false
		source.refreshTimeline()
		client.hasUpdatedTimeline = true
	}

	fun onPauseResponse() {
		val client = extra as RtspClient
		// Requires client state 2; it then moves to 1 and clears awaitingResponse. A pending seek
		// position restarts playback there, converted from microseconds to milliseconds.
		Checks.checkState(client.state == 2)
		client.state = 1
		client.awaitingResponse = false
		val pendingSeekPositionUs = client.pendingSeekPositionUs
		if (pendingSeekPositionUs != TIME_UNSET) {
			client.startPlayback(Util.usToMs(pendingSeekPositionUs))
		}
	}

	override fun flush() {
		(handle as MediaCodec).flush()
	}

	/**
	 * The offset is always 0, so a buffer is queued from its start; queueInputBuffer does the
	 * same.
	 */
	override fun queueSecureInputBuffer(index: Int, cryptoData: CryptoData, presentationTimeUs: Long, flags: Int) {
		(handle as MediaCodec).queueSecureInputBuffer(index, 0, cryptoData.frameworkInfo, presentationTimeUs, flags)
	}

	override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
		(handle as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
	}

	/**
	 * false releases the buffer without rendering it; renderOutputBuffer uses the timestamp
	 * overload instead.
	 */
	override fun releaseOutputBuffer(index: Int) {
		(handle as MediaCodec).releaseOutputBuffer(index, false)
	}

	override fun getMaxZoom(): Float {
		val upper = (extra as Range<*>).upper
		return (upper as Number).toFloat()
	}

	/**
	 * Searches the type array in handle and returns the SampleQueue at the same index in extra,
	 * taking the first match. An unmatched type logs a warning and gets a new DiscardingOutput.
	 */
	fun trackForType(type: Int): TrackOutput {
		var index = 0
		while (true) {
			val trackTypes = handle as IntArray
			if (index >= trackTypes.size)
				break
			if (type == trackTypes[index])
				return (extra as Array<SampleQueue>)[index]
			index++
		}
		Logger.warn("BaseMediaChunkOutput", "Unmatched track of type: $type")
		return DiscardingOutput()
	}

	override fun resetZoom(requestControl: RequestControl): Deferred<Unit> {
		val keys = mutableListOf<CaptureRequest.Key<*>>(CaptureRequest.CONTROL_ZOOM_RATIO)
		if (Build.VERSION.SDK_INT >= 34) {
			keys.add(CaptureRequest.CONTROL_SETTINGS_OVERRIDE)
		}
		// Removes the ratio, plus the settings override on API 34 or later, the same keys
		// applyZoom may set.
		return requestControl.removeParametersAsync(keys, OptionPriority.DEFAULT)
	}

	override fun createParserFor(multivariantPlaylist: MultivariantPlaylist, previousMediaPlaylist: MediaPlaylist?): Parser {
		return WaveCycle((handle as ParserFactory).createParserFor(multivariantPlaylist, previousMediaPlaylist), extra as List<*>?)
	}

	override fun getOutputFormat(): MediaFormat {
		return (handle as MediaCodec).outputFormat
	}

	override fun getMinZoom(): Float {
		val lower = (extra as Range<*>).lower
		return (lower as Number).toFloat()
	}

	override fun getSecondaryLong(): Long {
		return (handle as LongTransform).apply((extra as LongValuesSource).getSecondaryLong()) as Long
	}

	override fun detachOutputSurface() {
		(handle as MediaCodec).detachOutputSurface()
	}

	@Throws(IOException::class)
	override fun parse(uri: Uri, input: SourceInputStream): Any {
		val manifest = (handle as Parser).parse(uri, input) as FilterableManifest
		val streamKeys = extra as List<*>?
		return if (streamKeys != null && !streamKeys.isEmpty()) manifest.copy(streamKeys) as FilterableManifest else manifest
	}

	override fun release() {
		val loudness = extra as LoudnessHelper?
		val codec = handle as MediaCodec
		// On API 30–32 the codec is stopped before release. If stop throws, the loudness helper
		// still drops the codec and it is released before the error is rethrown.
		val sdkInt = try {
			val version = Build.VERSION.SDK_INT
			if (version >= 30 && version < 33) {
				codec.stop()
			}
			version
		} catch (e: Throwable) {
			if (Build.VERSION.SDK_INT >= 35 && loudness != null) {
				loudness.removeCodec(codec)
			}
			codec.release()
			throw e
		}
		if (sdkInt >= 35 && loudness != null) {
			loudness.removeCodec(codec)
		}
		codec.release()
	}

	override fun setOnFrameRenderedListener(listener: FrameListener, handler: Handler) {
		(handle as MediaCodec).setOnFrameRenderedListener(FrameRenderedBridge(this, listener, 1), handler)
	}

	override fun dequeueInputBufferIndex(): Int {
		// A zero timeout returns at once, with a negative index when no input buffer is free.
		return (handle as MediaCodec).dequeueInputBuffer(0L)
	}

	override fun dequeueOutputBufferIndex(info: MediaCodec.BufferInfo): Int {
		var index: Int
		// Skip INFO_OUTPUT_BUFFERS_CHANGED (-3)
		do {
			index = (handle as MediaCodec).dequeueOutputBuffer(info, 0L)
		} while (index == -3)
		// The other negative codes pass through, for example −1 when no output is ready and −2
		// when the output format changed.
		return index
	}

	override fun renderOutputBuffer(renderTimeStampNs: Long, index: Int) {
		(handle as MediaCodec).releaseOutputBuffer(index, renderTimeStampNs)
	}

	@Throws(IOException::class)
	override fun searchForTimestamp(input: ExtractorInput, targetTimestampUs: Long): SeekResult {
		val searchStart = input.getPosition()
		val bytesToSearch = Math.min(20000L, input.getLength() - searchStart).toInt()
		val buffer = extra as ByteScanner
		buffer.resetSize(bytesToSearch)
		input.peekFully(buffer.data, 0, bytesToSearch)
		var lastPackEnd = -1
		var lastScrOffset = -1
		var lastScrTimeUs = TIME_UNSET
		while (buffer.bytesLeft() >= 4) {
			// 0x1BA: pack start code
			if (BytePeeker.peekInt(buffer.data, buffer.position) != 442) {
				buffer.skipBytes(1)
				continue
			}
			buffer.skipBytes(4)
			val scr = ScrReader.readScrValue(buffer)
			if (scr != TIME_UNSET) {
				// Raw SCR values are mapped through the adjuster in handle before any comparison
				// with the target.
				val scrTimeUs = (handle as TimestampAdjuster).adjust(scr)
				if (scrTimeUs > targetTimestampUs) {
					if (lastScrTimeUs == TIME_UNSET) {
						return SeekResult(-1, scrTimeUs, searchStart)
					}
					return SeekResult(0, TIME_UNSET, searchStart + lastScrOffset)
				}
				if (scrTimeUs + 100000L > targetTimestampUs) {
					val offset = searchStart + buffer.position
					return SeekResult(0, TIME_UNSET, offset)
				}
				lastScrOffset = buffer.position
				lastScrTimeUs = scrTimeUs
			}
			val limit = buffer.limit
			// Skips the rest of the pack. Whenever the bytes run short the position jumps to the
			// limit, which also ends the outer scan.
			run skipPack@{
				if (buffer.bytesLeft() < 10) {
					buffer.setPosition(limit)
					return@skipPack
				}
				buffer.skipBytes(9)
				// Only the low three bits of this byte give the stuffing length.
				val stuffingLength = buffer.readUnsignedByte() and 7
				if (buffer.bytesLeft() < stuffingLength) {
					buffer.setPosition(limit)
					return@skipPack
				}
				buffer.skipBytes(stuffingLength)
				if (buffer.bytesLeft() < 4) {
					buffer.setPosition(limit)
					return@skipPack
				}
				// 0x1BB: system header
				if (BytePeeker.peekInt(buffer.data, buffer.position) == 443) {
					buffer.skipBytes(4)
					val headerLength = buffer.readUnsignedShort()
					if (buffer.bytesLeft() < headerLength) {
						buffer.setPosition(limit)
						return@skipPack
					}
					buffer.skipBytes(headerLength)
				}
				// Skip PES packets until the next pack or end code
				while (buffer.bytesLeft() >= 4) {
					val startCode = BytePeeker.peekInt(buffer.data, buffer.position)
					// Stops at a pack start code, at code 441, or at any four bytes that do not
					// begin with the 00 00 01 prefix.
					if (startCode == 442 || startCode == 441 || startCode ushr 8 != 1) {
						break
					}
					buffer.skipBytes(4)
					if (buffer.bytesLeft() < 2) {
						buffer.setPosition(limit)
						break
					}
					val packetLength = buffer.readUnsignedShort()
					// Each PES packet is skipped by its 2-byte length, clamped to the buffer
					// limit.
					buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength))
				}
			}
			lastPackEnd = buffer.position
		}
		if (lastScrTimeUs != TIME_UNSET) {
			return SeekResult(-2, lastScrTimeUs, searchStart + lastPackEnd)
		}
		return SeekResult.NOT_FOUND
	}

	override fun endTracks() {
		val period = extra as MediaPeriod
		// Track setup finishes through a runnable posted to the period's handler, not in this
		// call.
		period.handler.post(PeriodRunnable(period, 0))
	}
}
