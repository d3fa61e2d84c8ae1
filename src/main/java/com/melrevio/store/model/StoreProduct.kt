/*
 * Maps a product JSON object into a StoreProduct, trying alternate keys for fields that arrive
 * under different names.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class StoreProduct(
    val id: Int,
    val name: String,
    val description: String,
    val price: Double,
    val imageUrl: String,
    val categoryId: Int,
    val categoryName: String,
    val active: Boolean
) {
    companion object {
        /**
         * Fallback values are computed before the primary lookup. Price uses price_cents / 100
         * only when price is absent or unreadable, e.g. price_cents 1250 gives 12.5. A missing
         * active flag counts as true. Description, image and category name take the first
         * non-blank key.
         */
        fun fromJson(json: JsonObject): StoreProduct =
            StoreProduct(
                id = json.int("id"),
                name = json.string("name"),
                description = json.string("description").ifBlank { json.string("desc") },
                price = json.double("price", json.double("price_cents") / 100.0),
                imageUrl = json.string("image_url").ifBlank { json.string("photo_url").ifBlank { json.string("image") } },
                categoryId = json.int("category_id", json.int("item_category_id")),
                categoryName = json.string("category_name").ifBlank { json.obj("item_category").string("name") },
                active = json.bool("is_active", json.bool("active", true))
            )
    }
}
