/*
 * Holds a paid flag and a status string, which fromJson reads from the paid and status keys of a
 * Gson JsonObject.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomPixStatus(
    val paid: Boolean,
    val status: String
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomPixStatus {
            return GarcomPixStatus(
                json.bool("paid"),
                json.string("status")
            )
        }
    }
}
