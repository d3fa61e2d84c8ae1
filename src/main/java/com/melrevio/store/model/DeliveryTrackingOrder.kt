/*
 * Maps one order object from the tracking JSON to a flat value, reading each field by its
 * snake_case key.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * deliveryStatus and deliveryStatusLabel are both kept as read, with no mapping between them.
 */
data class DeliveryTrackingOrder(
    val id: Int,
    val label: String,
    val customerName: String,
    val address: String,
    val neighborhood: String,
    val deliveryStatus: String,
    val deliveryStatusLabel: String,
    val total: Double
) {
    companion object {
        /**
         * No field is optional, so a missing key yields whatever json.int, json.string or
         * json.double return.
         */
        fun fromJson(json: JsonObject): DeliveryTrackingOrder = DeliveryTrackingOrder(
            id = json.int("id"),
            label = json.string("label"),
            customerName = json.string("customer_name"),
            address = json.string("address"),
            neighborhood = json.string("neighborhood"),
            deliveryStatus = json.string("delivery_status"),
            deliveryStatusLabel = json.string("delivery_status_label"),
            total = json.double("total")
        )
    }
}
