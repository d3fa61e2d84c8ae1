/*
 * Holds a nullable label, an amount in cents and a method string; no code here parses or checks
 * them.
 */
package com.melrevio.store.model

data class GarcomSplitLine(
    val label: String?,
    val amountCents: Int,
    val method: String
)
