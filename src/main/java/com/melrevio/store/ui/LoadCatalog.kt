package com.melrevio.store.ui

import com.melrevio.store.model.StoreCategory
import com.melrevio.store.model.StoreProduct
import com.melrevio.store.model.StoreTable

internal fun fetchCatalog(
    fragment: QuickSaleFragment,
): Triple<List<StoreCategory>, List<StoreProduct>, List<StoreTable>> {
    // Catalog and tables are fetched one after another, and a failure in either call escapes
    // fetchCatalog.
    val catalog = fragment.api.catalog()
    val tables = fragment.api.tables()
    return Triple(catalog.first, catalog.second, tables)
}
