/*
 * Implements many single-method callbacks in one class, and its kind field matters only to apply;
 * the other methods act the same for every kind. The subtitle members agree on one set of nine
 * MIME types: supportsFormat answers yes or no, while createDecoder and getCueReplacementBehavior
 * throw for anything outside the set. createAdapter builds a MediaCodec through createCodec,
 * configures and starts it, and releases it if either step fails. The rest supply clocks, a Mac
 * lookup, a new single-thread executor, a component factory, a buffer copy, an identity int
 * mapping and a disk cache that returns nothing.
 */
package media.codec;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;

import androidx.camera.core.ImageProcessingUtil;

import audio.PcmCopyStep;

import cache.CacheKey;
import cache.DiskCache;
import cache.DiskCacheWriter;

import camera.ImageCaptureException;
import camera.ImageProxy;
import camera.ImageUtil;
import camera.IsolatedImageReaderProxy;
import camera.Operation;
import camera.PostviewPacket;
import camera.RgbaImageProxy;
import camera.SafeCloseImageReaderProxy;

import codec.CodecAdapter;
import codec.CodecAdapterFactory;
import codec.CodecConfiguration;
import codec.HelperConfig;
import codec.HelperSource;

import com.google.crypto.tink.subtle.EngineWrapper;

import common.ClearableResource;
import common.ExecutorWrapper;
import common.Format;
import common.IntMapper;
import common.PendingRequestsCallback;
import common.StringCallback;
import common.ValueProvider;

import components.ComponentContainer;
import components.ComponentFactory;

import encoder.TimeProvider;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;

import mlkit.BaseComponent;
import mlkit.DependentComponent;

import subtitle.BitmapSubtitleDecoder;
import subtitle.DvbDecoder;
import subtitle.Mp4WebvttDecoder;
import subtitle.SsaDecoder;
import subtitle.SubripDecoder;
import subtitle.SubtitleDecoder;
import subtitle.SubtitleDecoderFactory;
import subtitle.TtmlDecoder;
import subtitle.Tx3gDecoder;
import subtitle.WebvttDecoder;

/**
 * The kind value chosen at construction decides what apply does. Only kind 3 converts images;
 * every other kind returns its input unchanged.
 */
public final class MediaCodecHelper implements BinaryMessenger.BinaryMessageHandler, TimeProvider, MethodChannel.MethodCallHandler, Operation, IntMapper, EngineWrapper<Mac>, ClearableResource, StringCallback, SubtitleDecoderFactory, ValueProvider, ComponentFactory, PcmCopyStep, CodecAdapterFactory, PendingRequestsCallback, DiskCache {
    public static MediaCodecHelper instance;
    /**
     * Set by every constructor: the int constructors take it from the caller, the HelperSource one
     * sets 1 and the no-argument one sets 8.
     */
    public final int kind;

    public MediaCodecHelper(int kind) {
        this.kind = kind;
    }

    /**
     * The codec name comes from request.codecInfo. Creation is wrapped in a Trace section so it
     * shows up in system traces.
     */
    public static MediaCodec createCodec(CodecConfiguration request) throws IOException {
        String codecName = request.codecInfo.name;
        Trace.beginSection("createCodec:" + codecName);
        // If this throws, codec in createAdapter is still null, so its catch rethrows without
        // releasing anything.
        MediaCodec codec = MediaCodec.createByCodecName(codecName);
        Trace.endSection();
        return codec;
    }

    @Override
    public long realtimeUs() {
        // Elapsed realtime keeps counting through deep sleep, unlike uptimeUs(). For example,
        // 1,500,000,000 ns becomes 1,500,000 µs.
        return TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    }

    @Override
    public void run() {
    }

