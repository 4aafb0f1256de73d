// Stand-in for ML Kit's MlKitContext: the one context of the app (c), which makes each
// component class once, on first lookup (a), and hands out that instance after.
package m5

class f_2 private constructor() {
    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun a(type: Class<*>): Any = components.getOrPut(type) { type.getDeclaredConstructor().newInstance() }

    companion object {
        private val instance = f_2()

        @JvmStatic
        fun c(): f_2 = instance
    }
}
