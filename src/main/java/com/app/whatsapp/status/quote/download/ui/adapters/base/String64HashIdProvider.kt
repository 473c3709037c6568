/*
 * Supplies an ItemIdProvider id by hashing a string with long64BitHash, or -1 when the string is
 * null.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.base

import com.app.whatsapp.status.quote.download.utils.long64BitHash

class String64HashIdProvider(
    idStr: String?,
    override val id: Long = if (idStr != null) long64BitHash(idStr) else -1
): ItemIdProvider
