/*
 * Computes a SHA-1 digest of a string's bytes (default charset) and returns it as lowercase hex
 * text.
 */
package com.drateto.function.kotlin.utility

import java.security.MessageDigest

object Hash {

    private fun digest(algorithm: String, input: String): String {
        return MessageDigest.getInstance(algorithm).run {
            var output = ""
            val bytes = input.toByteArray()
            // Each byte becomes two hex digits, with -1 as "ff", so SHA-1's 20 bytes give 40
            // characters.
            digest(bytes).forEach {
                output += String.format("%02x", it)
            }
            output
        }
    }
    fun sha1(input: String): String {
        return digest(AlgorithmType.SHA1.type, input)
    }

    enum class AlgorithmType(val type: String) {
        SHA1("SHA-1")
    }
}
