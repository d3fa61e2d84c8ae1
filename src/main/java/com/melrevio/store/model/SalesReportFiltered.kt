/*
 * Holds the filtered_summary totals with their channel and payment method.
 */
package com.melrevio.store.model

data class SalesReportFiltered(
    val channel: String,
    val paymentMethod: String,
    val totalSales: Double,
    val totalOrders: Int,
    val ticketAverage: Double
)
