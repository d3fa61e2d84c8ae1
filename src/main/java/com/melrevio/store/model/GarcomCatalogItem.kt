/*
 * Turns one catalog item object from the API into a GarcomCatalogItem, reading snake_case keys
 * through shared JsonObject helpers with a fallback value for required fields. Nested addon
 * categories are parsed the same way, and entries that are not JSON objects are dropped.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomCatalogItem(
    val id: Int,
    val categoryId: Int?,
    val name: String,
    val priceCents: Int,
    val description: String,
    val imageUrl: String,
    val isActive: Boolean,
    val hasStockControl: Boolean,
    val stockQty: Int?,
    val addonCategories: List<GarcomAddonCategory>
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomCatalogItem {
            // category_id and stock_qty become null when the key is absent or holds JSON null,
            // unlike id and price_cents, which pass 0 as their fallback.
            return GarcomCatalogItem(
                id = json.int("id", 0),
                categoryId = json.get("category_id")?.takeIf { !it.isJsonNull }?.asInt,
                name = json.string("name"),
                priceCents = json.int("price_cents", 0),
                description = json.string("description"),
                imageUrl = json.string("image_url"),
                isActive = json.bool("is_active", true),
                hasStockControl = json.bool("has_stock_control", false),
                stockQty = json.get("stock_qty")?.takeIf { !it.isJsonNull }?.asInt,
                addonCategories = json.array("addon_categories").mapNotNull { element ->
                    element.asObjectOrNull()?.let(GarcomAddonCategory::fromJson)
                }
            )
        }
    }
}
