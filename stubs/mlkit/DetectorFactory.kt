// Stand-in for an ML Kit detector factory component: one client per distinct options value,
// made on first request and shared after.
package mlkit

class DetectorFactory {
    class Client(val options: DetectorOptions)

    private val clients = HashMap<DetectorOptions, Client>()

    @Synchronized
    fun get(options: DetectorOptions): Client = clients.getOrPut(options) { Client(options) }
}
