// Stand-in for media3's DataSourceInputStream: the bytes of a data source, read as a stream.
package source

import java.io.FilterInputStream
import java.io.InputStream

class SourceInputStream(input: InputStream) : FilterInputStream(input)
