// Stand-in for Guava's Ascii (as media3 uses it): upper-casing of the ASCII letters only.
package base

object AsciiText {
	/** Upper-cases a to z only; every other character, non-ASCII ones included, stays as it is. */
	@JvmStatic
	fun toUpperCase(text: String): String {
		val chars = text.toCharArray()
		for (i in chars.indices) {
			if (chars[i] in 'a'..'z') chars[i] = chars[i] - 32
		}
		return String(chars)
	}
}
