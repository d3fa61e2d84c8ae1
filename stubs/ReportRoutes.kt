// Stand-in for the store's web panel back end, which cannot be had here: the sales report
// (GET /painel/api/mobile/sales-report, merchant_api.md §3.29), a customer's profile with totals,
// cashback and orders (GET /painel/api/mobile/customers/{id}, §3.20) and the day's printable
// performance payload the dashboard reads (GET /painel/desempenho/imprimir/payload, §3.3).
// Every figure is computed from the stored orders (store time), cancelled orders left out of sales.
package com.melrevio.store.stubs

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** The sales report, customer profiles and the performance payload. */
fun StubServer.registerReportRoutes() {
    // §3.29: period today|yesterday|7d|7days|last_7_days|week|month|last_month|year|custom
    // (date_from/date_to YYYY-MM-DD), unknown → today; channel = order source, payment_method =
    // cash|pix|credit|debit (or a raw payment code).
    route("GET", "/painel/api/mobile/sales-report") { req ->
        val today = StubStore.today()
        val (start, end, label) = when (req.query("period")) {
            "yesterday" -> Triple(today.minusDays(1), today.minusDays(1), "Ontem")
            "7d", "7days", "last_7_days" -> Triple(today.minusDays(6), today, "Últimos 7 dias")
            "week" -> Triple(today.with(DayOfWeek.MONDAY), today, "Esta semana")
            "month" -> Triple(today.withDayOfMonth(1), today, "Este mês")
            "last_month" -> today.minusMonths(1).let { Triple(it.withDayOfMonth(1), it.withDayOfMonth(it.lengthOfMonth()), "Mês passado") }
            "year" -> Triple(today.withDayOfYear(1), today, "Este ano")
            "custom" -> {
                val from = date(req.query("date_from")); val to = date(req.query("date_to"))
                Triple(minOf(from, to), maxOf(from, to), "Personalizado")
            }
            else -> Triple(today, today, "Hoje")
        }
        val inPeriod = storeOrders(req).filter { localDate(it) in start..end }
        val valid = inPeriod.filter { it.statusId != 6 }
        val sales = cents(valid.sumOf { it.total })
        val channel = req.query("channel").orEmpty()
        val payment = req.query("payment_method").orEmpty()
        json(linkedMapOf(
            "period" to linkedMapOf("start" to start.toString(), "end" to end.toString(), "label" to label),
            "summary" to linkedMapOf(
                "total_sales" to sales, "total_orders" to inPeriod.size,
                "completed_orders" to inPeriod.count { it.statusId == 5 }, "canceled_orders" to inPeriod.count { it.statusId == 6 },
                "failed_payments" to inPeriod.count { it.pix?.expired == true },
                "ticket_average" to average(sales, valid.size),
                "total_delivery_fees" to cents(valid.sumOf { it.deliveryFee }), "total_discounts" to cents(valid.sumOf { it.discount }),
            ),
            "payment_rows" to rows(valid, sales, "payment_type") { paymentGroup(it.paymentMethod).second },
            "source_rows" to rows(valid, sales, "source") { sourceLabel(it.source) },
            "daily_rows" to dailyRows(valid, start, end),
            "top_products" to valid.flatMap { it.items }.groupBy { it.productId }.map { (id, lines) ->
                linkedMapOf("id" to id.toString(), "name" to lines.first().name, "sales" to lines.sumOf { it.quantity },
                    "revenue" to cents(lines.sumOf { it.lineTotal }))
            }.sortedWith(compareByDescending<Map<String, Any>> { it["sales"] as Int }.thenByDescending { it["revenue"] as Double }).take(10),
        ).apply {
            if (channel.isNotBlank() || payment.isNotBlank()) {
                val filtered = valid.filter { channel.isBlank() || it.source == channel }
                    .filter { payment.isBlank() || paymentGroup(it.paymentMethod).first == payment || it.paymentMethod == payment }
                val fSales = cents(filtered.sumOf { it.total })
                put("filtered_summary", linkedMapOf("channel" to if (channel.isBlank()) "" else sourceLabel(channel),
                    "payment_method" to if (payment.isBlank()) "" else paymentGroup(payment).second,
                    "total_sales" to fSales, "total_orders" to filtered.size, "ticket_average" to average(fSales, filtered.size)))
            }
        })
    }

    // §3.20: the customer with orders_count and total_spent over non-cancelled orders and the
    // ten newest orders of any status.
    route("GET", "/painel/api/mobile/customers/(\\d+)") { req ->
        val c = store.customer(req.groupInt(0))?.takeIf { req.user!!.storeId == store.store.id } ?: fail(404, "Cliente não encontrado.")
        val mine = store.ordersNewestFirst().filter { it.customerId == c.id }
        val valid = mine.filter { it.statusId != 6 }
        json(linkedMapOf(
            "id" to c.id, "name" to c.name, "phone" to c.phone, "email" to c.email, "address" to c.address,
            "neighborhood" to c.neighborhood, "city" to c.city, "created_at" to iso(c.createdAt),
            "orders_count" to valid.size, "total_spent" to cents(valid.sumOf { it.total }),
            "cashback_balance" to c.cashbackBalance, "cashback_blocked" to c.cashbackBlocked,
            "recent_orders" to mine.take(10).map {
                linkedMapOf("id" to it.id, "display_id" to "#${it.uniqueId}", "total" to it.total, "status" to it.statusLabel,
                    "created_at" to iso(it.createdAt))
            },
        ))
    }

    // §3.3: the day's (period=day&date=) or month's (period=month&month=YYYY-MM) figures as a
    // printable payload whose comment lines the dashboard reads.
    route("GET", "/painel/desempenho/imprimir/payload") { req ->
        val (start, end, title) = if (req.query("period") == "month") {
            val first = runCatching { LocalDate.parse(req.query("month") + "-01") }.getOrNull() ?: fail(422, "Mês inválido.")
            Triple(first, first.withDayOfMonth(first.lengthOfMonth()), "Desempenho do mês")
        } else {
            val day = req.query("date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: StubStore.today()
            Triple(day, day, "Desempenho do dia")
        }
        val inPeriod = storeOrders(req).filter { localDate(it) in start..end }
        val valid = inPeriod.filter { it.statusId != 6 }
        val sales = cents(valid.sumOf { it.total })
        val br = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        json(linkedMapOf(
            "char_per_line" to 48, "print_type" to "invoice",
            "printerData" to linkedMapOf("invoice_title" to title),
            "order" to linkedMapOf(
                "unique_order_id" to "DIA-$start", "created_at_br" to if (start == end) br.format(start) else "${br.format(start)} a ${br.format(end)}",
                "delivery_type" to 2, "total" to sales, "sub_total" to sales, "payable" to sales,
                "order_comment" to listOf("Pedidos totais: ${inPeriod.size}", "Concluidos: ${inPeriod.count { it.statusId == 5 }}",
                    "Cancelados: ${inPeriod.count { it.statusId == 6 }}", "Ticket medio: ${brlText(average(sales, valid.size))}").joinToString("\n"),
                "orderitems" to valid.groupBy { paymentGroup(it.paymentMethod).second }.map { (label, list) ->
                    linkedMapOf("name" to "$label (${list.size} pedidos)", "quantity" to 1, "price" to cents(list.sumOf { it.total }))
                },
            ),
        ))
    }
}

private fun StubServer.storeOrders(req: Req): List<Order> =
    if (req.user!!.storeId == store.store.id) store.orders.toList() else emptyList()

private fun localDate(o: Order): LocalDate = o.createdAt.atZoneSameInstant(StubStore.ZONE).toLocalDate()

private fun date(text: String?): LocalDate = text?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: fail(422, "Informe as datas do período.")

private fun average(total: Double, count: Int): Double = if (count == 0) 0.0 else cents(total / count)

private fun brlText(value: Double): String = "R$ " + "%.2f".format(Locale.ROOT, value).replace('.', ',')

/** Filter key and label of a payment code. */
private fun paymentGroup(code: String): Pair<String, String> = when {
    code.startsWith("pix") -> "pix" to "Pix"
    code == "card_credit" || code == "credit" -> "credit" to "Crédito"
    code == "card_debit" || code == "debit" || code == "webtef" -> "debit" to "Débito"
    code == "cash" || code.isBlank() -> "cash" to "Dinheiro"
    else -> code to paymentLabel(code)
}

/** Label of an order source (channel). */
private fun sourceLabel(source: String): String = when (source) {
    "pdv" -> "PDV"
    "cardapio" -> "Cardápio digital"
    "garcom" -> "Garçom"
    "qrcode" -> "QR Code da mesa"
    else -> source
}

/** Rows grouped by [key] over the valid orders, largest amount first; percentage of [sales]. */
private fun rows(valid: List<Order>, sales: Double, labelKey: String, key: (Order) -> String) =
    valid.groupBy(key).map { (label, list) ->
        val amount = cents(list.sumOf { it.total })
        linkedMapOf(labelKey to label, "orders_count" to list.size, "total_amount" to amount,
            "percentage" to if (sales == 0.0) 0.0 else cents(100.0 * amount / sales))
    }.sortedByDescending { it["total_amount"] as Double }

/** One row per day (dd/MM) for periods up to 62 days, else one per month (MM/yy). */
private fun dailyRows(valid: List<Order>, start: LocalDate, end: LocalDate): List<Map<String, Any>> {
    val days = ChronoUnit.DAYS.between(start, end) + 1
    return if (days <= 62) {
        (0 until days).map { start.plusDays(it) }.map { d ->
            linkedMapOf("label" to DateTimeFormatter.ofPattern("dd/MM").format(d), "total_amount" to cents(valid.filter { localDate(it) == d }.sumOf { it.total }))
        }
    } else {
        generateSequence(start.withDayOfMonth(1)) { it.plusMonths(1) }.takeWhile { !it.isAfter(end) }.map { m ->
            linkedMapOf("label" to DateTimeFormatter.ofPattern("MM/yy").format(m),
                "total_amount" to cents(valid.filter { localDate(it).withDayOfMonth(1) == m }.sumOf { it.total }))
        }.toList()
    }
}
