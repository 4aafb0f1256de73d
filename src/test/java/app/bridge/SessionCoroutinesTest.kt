/*
 * Runs SessionController, CaptureScope and MessageChannel under runBlocking. It checks that camera
 * updates, results and statuses reach the controller. It checks that awaitOutcome ends only on its
 * own session's signal or its timeout. It checks that send queues a named value.
 */
package app.bridge

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionCoroutinesTest {
    @Test
    fun observedCameraUpdatesGoIntoTheSessionAndNothingIsObservedWithoutOne() = runBlocking {
        val controller = SessionController(SessionFlows())
        // Called before any camera or session is set, observeCamera must return at once, or
        // runBlocking would hang on this line.
        controller.observeCamera()
        controller.activeCamera = CameraHandle("0")
        controller.activeSession = SessionConfig()
        // Started undispatched so the observer reaches its collection before the update is
        // emitted.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { controller.observeCamera() }
        controller.activeCamera!!.updates.emit(mapOf("zoom" to 2.0f))
        // yield lets the collector run and store the update before the check.
        yield()
        assertEquals(mapOf<String, Any?>("zoom" to 2.0f), controller.activeSession!!.parameters)
        job.cancelAndJoin()
    }

    @Test
    fun resultAndStatusWaitsHandOnEveryValue() = runBlocking {
        val controller = SessionController(SessionFlows())
        val results = launch(start = CoroutineStart.UNDISPATCHED) { controller.waitResult() }
        val statuses = launch(start = CoroutineStart.UNDISPATCHED) { controller.waitStatus() }
        controller.events.resultFlow.emit("frame 1")
        controller.events.resultFlow.emit("frame 2")
        controller.events.statusFlow.emit("streaming")
        yield()
        // Results gather every value in order, and status holds the one value emitted.
        assertEquals(listOf<Any?>("frame 1", "frame 2"), controller.results)
        assertEquals("streaming", controller.status)
        results.cancelAndJoin()
        statuses.cancelAndJoin()
    }

    @Test
    fun awaitOutcomeIsTrueOnItsSessionsSignalAndFalseOnTimeout() = runBlocking {
        val node = Node(Threads(Dispatchers.Default), Job())
        CaptureScope(node, "s1").use { capture ->
            val outcome = async(Dispatchers.Default) { capture.awaitOutcome(5_000) }
            // The signal is repeated until the wait ends, since early signals may come before
            // awaitOutcome starts waiting on another thread.
            while (!outcome.isCompleted) {
                node.signal("s1")
                Thread.sleep(10)
            }
            assertTrue(outcome.await())

            // Another session's signal does not end the wait.
            val other = async(Dispatchers.Default) { capture.awaitOutcome(200) }
            // Waits for the capture job to be registered, so s2 arrives while the wait is running.
            while (capture.captureJobs.isEmpty()) Thread.sleep(1)
            node.signal("s2")
            // Only the 200 ms timeout ends this wait, which gives false.
            assertFalse(other.await())
            // The timed-out wait removes its job from captureJobs.
            assertTrue(capture.captureJobs.isEmpty())
        }
    }

    @Test
    fun sendPutsANamedValueOnTheChannel() = runBlocking {
        val sink = MessageChannel()
        sink.send("zoomRatio", NamedValue(2.5f))
        // The message carries 0, the name and the value, in that order.
        assertEquals(ChannelMessage(0, "zoomRatio", NamedValue(2.5f)), sink.channel.receive())
    }
}
