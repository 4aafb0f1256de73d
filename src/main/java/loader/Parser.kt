package loader

import android.net.Uri
import java.io.IOException
import source.SourceInputStream

/** Turns what was loaded from a URI into an object, such as a manifest. */
fun interface Parser {
	@Throws(IOException::class)
	fun parse(uri: Uri, input: SourceInputStream): Any
}
