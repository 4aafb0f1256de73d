package media.codec;

import A.W_2;

import G.E0_2;
import G.a0_2;
import G.h0_2;
import G.o0_2;

import Q6.w_2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Surface;

import androidx.camera.core.ImageProcessingUtil;

import codec.CodecAdapter;

import com.google.crypto.tink.shaded.protobuf.B_2;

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

import k0.D_2;

import loudness.LoudnessHelper;

import y4.Z_2;
import y4.y5_2;

/**
 * The kind value chosen at construction decides what apply_2 does. Only kind 3 converts images;
 * every other kind returns its input unchanged.
 */
public final class MediaCodecHelper implements Q6.d_2, P.e, Q6.n_2, o.a_2, W3.b_2, B_2, Z2.a_2, Z4.l_2, a2.j_2, c6.a_2, b5.b_2, D_2, o1.j_2, p6.a_2, s3.c_2 {
    public static MediaCodecHelper instance;
    public final int kind;

    public MediaCodecHelper(int kind) {
        this.kind = kind;
    }

    /**
     * The codec name comes from request.g. Creation is wrapped in a Trace section so it shows up
     * in system traces.
     */
    public static MediaCodec createCodec(T4.p request) throws IOException {
        String codecName = ((o1.n_2) request.g).a;
        Trace.beginSection("createCodec:" + codecName);
        MediaCodec codec = MediaCodec.createByCodecName(codecName);
        Trace.endSection();
        return codec;
    }

