// Stand-in for atomicfu's AtomicRef as the camera library uses it on the JVM: a value read and
// swapped atomically.
package atomic

import java.util.concurrent.atomic.AtomicReference

class AtomicValue(value: Any?) : AtomicReference<Any?>(value)
