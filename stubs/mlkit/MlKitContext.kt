// Stand-in for ML Kit's MlKitContext: the one context of the app, which makes each
// component class once, on first lookup, and hands out that instance after.
package mlkit

class MlKitContext private constructor() {
    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun get(type: Class<*>): Any = components.getOrPut(type) { type.getDeclaredConstructor().newInstance() }

    companion object {
        private val instance = MlKitContext()

        @JvmStatic
        fun getInstance(): MlKitContext = instance
    }
}
