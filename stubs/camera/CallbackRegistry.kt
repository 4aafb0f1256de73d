// Stand-in for camera-pipe's session state callback holder: the current callbacks, swapped whole.
package camera

import kotlinx.atomicfu.AtomicRef

class CallbackRegistry {
    lateinit var callbacks: AtomicRef<List<Any?>>
}
