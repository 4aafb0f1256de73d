package playlist

import loader.Parser

/** Makes the parsers of HLS playlists. */
interface ParserFactory {
	fun createParser(): Parser

	fun createParserFor(multivariantPlaylist: MultivariantPlaylist, previousMediaPlaylist: MediaPlaylist?): Parser
}
