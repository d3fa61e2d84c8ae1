/*
 * Requests a TEF payment in the given mode, sending non-positive discounts as null.
 */
package com.melrevio.store

internal suspend fun GarcomCheckoutActivity.payTefRequest(mode: String) =
    api.payTef(orderId, mode, discountCents = discountCents().takeIf { it > 0 })
