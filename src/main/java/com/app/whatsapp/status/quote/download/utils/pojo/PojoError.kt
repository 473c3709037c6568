package com.app.whatsapp.status.quote.download.utils.pojo

/**
 * An API error body; empty when the body can't be parsed.
 */
class PojoError
