/*
 * Exercises BridgeFunction kinds 1 to 6 against small receiver objects and the numbered cases of
 * CaseDispatcher. Each check looks at a case's return value, its thrown exception or its log
 * output. Log output is read through ShadowLog, which collects what android.util.Log writes under
 * Robolectric.
 */
package app.bridge

import android.util.Log
import futures.Completion
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import media.MediaEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import plugin.CallResult
import query.SortOrder
import effects.ApplyValue
import effects.EffectOwner
import effects.LaunchWork
import media.EventValue
import media.LastValueListener
import mlkit.DefaultDetectorOptions
import mlkit.DetectorOptions
import registry.ObserverRegistry

@RunWith(RobolectricTestRunner::class)
class BridgeKindsTest {
    /**
     * Builds a BridgeFunction of the given kind with a fixed name and descriptor; the receiver
     * defaults to a new plain object.
     */
    private fun kind(kind: Int, receiver: Any = Any()) =
        BridgeFunction(1, receiver, receiver.javaClass, "f", "f(Ljava/lang/Object;)V", 0, 0, kind)

    @Test
    fun kindsOneToSixCallTheirTargets() = runBlocking {
        val defaultClient = kind(1).invoke(null)
        // Kind 1 gives back the same client for null and for the default options, and a different
        // one for other options.
        assertSame(defaultClient, kind(1).invoke(DefaultDetectorOptions.options))
        assertNotSame(defaultClient, kind(1).invoke(DetectorOptions(1)))

        val listener = LastValueListener()
        kind(2, listener).invoke(EventValue("ended"))
        assertEquals(EventValue("ended"), listener.last)

        val owner = EffectOwner(this)
        var ran = false
        // Kind 3 applies the list: ApplyValue sets the owner's state and LaunchWork runs its
        // block.
        kind(3, owner).invoke(listOf(ApplyValue("applied"), LaunchWork { ran = true }))
        assertEquals("applied", owner.state)
        assertTrue(ran)

        var continuation: CancellableContinuation<Unit>? = null
        // UNDISPATCHED runs the coroutine up to its suspension at once, so continuation is set
        // before kind 4 uses it.
        val waiting = launch(start = CoroutineStart.UNDISPATCHED) { suspendCancellableCoroutine { continuation = it } }
        // Kind 4 hands the exception to the continuation, and the waiting job ends cancelled.
        kind(4, continuation!!).invoke(CancellationException("closed"))
        waiting.join()
        assertTrue(waiting.isCancelled)

        kind(5).invoke("observer")
        assertTrue(ObserverRegistry.remove("observer"))
        // Kind 5 registers the value again, and kind 6 then removes it, leaving nothing for the
        // final remove.
        kind(5).invoke("observer")
        kind(6).invoke("observer")
        assertFalse(ObserverRegistry.remove("observer"))
    }

    @Test
    fun caseDispatcherCasesGiveTheirValues() {
        fun case(index: Int, p: Any?) = CaseDispatcher(index).invoke(p)
        assertEquals(listOf(true, true, Unit, "?", "?", "?", "?", Completion.DONE, true),
            listOf(0, 1, 3, 5, 8, 9, 10, 18, 27).map { case(it, null) })
        // Cases 19 to 23 give null for a string argument.
        assertTrue((19..23).all { case(it, "x") == null })
        // Case 1 gives true for null but false for 0.
        assertEquals(false, case(1, 0))
        // Case 2 flattens nested arrays and joins the elements with a comma and a space.
        assertEquals("1, a, 2", case(2, arrayOf(1, arrayOf("a", 2))))
        val job = Job()
        // Case 4 returns its argument only when it is a Job, and null otherwise.
        assertSame(job, case(4, job))
        assertNull(case(4, "not a job"))
        assertEquals("name asc", case(6, SortOrder("name", true)))
        // Case 6 writes the direction in lower case from a SortOrder, and case 7 in upper case
        // from a map with column and isAsc keys. A map without isAsc throws NullPointerException.
        assertEquals("date DESC", case(7, mapOf("column" to "date", "isAsc" to false)))
        assertThrows(NullPointerException::class.java) { case(7, mapOf("column" to "date")) }
        // Case 11 puts its argument straight into the clause, so null yields the text null.
        assertEquals("media_type = null", case(11, null))
        assertEquals("id-7", case(12, MediaEntry("id-7")))
        // Cases 24 to 26 write a byte as two lower-case hex digits of its unsigned value, so -1
        // becomes ff.
        assertEquals(listOf("0a", "ff", "7f"), listOf(case(24, 10.toByte()), case(25, (-1).toByte()), case(26, 127.toByte())))
    }

    @Test
    fun failedResultsAreReportedWithTheirMethodAndNeedAnError() {
        val methods = listOf("Analyzer.analyze", "DeviceOrientationManager.onDeviceOrientationChanged",
            "Observer.onChanged", "SystemServicesManager.onCameraError", "VideoRecordEventListener.onEvent")
        for ((index, method) in methods.withIndex()) {
            // Cases 13 to 17 follow the order of methods, one case per method.
            val case = CaseDispatcher(13 + index)
            // A CallResult with false gives null.
            assertNull(case.invoke(CallResult(false, null)))
            assertNull(case.invoke(CallResult(true, IllegalStateException("boom"))))
            // A result with true and an exception logs "<method> failed" with that exception
            // attached, and still returns null.
            assertTrue(ShadowLog.getLogs().any { it.msg == "$method failed" && it.throwable?.message == "boom" })
            // True without an exception throws NullPointerException.
            assertThrows(NullPointerException::class.java) { case.invoke(CallResult(true, null)) }
        }
        // One log per method in all, so neither the false result nor the throwing call adds a log.
        assertEquals(methods.size, ShadowLog.getLogsForTag("CameraXPlugin").size)
    }

    @Test
    fun cameraLogCasesLogOnlyWhenTheTagIsLoggable() {
        // With the tag loggable only from INFO up, these cases return Unit and write nothing.
        ShadowLog.setLoggable("CXCP", Log.INFO)
        assertEquals(Unit, CaseDispatcher(28).invoke(null))
        assertEquals(Unit, CaseDispatcher(-1).invoke(null))
        assertTrue(ShadowLog.getLogsForTag("CXCP").isEmpty())
        ShadowLog.setLoggable("CXCP", Log.DEBUG)
        CaseDispatcher(28).invoke(null)
        // At DEBUG, cases 28 and 40 log their completion messages in call order.
        CaseDispatcher(40).invoke(null)
        assertEquals(listOf("setTorchIfRequired: torch control completed",
            "setExternalFlashAeModeAsync: state3AControl.updateSignal completed"),
            ShadowLog.getLogsForTag("CXCP").map { it.msg })
    }
}
