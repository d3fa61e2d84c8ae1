/*
 * Builds a comanda record from a Gson object through the lenient readers in StoreModels, so
 * missing fields become zero or empty.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class StoreComanda(
    val id: Int,
    val name: String,
    val status: String,
    val customerName: String
) {
    companion object {
        /**
         * A blank name falls back to the number, e.g. numero 12 gives "Comanda #12", and a missing
         * numero gives "Comanda #0".
         */
        fun fromJson(json: JsonObject): StoreComanda =
            StoreComanda(
                id = json.int("id"),
                name = json.string("name").ifBlank { "Comanda #${json.int("numero")}" },
                status = json.string("status"),
                customerName = json.string("customer_name")
            )
    }
}
