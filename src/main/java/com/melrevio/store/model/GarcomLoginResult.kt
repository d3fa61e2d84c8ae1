package com.melrevio.store.model

import com.google.gson.JsonObject

/** Resultado do login do garçom — contém o token de sessão e a loja. */
data class GarcomLoginResult(
    val sessionToken: String,
    val waiterName: String,
    val storeId: Int,
    val storeName: String
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomLoginResult {
            // The store id and name are read from the nested restaurant object, not from the top
            // level of the login response.
            val restaurant = json.obj("restaurant")
            return GarcomLoginResult(
                sessionToken = json.string("session_token"),
                waiterName   = json.string("waiter_name"),
                storeId      = restaurant.int("id"),
                storeName    = restaurant.string("name")
            )
        }
    }
}
