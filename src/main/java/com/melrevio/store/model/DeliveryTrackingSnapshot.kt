/*
 * Parses the top-level tracking payload: the drivers array, each item built by
 * DeliveryTrackingDriver.fromJson, plus the store coordinates from a nested store object and a map
 * token.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * storeLat and storeLng are null when read as 0.0, and mapboxToken is null when blank, so callers
 * must check each.
 */
data class DeliveryTrackingSnapshot(
    val drivers: List<DeliveryTrackingDriver>,
    val storeLat: Double?,
    val storeLng: Double?,
    val mapboxToken: String?
) {
    companion object {
        // Store coordinates are parsed from their string form first; 0.0, in either form, means "unknown".
        fun fromJson(json: JsonObject): DeliveryTrackingSnapshot {
            // Only the coordinates come from this nested object; drivers and mapbox_token are read
            // from the top level.
            val store = json.obj("store")
            // A whitespace-only token becomes null through ifBlank, so a non-null token always has
            // visible text.
            return DeliveryTrackingSnapshot(
                drivers = json.array("drivers").mapNotNull { item ->
                    item.asObjectOrNull()?.let(DeliveryTrackingDriver::fromJson)
                },
                storeLat = store.get("lat")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.takeIf { it != 0.0 }
                    ?: store.double("lat").takeIf { it != 0.0 },
                storeLng = store.get("lng")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.takeIf { it != 0.0 }
                    ?: store.double("lng").takeIf { it != 0.0 },
                mapboxToken = json.string("mapbox_token").ifBlank { null }
            )
        }
    }
}
