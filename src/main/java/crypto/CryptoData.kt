package crypto

import android.media.MediaCodec

/** Encryption data of one sample, in the framework's form that a secure codec takes. */
class CryptoData(@JvmField val frameworkInfo: MediaCodec.CryptoInfo)
