// Stand-in for Flutter's StringCodec, the string message codec: a message is its UTF-8 text.
package Q6;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class w_2 {
    public static final w_2 b = new w_2();

    private w_2() {
    }

    /** Decodes the bytes left in message, moving its position to the end; null stays null. */
    public static String c(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
