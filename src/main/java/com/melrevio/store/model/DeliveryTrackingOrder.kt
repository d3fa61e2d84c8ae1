package com.melrevio.store.model

import com.google.gson.JsonObject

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
         * Each field is read from its snake_case key, for example customer_name into customerName
         * and delivery_status_label into deliveryStatusLabel.
         */
        fun fromJson(json: JsonObject): DeliveryTrackingOrder = DeliveryTrackingOrder(
            id = int(json, "id"),
            label = string(json, "label"),
            customerName = string(json, "customer_name"),
            address = string(json, "address"),
            neighborhood = string(json, "neighborhood"),
            deliveryStatus = string(json, "delivery_status"),
            deliveryStatusLabel = string(json, "delivery_status_label"),
            total = double(json, "total")
        )
    }
}
