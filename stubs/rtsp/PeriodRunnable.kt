// Stand-in for RtspMediaPeriod's runnables (media3): a step of the period run on its handler; kind
// 0 finishes preparation.
package rtsp

class PeriodRunnable(@JvmField val period: MediaPeriod, @JvmField val kind: Int) : Runnable {
	override fun run() {
		if (kind == 0)
			period.maybeFinishPrepare()
	}
}
