// Stand-in for ML Kit's MlKitContext: the one context of the app (c), which makes each
// component class once, on first lookup (a), and hands out that instance after.
package mlkit

class MlKitContext private constructor() {
    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun a(type: Class<*>): Any = components.getOrPut(type) { type.getDeclaredConstructor().newInstance() }

    companion object {
        private val instance = MlKitContext()

        @JvmStatic
        fun c(): MlKitContext = instance
    }
}
