/*
 * Holds one sales report row; percentage defaults to zero when not given.
 */
package com.melrevio.store.model

data class SalesReportRow(
    val label: String,
    val ordersCount: Int,
    val totalAmount: Double,
    val percentage: Double = 0.0
)
