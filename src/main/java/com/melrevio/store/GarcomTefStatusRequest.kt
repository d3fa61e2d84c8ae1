/*
 * Queries TEF status for the order, passing manualResult through even when null.
 */
package com.melrevio.store

internal suspend fun GarcomCheckoutActivity.tefStatusRequest(manualResult: String?) =
    api.tefStatus(orderId, manualResult)
