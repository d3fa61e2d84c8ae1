/*
 * Holds ok, paid and failed flags plus a status string, read by fromJson from the matching keys of
 * a Gson JsonObject.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomTefStatus(
    val ok: Boolean,
    val paid: Boolean,
    val failed: Boolean,
    val status: String
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomTefStatus {
            // Only ok passes true as the second argument to bool; paid and failed use the
            // one-argument form.
            return GarcomTefStatus(
                json.bool("ok", true),
                json.bool("paid"),
                json.bool("failed"),
                json.string("status")
            )
        }
    }
}
