/*
 * Requests a Pix payment for the order, sending non-positive discounts as null.
 */
package com.melrevio.store

internal suspend fun GarcomCheckoutActivity.payPixRequest() =
    api.payPix(orderId, discountCents = discountCents().takeIf { it > 0 })
