package extractor

/** Maps playback times to byte positions in a stream. */
interface SeekMap
