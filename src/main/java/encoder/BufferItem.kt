package encoder

import java.nio.ByteBuffer

/** An input buffer of the codec, lent to a producer until it is queued or given back. */
class BufferItem(@JvmField val index: Int, @JvmField val buffer: ByteBuffer)
