// Stand-in for an ML Kit detector factory component: one client per distinct options value,
// made on first request (a) and shared after.
package s5

class f_2 {
    class Client(val options: o5.b_2)

    private val clients = HashMap<o5.b_2, Client>()

    @Synchronized
    fun a(options: o5.b_2): Client = clients.getOrPut(options) { Client(options) }
}
