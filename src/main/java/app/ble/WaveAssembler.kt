package app.ble

/**
 * Full-wave cycle assembly state kept by DataStreamHandler between 0x84 frames. A cycle is a run of
 * full-size segments closed by one shorter segment; DataStreamHandler collects the segments here
 * once it is synced, and resets all four fields together whenever sync is lost.
 */
class WaveAssembler {
    /** Sample arrays of the cycle being collected, in arrival order. */
    val segments = ArrayList<ShortArray>()

    /** Header of the cycle's opening segment; null while no cycle is open. */
    var cycleHeader: WaveMetadata? = null

    /** Sample count of a full-size segment, learned from the first long segment. */
    var expectedSegmentSize: Int? = null

    /** Set at the first cycle boundary seen (a short segment); segments before it are not kept. */
    var isSynced = false
}
