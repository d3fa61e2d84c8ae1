/*
 * Holds a named field's raw bytes with its file name and MIME type.
 */
package com.melrevio.store.model

data class NativeFormFile(
    val name: String,
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String
)
