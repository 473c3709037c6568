/*
 * Tracks a batch job as immutable counts of successes, failures and the expected total; each
 * increment returns a new copy rather than changing this one.
 */
package com.app.whatsapp.status.quote.download.data

import kotlin.math.ceil

data class ProgressState(
    val progress: Int,
    val total: Int,
    val failures: Int,
) {
    val isDone: Boolean
        get() = progress == total || failures == total || progress + failures == total

    val success: Boolean
        get() = failures == 0

    fun increment() = copy(progress = progress + 1)

    fun incrementFailure() = copy(failures = this.failures + 1)

    /**
     * Counts only successes and rounds up: 1 of 3 gives 33.33, reported as 34.
     */
    fun percentage(): Int {
        return ceil(progress / total.toDouble() * 100.0).toInt()
    }
}