    @Override
    public long G() {
        // Elapsed realtime keeps counting through deep sleep, unlike p(). For example,
        // 1,500,000,000 ns becomes 1,500,000 µs.
        return TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos());
    }

    @Override
    public void N(io.flutter.plugin.common.MethodCall event, io.flutter.plugin.common.MethodChannel.Result listener) {
    }

    @Override
    public void a() {
    }

    @Override
    public Object apply_2(Object itemExtra) throws Exception {
        // Kind 3 turns a postview image into a Bitmap. Any other kind passes the value through.
        switch (this.kind) {
            case 3:
                W.b_2 image = (W.b_2) itemExtra;
                int format = image.c;
                Object data = image.a;
                int rotationDegrees = image.f;
                E0_2 tempImageProxy = null;
                try {
                    // Per the error messages, format 35 is handled as YUV, and 256 and 4101 as
                    // JPEG. Any other format fails with IllegalArgumentException.
                    if (format == 35) {
                        // YUV postview: convert into a temporary RGBA image, then into a
                        // bitmap. The temporary image is always closed in the finally block.
                        tempImageProxy = new E0_2(Z_2.a(rotationDegrees % 180 != 0 ? ((o0_2) data).getHeight() : ((o0_2) data).getWidth(), rotationDegrees % 180 != 0 ? ((o0_2) data).getWidth() : ((o0_2) data).getHeight(), 1, 2));
                        // The scratch buffer holds 4 bytes per source pixel, so 640x480 needs
                        // 1,228,800 bytes. The source image is closed right after conversion, even
                        // when the result is null.
                        a0_2 converted = ImageProcessingUtil.d((o0_2) data, tempImageProxy, ByteBuffer.allocateDirect(((o0_2) data).getWidth() * ((o0_2) data).getHeight() * 4), rotationDegrees, false);
                        ((o0_2) data).close();
                        if (converted == null) {
                            throw new h0_2(0, "Can't covert YUV to RGB", null);
                        }
                        Bitmap bitmap = y5_2.a(converted);
                        converted.close();
                        return bitmap;
                    }
                    if (format == 256 || format == 4101) {
                        // JPEG postview: decode and rotate.
                        Bitmap decoded = y5_2.a((o0_2) data);
                        ((o0_2) data).close();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegrees);
                        // The rotation is applied through the matrix with filtering on. At 0
                        // degrees the output keeps the decoded size.
                        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                    }
                    throw new IllegalArgumentException("Invalid postview image format : " + format);
                } catch (UnsupportedOperationException exception) {
                    throw new h0_2(0, "Can't convert " + (format == 35 ? "YUV" : "JPEG") + " to bitmap", exception);
                } finally {
                    // Runs on every path, including exceptions, so the temporary RGBA image is
                    // never left open.
                    if (tempImageProxy != null) {
                        tempImageProxy.close();
                    }
                }
            default:
                return itemExtra;
        }
    }

    @Override
    public void b(ByteBuffer buffer, H6.f_2 byteBuffer2) {
        // getClass() throws NullPointerException if w_2.b is null, before the buffer is handed on.
        w_2.b.getClass();
        w_2.c(buffer);
    }

    @Override
    public a2.l_2 c(Y0.o_2 format) {
        // A null or unlisted MIME type throws. This list must match d() and w(), so that callers
        // who check d() first never reach the throw.
        String mimeType = format.n;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/x-quicktime-tx3g":
                    return new h2.a_2(format.q);
                case "text/x-ssa":
                    return new e2.a_2(format.q);
                case "text/vtt":
                    return new j2.i_2();
                case "application/x-mp4-vtt":
                    return new b3.e(15);
                case "application/x-subrip":
                    return new f2.a_2();
                case "application/vobsub":
                    return new W_2(format.q);
                case "application/pgs":
                    return new W_2(24);
                case "application/dvbsubs":
                    return new c2.h(format.q);
                case "application/ttml+xml":
                    return new g2.e();
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("Unsupported MIME type: " + mimeType);
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean d(Y0.o_2 format) {
        String mimeType = format.n;
        // Objects.equals makes a null MIME type return false instead of throwing.
        return Objects.equals(mimeType, "text/x-ssa") || Objects.equals(mimeType, "text/vtt") || Objects.equals(mimeType, "application/x-mp4-vtt") || Objects.equals(mimeType, "application/x-subrip") || Objects.equals(mimeType, "application/x-quicktime-tx3g") || Objects.equals(mimeType, "application/pgs") || Objects.equals(mimeType, "application/vobsub") || Objects.equals(mimeType, "application/dvbsubs") || Objects.equals(mimeType, "application/ttml+xml");
    }

    @Override
    public CodecAdapter e(T4.p request) throws IOException {
        MediaCodec codec = null;
        try {
            codec = createCodec(request);
            Trace.beginSection("configureCodec");
            int flags = 0;
            // Flag value 8 is set only when there is no output surface, request.g.h is true and
            // the API level is at least 35. Otherwise 0 is passed.
            if (request.u == null && ((o1.n_2) request.g).h && Build.VERSION.SDK_INT >= 35) {
                flags = 8;
            }
            codec.configure((MediaFormat) request.s, (Surface) request.u, (MediaCrypto) request.v, flags);
            Trace.endSection();
            Trace.beginSection("startCodec");
            codec.start();
            Trace.endSection();
            return new media.WaveCycle(codec, (LoudnessHelper) request.w);
        } catch (IOException | RuntimeException exception) {
            if (codec != null) {
                codec.release();
            }
            throw exception;
        }
    }

    @Override
    public void f(String str) {
    }

    @Override
    public Object g(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // A null provider falls back to the default provider lookup.
        if (provider == null) {
            return Mac.getInstance(algorithm);
        }
        return Mac.getInstance(algorithm, provider);
    }

    @Override
    public Object get() {
        // Each call creates a new single-thread executor, so no instance is shared between
        // callers.
        return new Q.f_2(Executors.newSingleThreadExecutor());
    }

    @Override
    public void h(ShortBuffer out, ShortBuffer buffer2) {
        // Copies everything remaining in out into buffer2 and advances both positions. If buffer2
        // lacks room, BufferOverflowException is thrown.
        buffer2.put(out);
    }

    @Override
    public void i(Object pendingInspectionRequests) {
        ((List) pendingInspectionRequests).clear();
    }

    @Override
    public File j(V2.h eventDispatcher) {
        return null;
    }

    @Override
    public void k(V2.h eventDispatcher, U4.c_2 e) {
    }

    @Override
    public int n(int request) {
        // Returns its argument unchanged.
        return request;
    }

    @Override
    public long p() {
        // Uses monotonic System.nanoTime, converted to microseconds.
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    @Override
    public Object t(b5.r_2 container) {
        return new m5.d_2(container.b(m5.g_2.class));
    }

    @Override
    public int w(Y0.o_2 format) {
        // Returns 2 for tx3g, mp4-vtt, vobsub, pgs and dvbsubs, and 1 for ssa, vtt, subrip and
        // ttml. The MIME set must stay equal to c() and d().
        String mimeType = format.n;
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

    public MediaCodecHelper(int kind, Object ignored) {
        this.kind = kind;
    }

    /**
     * Both arguments are ignored; only kind is set, to 1.
     */
    public MediaCodecHelper(i7.f_2 source, F.f_2 config) {
        this.kind = 1;
    }

    /**
     * The two lists are created and discarded at once; only kind 8 is kept.
     */
    public MediaCodecHelper() {
        this.kind = 8;
        new ArrayList<>();
        new CopyOnWriteArrayList<>();
    }

}
