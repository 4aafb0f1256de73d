package app.bridge

suspend fun W_2.send(name: String, value: V_2) {
    (v as H7.c_2).A(Q_2(0, name, value))
}
