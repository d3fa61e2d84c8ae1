/*
 * Reads the store's delivery settings from the API response, including the Mapbox token, store
 * coordinates and whether delivery is enabled.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomDeliveryConfig(
    val mapboxToken: String?,
    val storeLat: Double?,
    val storeLng: Double?,
    val storeName: String,
    val deliveryEnabled: Boolean
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomDeliveryConfig {
            // A blank mapboxToken becomes null, as do store_lat and store_lng when absent or JSON
            // null; delivery_enabled passes true as its fallback.
            return GarcomDeliveryConfig(
                mapboxToken = json.string("mapboxToken").takeIf { it.isNotBlank() },
                storeLat = json.get("store_lat")?.takeIf { !it.isJsonNull }?.asDouble,
                storeLng = json.get("store_lng")?.takeIf { !it.isJsonNull }?.asDouble,
                storeName = json.string("store_name"),
                deliveryEnabled = json.bool("delivery_enabled", true)
            )
        }
    }
}
