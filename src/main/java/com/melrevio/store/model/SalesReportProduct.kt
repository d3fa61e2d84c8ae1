/*
 * One top-product entry; id is null when the JSON id was blank.
 */
package com.melrevio.store.model

data class SalesReportProduct(
    val id: String?,
    val name: String,
    val sales: Int,
    val revenue: Double
)
