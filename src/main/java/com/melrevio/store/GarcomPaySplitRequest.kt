/*
 * Requests a payment split across the given lines, sending the discount only when above zero.
 */
package com.melrevio.store

import com.melrevio.store.model.GarcomSplitLine

internal suspend fun GarcomCheckoutActivity.paySplitRequest(splits: List<GarcomSplitLine>) =
    api.paySplit(orderId, splits, discountCents = discountCents().takeIf { it > 0 })
