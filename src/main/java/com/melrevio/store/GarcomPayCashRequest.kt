/*
 * Requests a cash payment for the received amount, sending non-positive discounts as null.
 */
package com.melrevio.store

internal suspend fun GarcomCheckoutActivity.payCashRequest(received: Int) =
    api.payCash(orderId, received, discountCents = discountCents().takeIf { it > 0 })
