/*
 * Wraps name and value in a ChannelMessage tagged 0, then suspends on send.
 */
package app.bridge

suspend fun MessageChannel.send(name: String, value: NamedValue) {
    channel.send(ChannelMessage(0, name, value))
}
