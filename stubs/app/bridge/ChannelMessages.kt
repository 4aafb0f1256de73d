// Stand-in for the camera library's message channel: a named value (NamedValue), a message
// (ChannelMessage) and the holder (MessageChannel) of the channel they go on.
package app.bridge

import kotlinx.coroutines.channels.Channel

/** A value sent under a name. */
data class NamedValue(val value: Any?)

/** A message on the channel: its kind (0 a named value), name and value. */
data class ChannelMessage(val kind: Int, val name: String, val value: NamedValue)

/** Holds the [channel] that messages are sent on. */
class MessageChannel(val channel: Channel<ChannelMessage> = Channel(Channel.UNLIMITED))
