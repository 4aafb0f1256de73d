// Stand-in for the futures library's completion marker: the value a finished void future holds.
package futures

enum class Completion { DONE }
