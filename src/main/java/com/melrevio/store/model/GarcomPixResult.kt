/*
 * Holds a Pix code, a base64 QR string, an expiry string, a total in cents, an ok flag and an
 * optional error, all read from one Gson JsonObject by fromJson.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomPixResult(
    val ok: Boolean,
    val pixCode: String,
    val qrBase64: String,
    val expiresAt: String,
    val totalCents: Int,
    val error: String?
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomPixResult {
            // Only ok is read with true as the second argument to bool.
            val ok = json.bool("ok", true)
            val pixCode = json.string("pix_code")
            val qrBase64 = json.string("qr_base64")
            val expiresAt = json.string("expires_at")
            val totalCents = json.int("total_cents")
            // ifBlank turns an empty or whitespace-only error into null, so callers can test error
            // against null.
            val error = json.string("error").ifBlank { null }
            return GarcomPixResult(ok, pixCode, qrBase64, expiresAt, totalCents, error)
        }
    }
}
