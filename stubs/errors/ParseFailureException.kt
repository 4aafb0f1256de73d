// Stand-in for media3's ParserException: input that could not be parsed, such as a malformed
// manifest or SDP attribute.
package errors

import java.io.IOException

class ParseFailureException(message: String?, cause: Throwable?) : IOException(message, cause)
