package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * lat and lng are null when the position is unknown. Entries of active_orders that are not JSON
 * objects are skipped instead of failing the whole driver.
 */
data class DeliveryTrackingDriver(
    val id: Int,
    val name: String,
    val lat: Double?,
    val lng: Double?,
    val lastSeenAt: String,
    val busy: Boolean,
    val activeOrders: List<DeliveryTrackingOrder>
) {
    companion object {
        // Coordinates are parsed from their string form first; 0.0, in either form, means "unknown".
        fun fromJson(json: JsonObject): DeliveryTrackingDriver = DeliveryTrackingDriver(
            id = int(json, "id"),
            name = string(json, "name"),
            lat = json.get("lat")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.takeIf { it != 0.0 }
                ?: double(json, "lat").takeIf { it != 0.0 },
            lng = json.get("lng")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.takeIf { it != 0.0 }
                ?: double(json, "lng").takeIf { it != 0.0 },
            lastSeenAt = string(json, "last_seen_at"),
            busy = bool(json, "busy"),
            activeOrders = array(json, "active_orders").mapNotNull { item ->
                item.asObjectOrNull()?.let(DeliveryTrackingOrder::fromJson)
            }
        )
    }
}
