// Stand-in for CameraX video's encoder InputBuffer: an input buffer of the codec, lent to a
// producer until it is queued or given back.
package encoder

import java.nio.ByteBuffer

class BufferItem(@JvmField val index: Int, @JvmField val buffer: ByteBuffer)
