/*
 * Event carrying the status provider whose folder gained new files.
 */
package com.app.whatsapp.status.quote.download.service

import com.app.whatsapp.status.quote.download.data.StatusProvider

data class NewStatusEvent(val provider: StatusProvider)
