package source

import java.io.FilterInputStream
import java.io.InputStream

/** The bytes of a data source, read as a stream. */
class SourceInputStream(input: InputStream) : FilterInputStream(input)
