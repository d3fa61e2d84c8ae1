/*
 * Immutable value holding the product's editable fields together with the category and pizza size
 * option lists; every property has a default, so calling the constructor with no arguments gives a
 * blank record.
 */
package com.melrevio.store.model

/**
 * Price, sort order and stock values are held as text rather than numbers, and nothing here parses
 * or checks them; price defaults to "0.00" and both sort orders to "0".
 */
data class ProductEditorData(
    val id: Int? = null,
    val name: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val categoryId: Int = 0,
    val categories: List<CatalogOption> = emptyList(),
    val price: String = "0.00",
    val promoPrice: String = "",
    val compareAtPrice: String = "",
    val sortOrder: String = "0",
    val active: Boolean = true,
    val featured: Boolean = false,
    val featuredSortOrder: String = "0",
    val stockControl: Boolean = false,
    val stockQuantity: String = "",
    val stockLowThreshold: String = "",
    val allowOutOfStock: Boolean = false,
    val scheduled: Boolean = false,
    val availableDays: Set<Int> = emptySet(),
    val availableFrom: String = "",
    val availableUntil: String = "",
    val pizzaSizeGroupId: Int = 0,
    val pizzaSizeGroups: List<CatalogOption> = emptyList(),
    val addonGroups: List<ProductAddonSetting> = emptyList()
)
