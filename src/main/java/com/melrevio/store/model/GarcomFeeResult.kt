/*
 * Carries the outcome of a delivery fee calculation, parsed from a Gson JsonObject by fromJson.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * Resultado do cálculo da taxa de entrega.
 */
data class GarcomFeeResult(
    val ok: Boolean,
    val fee: Double,
    val methodUsed: String?,
    val distanceKm: Double?
) {
    companion object {
        /**
         * A blank method_used becomes null, and distance_km is null when it is absent or JSON
         * null.
         */
        fun fromJson(json: JsonObject): GarcomFeeResult = GarcomFeeResult(
            ok          = json.bool("ok", true),
            fee         = json.double("fee"),
            methodUsed  = json.string("method_used").ifBlank { null },
            distanceKm  = json.get("distance_km")?.let { if (it.isJsonNull) null else it.asDouble }
        )
    }
}
