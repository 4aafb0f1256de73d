// Stand-in for media3's CryptoInfo: encryption data of one sample, in the framework's form that a
// secure codec takes.
package crypto

import android.media.MediaCodec

class CryptoData(@JvmField val frameworkInfo: MediaCodec.CryptoInfo)
