// Stand-in for media3's ExtractorOutput: where an extractor puts the tracks it finds and the seek
// map it builds.
package extractor

interface ExtractorOutput {
	fun track(id: Int, type: Int): TrackOutput

	fun endTracks()

	fun seekMap(seekMap: SeekMap)
}
