/*
 * Builds a StoreReview from a Gson JsonObject and keeps the three ratings nullable, so a missing
 * score stays distinct from any number.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class StoreReview(
    val id: Int, val customerName: String, val orderDisplayId: String,
    val rating: Int?, val storeRating: Int?, val deliveryRating: Int?,
    val comment: String, val submittedAt: String,
) {
    companion object {
        /**
         * For each rating, a missing key or a JSON null becomes null before asInt is reached.
         */
        fun fromJson(json: JsonObject) = StoreReview(
            id = json.int("id"), customerName = json.string("customer_name"),
            orderDisplayId = json.string("order_display_id"),
            rating = json["rating"]?.takeIf { !it.isJsonNull }?.asInt,
            storeRating = json["store_rating"]?.takeIf { !it.isJsonNull }?.asInt,
            deliveryRating = json["delivery_rating"]?.takeIf { !it.isJsonNull }?.asInt,
            comment = json.string("comment"), submittedAt = json.string("submitted_at"),
        )
    }
}
