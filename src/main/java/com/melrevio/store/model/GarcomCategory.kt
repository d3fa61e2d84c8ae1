/*
 * Builds a category from only its id and name; items start empty and are filled in later by
 * copying, as GarcomCatalog does when grouping products.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomCategory(
    val id: Int,
    val name: String,
    val items: List<GarcomCatalogItem> = emptyList()
) {
    companion object {
        fun fromJson(json: JsonObject): GarcomCategory {
            return GarcomCategory(
                id = json.int("id", 0),
                name = json.string("name")
            )
        }
    }
}
