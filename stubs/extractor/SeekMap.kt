// Stand-in for media3's SeekMap: maps playback times to byte positions in a stream.
package extractor

interface SeekMap
