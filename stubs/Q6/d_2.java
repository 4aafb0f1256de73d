// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler: handles a binary message sent on a
// channel; the reply, if any, goes to reply.
package Q6;

import java.nio.ByteBuffer;

public interface d_2 {
    void b(ByteBuffer message, H6.f_2 reply);
}
