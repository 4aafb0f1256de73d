// Stand-in for media3's TsExtractor, as far as its table readers share its state.
package ts

import android.util.SparseArray
import media.BitReader
import media.WaveCycle

/**
 * The state of an MPEG transport stream's extraction that the table readers share: the section
 * readers by PID (the program table's at PID 0 from the start), how many program maps are still
 * awaited, and the mode (2: the program table is read again and again, as in HLS).
 */
class TransportStreamExtractor(@JvmField val mode: Int) {
	@JvmField
	val readers = SparseArray<SectionBuffer>()

	@JvmField
	var remainingPmts = 0

	init {
		readers.put(0, SectionBuffer(WaveCycle(BitReader(ByteArray(4)), this)))
	}
}
