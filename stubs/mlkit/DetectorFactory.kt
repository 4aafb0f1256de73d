// Stand-in for an ML Kit detector factory component: one client per distinct options value,
// made on first request (a) and shared after.
package mlkit

class DetectorFactory {
    class Client(val options: mlkit.DetectorOptions)

    private val clients = HashMap<mlkit.DetectorOptions, Client>()

    @Synchronized
    fun a(options: mlkit.DetectorOptions): Client = clients.getOrPut(options) { Client(options) }
}
