/*
 * Builds an immutable sales report from a parsed JSON response body. fromJson reads scalar totals
 * from the period and summary objects. It turns the top-level arrays into payment and source rows,
 * top products and daily label and value lists. Every field goes through extension readers on
 * JsonObject and JsonElement, and rowsFrom holds the row-building logic shared by the two
 * breakdowns.
 */
package com.melrevio.store.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Relatório de vendas de um período.
 * Os campos são lidos de forma defensiva via JsonObject.
 */
data class SalesReport(
    val periodStart: String,
    val periodEnd: String,
    val periodLabel: String,
    val totalSales: Double,
    val totalOrders: Int,
    val completedOrders: Int,
    val canceledOrders: Int,
    val failedPayments: Int,
    val ticketAverage: Double,
    val totalDeliveryFees: Double,
    val totalDiscounts: Double,
    val paymentRows: List<SalesReportRow>,
    val sourceRows: List<SalesReportRow>,
    val dailyLabels: List<String>,
    val dailyValues: List<Double>,
    val topProducts: List<SalesReportProduct>,
    val filtered: SalesReportFiltered?
) {
    companion object {
        /** Constrói o relatório a partir do corpo JSON da resposta (lê todos os campos, com defesa). */
        fun fromJson(json: JsonObject): SalesReport {
            // Only scalar fields come from period and summary; the arrays and filtered_summary are
            // read from the top level of json.
            val period = json.obj("period")
            val summary = json.obj("summary")

            // dailyLabels and dailyValues come from two separate passes over daily_rows, and both
            // skip exactly the non-object elements, so index i in one pairs with index i in the
            // other. filtered is null when filtered_summary has no members, for example {}.
            return SalesReport(
                periodStart = period.string("start"),
                periodEnd = period.string("end"),
                periodLabel = period.string("label"),
                totalSales = summary.double("total_sales"),
                totalOrders = summary.int("total_orders"),
                completedOrders = summary.int("completed_orders"),
                canceledOrders = summary.int("canceled_orders"),
                failedPayments = summary.int("failed_payments"),
                ticketAverage = summary.double("ticket_average"),
                totalDeliveryFees = summary.double("total_delivery_fees"),
                totalDiscounts = summary.double("total_discounts"),
                paymentRows = json.array("payment_rows").rowsFrom("payment_type", "orders_count", "total_amount", "percentage"),
                sourceRows = json.array("source_rows").rowsFrom("source", "orders_count", "total_amount", "percentage"),
                dailyLabels = json.array("daily_rows").mapNotNull { it.asObjectOrNull()?.string("label") },
                dailyValues = json.array("daily_rows").mapNotNull { it.asObjectOrNull()?.double("total_amount") },
                topProducts = json.array("top_products").mapNotNull { el ->
                    val o = el.asObjectOrNull() ?: return@mapNotNull null
                    // A blank id becomes null and a blank name becomes "Produto", so
                    // {"id":"","name":""} yields SalesReportProduct(null, "Produto", sales,
                    // revenue).
                    SalesReportProduct(o.string("id").takeIf { it.isNotBlank() }, o.string("name").ifBlank { "Produto" }, o.int("sales"), o.double("revenue"))
                },
                filtered = json.obj("filtered_summary").takeIf { it.size() > 0 }?.let { f ->
                    SalesReportFiltered(f.string("channel"), f.string("payment_method"), f.double("total_sales"), f.int("total_orders"), f.double("ticket_average"))
                }
            )
        }

        /**
         * Used for both payment_rows and source_rows, which differ only in the label key; elements
         * that are not JSON objects are dropped.
         */
        private fun List<JsonElement>.rowsFrom(labelKey: String, countKey: String, amountKey: String, pctKey: String): List<SalesReportRow> =
            mapNotNull { el ->
                val o = el.asObjectOrNull() ?: return@mapNotNull null
                // A blank label becomes "-", so {"payment_type":""} yields a row labelled "-".
                SalesReportRow(o.string(labelKey).ifBlank { "-" }, o.int(countKey), o.double(amountKey), o.double(pctKey))
            }
    }
}
