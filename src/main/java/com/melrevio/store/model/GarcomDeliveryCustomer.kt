/*
 * Holds the customer and address data of a delivery order. fromJson builds it from a Gson
 * JsonObject, mapping snake_case keys such as address_reference onto the Kotlin properties.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * Cliente de um pedido delivery, com os dados de endereço.
 */
data class GarcomDeliveryCustomer(
    val id: Int,
    val name: String,
    val phone: String,
    val address: String,
    val neighborhood: String,
    val city: String,
    val addressReference: String,
    val lat: Double?,
    val lng: Double?
) {
    companion object {
        /**
         * The coordinates are optional. A missing address_lat or address_lng key and an explicit
         * JSON null both give null, while the other fields go through the string and int extension
         * helpers.
         */
        fun fromJson(json: JsonObject): GarcomDeliveryCustomer = GarcomDeliveryCustomer(
            id               = json.int("id"),
            name             = json.string("name"),
            phone            = json.string("phone"),
            address          = json.string("address"),
            neighborhood     = json.string("neighborhood"),
            city             = json.string("city"),
            addressReference = json.string("address_reference"),
            lat              = json.get("address_lat")?.let { if (it.isJsonNull) null else it.asDouble },
            lng              = json.get("address_lng")?.let { if (it.isJsonNull) null else it.asDouble }
        )
    }
}