    @Override
    public Object apply(Object itemExtra) throws Exception {
        switch (this.kind) {
            case 3:
                PostviewPacket packet = (PostviewPacket) itemExtra;
                // format picks the branch below and also the wording of the wrapped error.
                int format = packet.format;
                ImageProxy data = packet.image;
                int rotationDegrees = packet.rotationDegrees;
                SafeCloseImageReaderProxy tempImageProxy = null;
                try {
                    // Per the error messages, YUV_420_888 is handled as YUV, and JPEG and JPEG_R as
                    // JPEG. Any other format fails with IllegalArgumentException.
                    if (format == ImageFormat.YUV_420_888) {
                        // YUV postview: convert into a temporary RGBA image, then into a
                        // bitmap. The temporary image is always closed in the finally block.
                        tempImageProxy = new SafeCloseImageReaderProxy(IsolatedImageReaderProxy.createIsolatedReader(rotationDegrees % 180 != 0 ? data.getHeight() : data.getWidth(), rotationDegrees % 180 != 0 ? data.getWidth() : data.getHeight(), PixelFormat.RGBA_8888, 2));
                        // The direct scratch buffer holds 4 bytes per RGBA pixel, 640*480*4 =
                        // 1,228,800 bytes. data is closed right after the conversion call, before
                        // the null check, whether or not a result came back.
                        RgbaImageProxy converted = ImageProcessingUtil.convertYUVToRGB(data, tempImageProxy, ByteBuffer.allocateDirect(data.getWidth() * data.getHeight() * 4), rotationDegrees, false);
                        data.close();
                        if (converted == null) {
                            // This exception is not an UnsupportedOperationException, so it leaves
                            // unwrapped; the finally block still closes the temporary reader.
                            throw new ImageCaptureException(0, "Can't covert YUV to RGB", null);
                        }
                        Bitmap bitmap = ImageUtil.createBitmapFromImageProxy(converted);
                        // The converted image is closed only after the bitmap has been built from
                        // it.
                        converted.close();
                        return bitmap;
                    }
                    if (format == ImageFormat.JPEG || format == ImageFormat.JPEG_R) {
                        // JPEG postview: decode and rotate.
                        Bitmap decoded = ImageUtil.createBitmapFromImageProxy(data);
                        data.close();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegrees);
                        // The decoded bitmap is drawn through the rotation matrix with filtering
                        // on, so a 90-degree turn of a 640x480 image yields 480x640.
                        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                    }
                    // IllegalArgumentException is not caught below, so an unknown format reaches
                    // the caller as it is.
                    throw new IllegalArgumentException("Invalid postview image format : " + format);
                } catch (UnsupportedOperationException exception) {
                    // Only UnsupportedOperationException is wrapped; the label says YUV for
                    // YUV_420_888 and JPEG otherwise, and the cause is kept.
                    throw new ImageCaptureException(0, "Can't convert " + (format == ImageFormat.YUV_420_888 ? "YUV" : "JPEG") + " to bitmap", exception);
                } finally {
                    // Non-null only on the YUV path, and closed on return and on every exception.
                    if (tempImageProxy != null) {
                        tempImageProxy.close();
                    }
                }
            default:
                return itemExtra;
        }
    }

    @Override
    public void onMessage(ByteBuffer buffer, BinaryMessenger.BinaryReply reply) {
        StringCodec.INSTANCE.decodeMessage(buffer);
    }

    @Override
    public SubtitleDecoder createDecoder(Format format) {
        // A null or unlisted MIME type throws. This list must match supportsFormat() and
        // getCueReplacementBehavior(), so that callers who check supportsFormat() first never
        // reach the throw.
        String mimeType = format.sampleMimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/x-quicktime-tx3g":
                    // The Tx3g, SSA, VobSub and DVB decoders receive the format's initialization
                    // data; the others are built without it.
                    return new Tx3gDecoder(format.initializationData);
                case "text/x-ssa":
                    return new SsaDecoder(format.initializationData);
                case "text/vtt":
                    return new WebvttDecoder();
                case "application/x-mp4-vtt":
                    return new Mp4WebvttDecoder(15);
                case "application/x-subrip":
                    return new SubripDecoder();
                case "application/vobsub":
                    return new BitmapSubtitleDecoder(format.initializationData);
                case "application/pgs":
                    return new BitmapSubtitleDecoder(24);
                case "application/dvbsubs":
                    return new DvbDecoder(format.initializationData);
                case "application/ttml+xml":
                    return new TtmlDecoder();
                default:
                    break;
            }
        }
        // A null MIME type also ends here, giving the message Unsupported MIME type: null.
        throw new IllegalArgumentException("Unsupported MIME type: " + mimeType);
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean supportsFormat(Format format) {
        String mimeType = format.sampleMimeType;
        // Objects.equals makes a null MIME type return false rather than throw, so this is the
        // only subtitle member that takes any format without throwing; for example, text/vtt gives
        // true.
        return Objects.equals(mimeType, "text/x-ssa") || Objects.equals(mimeType, "text/vtt") || Objects.equals(mimeType, "application/x-mp4-vtt") || Objects.equals(mimeType, "application/x-subrip") || Objects.equals(mimeType, "application/x-quicktime-tx3g") || Objects.equals(mimeType, "application/pgs") || Objects.equals(mimeType, "application/vobsub") || Objects.equals(mimeType, "application/dvbsubs") || Objects.equals(mimeType, "application/ttml+xml");
    }

    @Override
    public CodecAdapter createAdapter(CodecConfiguration request) throws IOException {
        // Starts as null so the catch below can tell whether a codec exists to release.
        MediaCodec codec = null;
        try {
            codec = createCodec(request);
            Trace.beginSection("configureCodec");
            int flags = 0;
            // The detached-surface flag is set only when there is no output surface, the codec
            // supports a detached surface and the API level is at least 35. Otherwise 0 is passed.
            if (request.surface == null && request.codecInfo.detachedSurfaceSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                flags = MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE;
            }
            // surface may be null here, as tested above.
            codec.configure(request.mediaFormat, request.surface, request.crypto, flags);
            Trace.endSection();
            Trace.beginSection("startCodec");
            codec.start();
            Trace.endSection();
            // From here the returned adapter holds the codec together with request.loudnessHelper,
            // and the catch below no longer applies.
            return new media.WaveCycle(codec, request.loudnessHelper);
        } catch (IOException | RuntimeException exception) {
            // A failure in configure or start releases the created codec before the same exception
            // is rethrown, so no started or half-configured codec is left behind.
            if (codec != null) {
                codec.release();
            }
            throw exception;
        }
    }

    @Override
    public void accept(String value) {
    }

    @Override
    public Mac getInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // Mac.getInstance rejects a null provider with IllegalArgumentException, so null selects
        // the default provider lookup; an unavailable algorithm throws NoSuchAlgorithmException in
        // both branches.
        if (provider == null) {
            return Mac.getInstance(algorithm);
        }
        return Mac.getInstance(algorithm, provider);
    }

    @Override
    public Object get() {
        // Each call starts a new single-thread executor; nothing here keeps it or shuts it down,
        // so its lifetime rests with the caller.
        return new ExecutorWrapper(Executors.newSingleThreadExecutor());
    }

    @Override
    public void copy(ShortBuffer source, ShortBuffer target) {
        // Copies everything remaining in source into target and advances both positions. If target
        // lacks room, BufferOverflowException is thrown.
        target.put(source);
    }

    /**
     * Empties the caller's list in place; the argument must be a mutable List, or a
     * ClassCastException or UnsupportedOperationException is thrown.
     */
    @Override
    public void onPendingRequests(Object pendingInspectionRequests) {
        ((List) pendingInspectionRequests).clear();
    }

    @Override
    public File get(CacheKey key) {
        // Returns null for every key, and put stores nothing, so every lookup misses.
        return null;
    }

    @Override
    public void put(CacheKey key, DiskCacheWriter writer) {
    }

    @Override
    public int map(int value) {
        // Identity mapping: map(5) returns 5.
        return value;
    }

    @Override
    public long uptimeUs() {
        // System.nanoTime has an arbitrary origin, so only differences between uptimeUs values
        // mean anything; toMicros truncates, so 2,999 ns becomes 2 µs.
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    @Override
    public Object create(ComponentContainer container) {
        // Each call resolves BaseComponent from the container and wraps it in a new
        // DependentComponent.
        return new DependentComponent(container.get(BaseComponent.class));
    }

    @Override
    public int getCueReplacementBehavior(Format format) {
        // Returns 2 for tx3g, mp4-vtt, vobsub, pgs and dvbsubs, and 1 for ssa, vtt, subrip and
        // ttml. The MIME set must stay equal to createDecoder() and supportsFormat().
        String mimeType = format.sampleMimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/x-quicktime-tx3g":
                    return 2;
                case "text/x-ssa":
                    return 1;
                case "text/vtt":
                    return 1;
                case "application/x-mp4-vtt":
                    return 2;
                case "application/x-subrip":
                    return 1;
                case "application/vobsub":
                    return 2;
                case "application/pgs":
                    return 2;
                case "application/dvbsubs":
                    return 2;
                case "application/ttml+xml":
                    return 1;
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("Unsupported MIME type: " + mimeType);
    }

    /**
     * Only kind is stored; the second argument is not kept.
     */
    public MediaCodecHelper(int kind, Object ignored) {
        this.kind = kind;
    }

    /**
     * kind is always 1 here, whatever the arguments, so apply returns its input unchanged.
     */
    public MediaCodecHelper(HelperSource source, HelperConfig config) {
        this.kind = 1;
    }

    /**
     * kind 8 means apply returns its input unchanged.
     */
    public MediaCodecHelper() {
        this.kind = 8;
        new ArrayList<>();
        new CopyOnWriteArrayList<>();
    }

}
