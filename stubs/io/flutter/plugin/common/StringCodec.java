// Stand-in for Flutter's StringCodec, the string message codec: a message is its UTF-8 text.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Only decoding is imitated; Flutter's StringCodec also turns strings into bytes with
 * encodeMessage.
 */
public final class StringCodec {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }

    /** Decodes the bytes left in message, moving its position to the end; null stays null. */
    public String decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
