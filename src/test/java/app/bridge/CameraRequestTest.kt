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

@RunWith(RobolectricTestRunner::class)
class CameraRequestTest {
    private val prune = BridgeFunction(1, Any(), U1_2::class.java, "prune", "prune(Ljava/util/List;)V", 0, 0, 0)

    private fun open(id: String, vararg shared: String) = Y1_2(VirtualCamera(id), shared.map { z.o_2(it) })

    @Test
    fun closesGoFirstAndEverythingBeforeTheLastCloseAllGoesWithIt() {
        val openA = open("A")
        val closeB = X1_2("B", CompletableDeferred())
        val firstAll = RequestCloseAll(CompletableDeferred())
        val openD = open("D")
        val lastAll = RequestCloseAll(CompletableDeferred())
        val openE = open("E")
        val requests = mutableListOf<Q0_2>(openA, V1_2("C"), closeB, firstAll, openD, lastAll, openE)

        prune(requests)

        assertEquals(listOf<Q0_2>(lastAll, openE), requests)
        assertFalse(openA.a.connected)
        assertFalse(openD.a.connected)
        assertTrue(openE.a.connected)
        // The dropped requests complete when the close-all that replaced them does.
        assertFalse(closeB.b.isCompleted)
        lastAll.a.complete(Unit)
        assertTrue(closeB.b.isCompleted)
        assertTrue(firstAll.a.isCompleted)
    }

    @Test
    fun opensArePrunedBySameIdOtherIdSetOrACloseOfTheirCamera() {
        val sameId = open("A")
        val sameSetFirst = open("B", "C")
        val sameSetSecond = open("C", "B")
        val closedLater = open("D")
        val requests = mutableListOf<Q0_2>(sameId, open("A"), sameSetFirst, sameSetSecond)
        prune(requests)
        // "A" pruned by the later "A"; the second "A" by the {B, C} open; {B, C} and {C, B} stand.
        assertEquals(listOf<Q0_2>(sameSetFirst, sameSetSecond), requests)
        assertFalse(sameId.a.connected)

        val close = X1_2("D", CompletableDeferred())
        val withClose = mutableListOf<Q0_2>(closedLater, close)
        prune(withClose)
        assertEquals(listOf<Q0_2>(close), withClose)
        assertFalse(closedLater.a.connected)
    }

    @Test
    fun aCloseByIdReplacedByOneForTheSameCameraCompletesWithIt() {
        val first = X1_2("A", CompletableDeferred())
        val other = X1_2("B", CompletableDeferred())
        val second = X1_2("A", CompletableDeferred())
        val requests = mutableListOf<Q0_2>(first, other, second)
        prune(requests)
        assertEquals(listOf<Q0_2>(other, second), requests)
        second.b.completeExceptionally(IllegalStateException("camera lost"))
        assertEquals("camera lost", first.b.getCompletionExceptionOrNull()?.message)
        assertFalse(other.b.isCompleted)
    }

    @Test
    fun dispatchRequestHandsEachRequestToItsHandler() = runBlocking {
        val manager = U1_2()
        val openA = open("A")
        val openB = open("B")
        manager.dispatchRequest(openA)
        manager.dispatchRequest(openB)
        manager.dispatchRequest(open("C"))
        manager.dispatchRequest(V1_2("C"))
        assertEquals(setOf("A", "B"), manager.openCameras.keys)

        val closeA = X1_2("A", CompletableDeferred())
        manager.dispatchRequest(closeA)
        assertTrue(closeA.b.isCompleted)
        assertFalse(openA.a.connected)

        val all = RequestCloseAll(CompletableDeferred())
        manager.dispatchRequest(all)
        assertTrue(all.a.isCompleted)
        assertFalse(openB.a.connected)
        assertTrue(manager.openCameras.isEmpty())
    }
}
