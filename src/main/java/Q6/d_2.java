package Q6;

import java.nio.ByteBuffer;

/** Handles a binary message sent on a channel; the reply, if any, goes to reply. */
public interface d_2 {
    void b(ByteBuffer message, H6.f_2 reply);
}
