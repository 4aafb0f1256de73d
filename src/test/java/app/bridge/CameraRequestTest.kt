/*
 * Checks how CameraRequestHandler prunes a queue of camera requests, reached through a kind-0
 * BridgeFunction on its prune method. It also checks how dispatchRequest applies each request to
 * the map of open cameras. Pruning edits the list in place and disconnects the cameras of the
 * opens it drops. Dropped close requests are tied to the request that replaced them, so they
 * complete when it does.
 */
package app.bridge

import androidx.camera.camera2.pipe.compat.RequestCloseAll
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import camera.CameraId

@RunWith(RobolectricTestRunner::class)
class CameraRequestTest {
    private val prune = BridgeFunction(1, Any(), CameraRequestHandler::class.java, "prune", "prune(Ljava/util/List;)V", 0, 0, 0)

    /**
     * The shared ids join the open's own id in the camera set that pruning compares.
     */
    private fun open(id: String, vararg shared: String) = RequestOpen(VirtualCamera(id), shared.map { CameraId(it) })

    @Test
    fun closesGoFirstAndEverythingBeforeTheLastCloseAllGoesWithIt() {
        val openA = open("A")
        val closeB = RequestCloseById("B", CompletableDeferred())
        val firstAll = RequestCloseAll(CompletableDeferred())
        val openD = open("D")
        val lastAll = RequestCloseAll(CompletableDeferred())
        val openE = open("E")
        // The last close-all sits at index 5, and everything before it is dropped, whether open,
        // close or close-all.
        val requests = mutableListOf<CameraRequest>(openA, RequestClose("C"), closeB, firstAll, openD, lastAll, openE)

        prune(requests)

        // Only the last close-all and the open after it remain.
        assertEquals(listOf<CameraRequest>(lastAll, openE), requests)
        // Dropped opens have their cameras disconnected, while the surviving open keeps its camera
        // connected.
        assertFalse(openA.virtualCamera.connected)
        assertFalse(openD.virtualCamera.connected)
        assertTrue(openE.virtualCamera.connected)
        // The dropped requests complete when the close-all that replaced them does.
        assertFalse(closeB.deferred.isCompleted)
        lastAll.deferred.complete(Unit)
        assertTrue(closeB.deferred.isCompleted)
        assertTrue(firstAll.deferred.isCompleted)
    }

    @Test
    fun opensArePrunedBySameIdOtherIdSetOrACloseOfTheirCamera() {
        val sameId = open("A")
        val sameSetFirst = open("B", "C")
        val sameSetSecond = open("C", "B")
        val closedLater = open("D")
        // Four opens: two with id A, then two whose sets hold B and C in opposite order.
        val requests = mutableListOf<CameraRequest>(sameId, open("A"), sameSetFirst, sameSetSecond)
        prune(requests)
        // "A" pruned by the later "A"; the second "A" by the {B, C} open; {B, C} and {C, B} stand.
        assertEquals(listOf<CameraRequest>(sameSetFirst, sameSetSecond), requests)
        // The dropped first open loses its connection.
        assertFalse(sameId.virtualCamera.connected)

        val close = RequestCloseById("D", CompletableDeferred())
        val withClose = mutableListOf<CameraRequest>(closedLater, close)
        prune(withClose)
        // A later close-by-id for D removes the earlier open of D and disconnects it.
        assertEquals(listOf<CameraRequest>(close), withClose)
        assertFalse(closedLater.virtualCamera.connected)
    }

    @Test
    fun aCloseByIdReplacedByOneForTheSameCameraCompletesWithIt() {
        val first = RequestCloseById("A", CompletableDeferred())
        val other = RequestCloseById("B", CompletableDeferred())
        val second = RequestCloseById("A", CompletableDeferred())
        val requests = mutableListOf<CameraRequest>(first, other, second)
        prune(requests)
        // Only the earlier close of A is dropped; the close of B is left alone.
        assertEquals(listOf<CameraRequest>(other, second), requests)
        second.deferred.completeExceptionally(IllegalStateException("camera lost"))
        // The dropped close takes on the replacement's failure, message included.
        assertEquals("camera lost", first.deferred.getCompletionExceptionOrNull()?.message)
        assertFalse(other.deferred.isCompleted)
    }

    @Test
    fun dispatchRequestHandsEachRequestToItsHandler() = runBlocking {
        val manager = CameraRequestHandler()
        val openA = open("A")
        val openB = open("B")
        manager.dispatchRequest(openA)
        manager.dispatchRequest(openB)
        manager.dispatchRequest(open("C"))
        manager.dispatchRequest(RequestClose("C"))
        // C is opened and then closed by RequestClose, leaving A and B open.
        assertEquals(setOf("A", "B"), manager.openCameras.keys)

        val closeA = RequestCloseById("A", CompletableDeferred())
        manager.dispatchRequest(closeA)
        // A close-by-id has completed its deferred by the time dispatchRequest returns.
        assertTrue(closeA.deferred.isCompleted)
        assertFalse(openA.virtualCamera.connected)

        val all = RequestCloseAll(CompletableDeferred())
        manager.dispatchRequest(all)
        assertTrue(all.deferred.isCompleted)
        assertFalse(openB.virtualCamera.connected)
        // Close-all disconnects every remaining camera, empties the map and completes its
        // deferred.
        assertTrue(manager.openCameras.isEmpty())
    }
}
