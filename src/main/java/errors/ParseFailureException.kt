package errors

import java.io.IOException

/** Input that could not be parsed, such as a malformed manifest or SDP attribute. */
class ParseFailureException(message: String?, cause: Throwable?) : IOException(message, cause)
