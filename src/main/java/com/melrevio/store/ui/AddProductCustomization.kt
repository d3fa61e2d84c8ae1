package com.melrevio.store.ui

import com.melrevio.store.model.ProductCustomization
import com.melrevio.store.model.StoreProduct

internal class AddProductCustomization(
    private val fragment: QuickSaleFragment,
    private val product: StoreProduct,
) {
    /**
     * Fetches customization options for the single product given at construction.
     */
    suspend operator fun invoke(): ProductCustomization {
        return fragment.api.productCustomization(product.id)
    }
}
