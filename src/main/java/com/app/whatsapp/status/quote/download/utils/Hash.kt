/*
 * Folds a string into a 64-bit FNV-1a hash, one UTF-8 byte at a time.
 */
package com.app.whatsapp.status.quote.download.utils

private val FNV_64_OFFSET_BASIS = 0xcbf29ce484222325UL.toLong()
private const val FNV_64_PRIME = 0x100000001b3L

/**
 * FNV-1a 64-bit hash of the string's UTF-8 bytes.
 */
fun long64BitHash(text: String): Long {
    var hash = FNV_64_OFFSET_BASIS
    for (byte in text.toByteArray(Charsets.UTF_8)) {
        // The mask stops negative bytes from sign-extending. The multiply wraps modulo 2^64.
        hash = (hash xor (byte.toLong() and 0xffL)) * FNV_64_PRIME
    }
    return hash
}
