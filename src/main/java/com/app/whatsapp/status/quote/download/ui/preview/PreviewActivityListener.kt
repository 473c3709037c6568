package com.app.whatsapp.status.quote.download.ui.preview

/**
 * Implemented by the host activity so that its preview fragments can
 * notify it of user actions.
 */
interface PreviewActivityListener {

    /**
     * Do toggle views visibility when notified
     */
    fun toggleViewsVisibility()
    
}
