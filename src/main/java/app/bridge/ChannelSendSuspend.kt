package app.bridge

import kotlinx.coroutines.channels.SendChannel

suspend fun MessageChannel.send(name: String, value: NamedValue) {
    (v as SendChannel<ChannelMessage>).send(ChannelMessage(0, name, value))
}
