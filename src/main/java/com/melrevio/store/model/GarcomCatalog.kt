package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomCatalog(
    val categories: List<GarcomCategory>,
    val items: List<GarcomCatalogItem>
) {
    // Agrupa os produtos por categoria, na ordem em que as categorias vêm da API.
    fun getCategoriesWithItems(): List<GarcomCategory> {
        // Items whose categoryId is null or matches no category are left out. A category id
        // repeated in the list gets the same items each time.
        return categories.map { category ->
            val categoryItems = items.filter { it.categoryId == category.id }
            category.copy(items = categoryItems)
        }
    }

    companion object {
        // Monta o catálogo completo a partir da resposta da API.
        fun fromJson(json: JsonObject): GarcomCatalog {
            // Elements for which asObjectOrNull gives null are dropped instead of failing the
            // whole catalog.
            val categories = json.array("categories").mapNotNull { element ->
                element.asObjectOrNull()?.let(GarcomCategory::fromJson)
            }
            val items = json.array("items").mapNotNull { element ->
                element.asObjectOrNull()?.let(GarcomCatalogItem::fromJson)
            }
            return GarcomCatalog(categories, items)
        }
    }
}
