/*
 * Holds a catalog page's heading, create link, optional extra link and its listed items.
 */
package com.melrevio.store.model

data class CatalogModulePage(
    val title: String,
    val subtitle: String,
    val createUrl: String,
    val createLabel: String,
    val extraUrl: String = "",
    val extraLabel: String = "",
    val items: List<CatalogModuleItem> = emptyList()
)
