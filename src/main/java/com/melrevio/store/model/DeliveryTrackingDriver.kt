/*
 * Builds a driver record from a Gson JsonObject, including its nested active orders built by
 * DeliveryTrackingOrder.fromJson; the snapshot parser calls this for each item in its drivers
 * array.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class DeliveryTrackingDriver(
    val id: Int,
    val name: String,
    val lat: Double?,
    val lng: Double?,
    val lastSeenAt: String,
    val busy: Boolean,
    val activeOrders: List<DeliveryTrackingOrder>
) {
    /**
     * Items for which asObjectOrNull gives null are dropped by mapNotNull instead of failing the
     * driver. A lat of "12.5" yields 12.5, while "0" falls through to json.double, whose result is
     * also dropped when it is 0.0.
     */
    companion object {
        // Coordinates are parsed from their string form first; 0.0, in either form, means "unknown".
        fun fromJson(json: JsonObject): DeliveryTrackingDriver = DeliveryTrackingDriver(
            id = json.int("id"),
            name = json.string("name"),
            lat = json.get("lat")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.takeIf { it != 0.0 }
                ?: json.double("lat").takeIf { it != 0.0 },
            lng = json.get("lng")?.takeIf { !it.isJsonNull }?.asString?.toDoubleOrNull()?.takeIf { it != 0.0 }
                ?: json.double("lng").takeIf { it != 0.0 },
            lastSeenAt = json.string("last_seen_at"),
            busy = json.bool("busy"),
            activeOrders = json.array("active_orders").mapNotNull { item ->
                item.asObjectOrNull()?.let(DeliveryTrackingOrder::fromJson)
            }
        )
    }
}
