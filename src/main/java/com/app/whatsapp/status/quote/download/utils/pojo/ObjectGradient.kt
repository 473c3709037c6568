package com.app.whatsapp.status.quote.download.utils.pojo

/**
 * One entry of assets/gradients.json; colors are "#RRGGBB" strings.
 */
data class ObjectGradient(val name: String, val colors: List<String>)
