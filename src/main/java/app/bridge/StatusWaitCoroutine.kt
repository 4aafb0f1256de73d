package app.bridge

/**
 * Collects the status flow for as long as the caller stays active; never returns.
 */
internal suspend fun SessionController.waitStatus(): Nothing {
    // The Nothing return type means this ends only by cancellation or an exception from onStatus.
    events.statusFlow.collect { status -> onStatus(status) }
}
