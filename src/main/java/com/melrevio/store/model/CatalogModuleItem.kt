/*
 * Holds one catalog entry's display text, edit URL and optional secondary link.
 */
package com.melrevio.store.model

data class CatalogModuleItem(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val editUrl: String,
    val secondaryUrl: String = "",
    val secondaryLabel: String = ""
)
