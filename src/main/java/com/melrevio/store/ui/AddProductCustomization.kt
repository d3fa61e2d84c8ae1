package com.melrevio.store.ui

import com.melrevio.store.model.ProductCustomization
import com.melrevio.store.model.StoreProduct

/**
 * Fetches customization options for the single product given.
 */
internal fun fetchCustomization(
    fragment: QuickSaleFragment,
    product: StoreProduct,
): ProductCustomization {
    return fragment.api.productCustomization(product.id)
}
