// Stand-in for media3's ParsingLoadable.Parser: turns what was loaded from a URI into an object,
// such as a manifest.
package loader

import android.net.Uri
import java.io.IOException
import source.SourceInputStream

fun interface Parser {
	/**
	 * Returns Any, where media3's Parser returns its type parameter T.
	 */
	@Throws(IOException::class)
	fun parse(uri: Uri, input: SourceInputStream): Any
}
