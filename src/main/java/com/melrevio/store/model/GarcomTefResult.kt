/*
 * Holds an intent id, a device id, a total in cents, an ok flag and an optional error, read from a
 * Gson JsonObject by fromJson.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomTefResult(
    val ok: Boolean,
    val intentId: String,
    val deviceId: String,
    val totalCents: Int,
    val error: String?
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomTefResult {
            // ok is read with true as the second argument to bool, and error becomes null when its
            // string is blank.
            val ok = json.bool("ok", true)
            val intentId = json.string("intent_id")
            val deviceId = json.string("device_id")
            val totalCents = json.int("total_cents")
            val error = json.string("error").ifBlank { null }
            return GarcomTefResult(ok, intentId, deviceId, totalCents, error)
        }
    }
}
