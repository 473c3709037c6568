package com.app.whatsapp.status.quote.download.utils.pojo

/**
 * A font choice of the quote screen; the screen keeps only an empty list of them.
 */
class ObjectFont
