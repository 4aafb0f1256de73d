// Stand-in for the media query library's sort order: a column and its direction.
package query

data class SortOrder(val column: String, val ascending: Boolean)
