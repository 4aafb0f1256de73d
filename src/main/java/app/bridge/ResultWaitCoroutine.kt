package app.bridge

/**
 * Collects the result flow for as long as the caller stays active; never returns.
 */
internal suspend fun SessionController.waitResult(): Nothing {
    // The Nothing return type means this ends only by cancellation or an exception from onResult.
    events.resultFlow.collect { result -> onResult(result) }
}
