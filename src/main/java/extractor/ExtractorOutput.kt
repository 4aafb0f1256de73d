package extractor

/** Where an extractor puts the tracks it finds and the seek map it builds. */
interface ExtractorOutput {
	fun track(id: Int, type: Int): TrackOutput

	fun endTracks()

	fun seekMap(seekMap: SeekMap)
}
