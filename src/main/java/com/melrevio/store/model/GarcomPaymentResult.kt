/*
 * Reads a payment reply into a status, a total and change, all in cents, plus an optional error.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomPaymentResult(
    val ok: Boolean,
    val totalCents: Int,
    val changeCents: Int,
    val error: String?,
) {
    companion object {
        /**
         * ok passes true as the extra argument to bool. A blank error string becomes null, so
         * callers can check error for null.
         */
        fun fromJson(json: JsonObject): GarcomPaymentResult = GarcomPaymentResult(
            ok = json.bool("ok", true),
            totalCents = json.int("total_cents"),
            changeCents = json.int("change_cents"),
            error = json.string("error").takeIf { it.isNotBlank() },
        )
    }
}
