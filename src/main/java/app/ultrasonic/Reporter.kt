/*
 * Declared as a fun interface, so a lambda can serve as a Reporter.
 */
package app.ultrasonic

/** Carries a bridge job's outcome back to the method call that started it, in that call's reply shape. */
fun interface Reporter {
    fun success(value: Any?)
}
