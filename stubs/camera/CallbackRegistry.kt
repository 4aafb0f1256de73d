// Stand-in for camera-pipe's session state callback holder: the current callbacks, swapped whole.
package camera

import atomic.AtomicValue

class CallbackRegistry {
    lateinit var callbacks: AtomicValue
}
