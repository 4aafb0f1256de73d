// Stand-in for media3's HlsPlaylistParserFactory, which makes the parsers of HLS playlists.
package playlist

import loader.Parser

interface ParserFactory {
	fun createParser(): Parser

	fun createParserFor(multivariantPlaylist: MultivariantPlaylist, previousMediaPlaylist: MediaPlaylist?): Parser
}
