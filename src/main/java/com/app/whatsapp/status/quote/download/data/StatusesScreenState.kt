/*
 * Immutable snapshot of the statuses screen: a loading flag, statuses grouped by provider and an
 * optional error. The defaults describe an idle, empty screen.
 */
package com.app.whatsapp.status.quote.download.data

import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails
import com.app.whatsapp.status.quote.download.data.models.Status

data class StatusesScreenState(
    val loading: Boolean = false,
    val providerStatusesMap: Map<StatusProvider, List<Status>> = emptyMap(),
    val error: ErrorDetails? = null,
)
