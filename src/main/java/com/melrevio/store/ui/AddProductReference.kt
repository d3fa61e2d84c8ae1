/*
 * Lets QuickSaleFragment.addProduct be passed wherever a (StoreProduct) -> Unit callback is
 * expected.
 */
package com.melrevio.store.ui

import com.melrevio.store.model.StoreProduct

internal class AddProductReference(
    private val receiver: QuickSaleFragment,
) : (StoreProduct) -> Unit {
    override fun invoke(product: StoreProduct) {
        receiver.addProduct(product)
    }
}
