/*
 * Pairs a product record with optional raw image bytes, plus the image's file name and MIME type.
 */
package com.melrevio.store.model

data class ProductEditorSubmission(
    val data: ProductEditorData,
    val imageBytes: ByteArray? = null,
    val imageFileName: String = "product.jpg",
    val imageMimeType: String = "image/jpeg"
)
