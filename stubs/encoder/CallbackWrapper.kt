// Stand-in for CameraX video's EncoderImpl.MediaCodecCallback, the encoder's input-buffer
// callbacks: they reach the encoder through this wrapper.
package encoder

class CallbackWrapper(@JvmField val encoder: Encoder)
