package encoder

/** The encoder's input-buffer callbacks: they reach the encoder through this wrapper. */
class CallbackWrapper(@JvmField val encoder: Encoder)
