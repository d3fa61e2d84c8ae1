/*
 * Requests a card payment for the order, sending non-positive discounts as null.
 */
package com.melrevio.store

internal suspend fun GarcomCheckoutActivity.payCardRequest(method: String) =
    api.payCard(orderId, method, discountCents = discountCents().takeIf { it > 0 })
