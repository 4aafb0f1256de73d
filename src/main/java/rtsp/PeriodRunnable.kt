package rtsp

/** A step of the period run on its handler; kind 0 finishes preparation. */
class PeriodRunnable(@JvmField val period: MediaPeriod, @JvmField val kind: Int) : Runnable {
	override fun run() {
		if (kind == 0)
			period.maybeFinishPrepare()
	}
}
