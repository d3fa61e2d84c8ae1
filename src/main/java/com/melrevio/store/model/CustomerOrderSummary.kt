/*
 * Carries the short order fields that CustomerDetail.fromJson fills from each recent_orders entry.
 */
package com.melrevio.store.model

data class CustomerOrderSummary(
    val id: Int,
    val displayId: String,
    val total: Double,
    val status: String,
    val createdAt: String,
)
