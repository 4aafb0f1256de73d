package app.bridge

import kotlinx.coroutines.channels.SendChannel

suspend fun W_2.send(name: String, value: V_2) {
    (v as SendChannel<Q_2>).send(Q_2(0, name, value))
}
