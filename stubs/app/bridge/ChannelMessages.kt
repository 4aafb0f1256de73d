// Stand-in for the camera library's message channel: a named value (V_2), a message (Q_2) and the
// holder (W_2) of the channel they go on.
package app.bridge

import kotlinx.coroutines.channels.Channel

/** A value sent under a name. */
data class V_2(val value: Any?)

/** A message on the channel: its kind (0 a named value), name and value. */
data class Q_2(val kind: Int, val name: String, val value: V_2)

/** Holds the channel [v] that messages are sent on. */
class W_2(val v: Channel<Q_2> = Channel(Channel.UNLIMITED))
