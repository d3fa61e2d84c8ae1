/*
 * Builds raw byte streams for receipt printers in three layouts: a setup test page, a sales report
 * drawn from a SalesReport, and an order ticket read from a loosely typed JSON payload. Each
 * public method settles a line width, writes control sequences and text lines into a
 * ByteArrayOutputStream in a fixed top-to-bottom order, and ends by calling finish. All text goes
 * through line, which strips accents and encodes it as ISO-8859-1. The columns and wrap helpers
 * shape text to the width before it reaches line. The JSON helpers turn missing or mistyped fields
 * into empty objects, empty arrays, empty strings, zero or false, so an incomplete payload still
 * prints.
 */
package com.melrevio.store.printing

import com.melrevio.store.model.SalesReport
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.text.Normalizer
import java.util.Locale

object ReceiptFormatter {
    // ESC/POS control sequences
    private val init = byteArrayOf(0x1B, 0x40)
    /**
     * The control arrays are written to the stream unchanged, so they skip normalize and the
     * charset conversion that text lines go through.
     */
    private val center = byteArrayOf(0x1B, 0x61, 1)
    private val left = byteArrayOf(0x1B, 0x61, 0)
    private val boldOn = byteArrayOf(0x1B, 0x45, 1)
    private val boldOff = byteArrayOf(0x1B, 0x45, 0)
    private val cut = byteArrayOf(0x1D, 0x56, 0)

    fun test(
        storeName: String,
        charsPerLine: Int = 48,
        autoCut: Boolean = true,
        footerMessage: String = "",
    ): ByteArray {
        // Clamps the requested width, so 20 becomes 30 and 80 becomes 64, and every separator and
        // column row is sized to the result.
        val width = charsPerLine.coerceIn(30, 64)
        val separator = "-".repeat(width)
        return ByteArrayOutputStream().apply {
            write(init)
            write(center)
            write(boldOn)
            line(this, storeName.ifBlank { "LOJA PARCEIRA" })
            write(boldOff)
            line(this, "IMPRESSORA CONFIGURADA")
            line(this, separator)
            write(left)
            line(this, columns("Largura", "$width colunas", width))
            line(this, "Teste concluido com sucesso.")
            if (footerMessage.isNotBlank()) {
                line(this, separator)
                // The footer is printed centred, and left alignment is then restored for the
                // closing line.
                write(center)
                wrap(this, "", footerMessage, width)
                write(left)
            }
            line(this, "lojaparceira.example")
            finish(this, autoCut)
        }.toByteArray()
    }

    fun report(
        report: SalesReport,
        storeName: String,
        charsPerLine: Int = 48,
        autoCut: Boolean = true,
        footerMessage: String = "",
    ): ByteArray {
        // Uses the same clamp as test, so a width outside 30..64 is pulled to the nearest bound
        // and never falls back to 48.
        val width = charsPerLine.coerceIn(30, 64)
        val separator = "-".repeat(width)
        return ByteArrayOutputStream().apply {
            write(init)
            write(center)
            write(boldOn)
            line(this, storeName.ifBlank { "LOJA PARCEIRA" })
            line(this, "RELATORIO DE VENDAS")
            write(boldOff)
            line(this, report.periodLabel)
            line(this, "${report.periodStart} a ${report.periodEnd}")
            line(this, separator)
            write(left)
            line(this, columns("Vendas", money(report.totalSales), width))
            line(this, columns("Pedidos", report.totalOrders.toString(), width))
            line(this, columns("Ticket medio", money(report.ticketAverage), width))
            line(this, columns("Cancelados", report.canceledOrders.toString(), width))
            line(this, columns("Taxas de entrega", money(report.totalDeliveryFees), width))
            line(this, columns("Descontos", money(report.totalDiscounts), width))
            // The filter block is printed only when the report carries a filtered section, and the
            // channel and payment lines inside it are skipped when blank.
            report.filtered?.let { filtered ->
                line(this, separator)
                write(boldOn)
                line(this, "FILTRO APLICADO")
                write(boldOff)
                if (filtered.channel.isNotBlank()) wrap(this, "Canal: ", filtered.channel, width)
                if (filtered.paymentMethod.isNotBlank()) wrap(this, "Pagamento: ", filtered.paymentMethod, width)
                line(this, columns("Vendas no filtro", money(filtered.totalSales), width))
                line(this, columns("Pedidos no filtro", filtered.totalOrders.toString(), width))
            }
            line(this, separator)
            write(boldOn)
            line(this, "FORMAS DE PAGAMENTO")
            write(boldOff)
            // Prints a placeholder line in place of an empty list, so the section never appears
            // with a heading and no body; the same pattern repeats for channels and products.
            if (report.paymentRows.isEmpty()) line(this, "Sem vendas no periodo")
            report.paymentRows.forEach { row ->
                line(this, columns("${row.label} (${row.ordersCount}x)", money(row.totalAmount), width))
            }
            line(this, separator)
            write(boldOn)
            line(this, "VENDAS POR CANAL")
            write(boldOff)
            if (report.sourceRows.isEmpty()) line(this, "Sem vendas no periodo")
            report.sourceRows.forEach { row ->
                line(this, columns("${row.label} (${row.ordersCount}x)", money(row.totalAmount), width))
            }
            line(this, separator)
            write(boldOn)
            line(this, "PRODUTOS MAIS VENDIDOS")
            write(boldOff)
            if (report.topProducts.isEmpty()) line(this, "Nenhum produto vendido no periodo")
            // At most the first 15 products are listed, in the order the report supplies them.
            report.topProducts.take(15).forEach { product ->
                line(this, columns("${product.sales}x ${product.name}", money(product.revenue), width))
            }
            line(this, separator)
            write(center)
            if (footerMessage.isNotBlank()) wrap(this, "", footerMessage, width)
            line(this, "lojaparceira.example")
            finish(this, autoCut)
        }.toByteArray()
    }

    fun order(
        payload: JsonObject,
        charsPerLine: Int? = null,
        autoCut: Boolean = true,
        footerMessage: String = "",
    ): ByteArray {
        val order = payload.obj("order")
        val settings = payload.obj("printerData")
        // Unlike the other two layouts, an out-of-range width is discarded rather than clamped. An
        // argument of 80 falls through to the payload's char_per_line, and if that is missing,
        // reads as 0 or is out of range, the width is 48.
        val width = charsPerLine?.takeIf { it in 30..64 }
            ?: payload.int("char_per_line").takeIf { it in 30..64 }
            ?: 48
        // A print_type of "kot" selects the kitchen layout, which leaves out the customer block,
        // all prices and the totals and payment section.
        val kitchen = payload.text("print_type") == "kot"
        val separator = "-".repeat(width)
        val restaurant = order.obj("restaurant")
        val user = order.obj("user")

        return ByteArrayOutputStream().apply {
            write(init)
            write(center)
            write(boldOn)
            // The title falls back in three steps: invoice_title, then the restaurant name, then a
            // fixed label.
            line(this, if (kitchen) "COMANDA COZINHA" else settings.text("invoice_title").ifBlank { restaurant.text("name").ifBlank { "PEDIDO LOJA PARCEIRA" } })
            write(boldOff)
            settings.text("invoice_subtitle").takeIf(String::isNotBlank)?.let { line(this, it) }
            restaurant.text("address").takeIf(String::isNotBlank)?.let { line(this, it) }
            line(this, separator)
            write(left)
            write(boldOn)
            line(this, columns("PEDIDO", "#${order.text("unique_order_id")}", width))
            write(boldOff)
            line(this, columns("Data", order.text("created_at_br"), width))
            line(this, columns("Tipo", if (order.int("delivery_type") == 1) "Delivery" else "Retirada / Mesa", width))
            if (order.bool("is_ifood")) line(this, columns("Origem", "iFood", width))
            line(this, separator)
            // wrap is called for the name even when it is blank, which prints the prefix alone as
            // "Cliente:" after trimEnd.
            if (!kitchen) {
                wrap(this, "Cliente: ", user.text("name"), width)
                val ifoodContact = user.text("ifood_phone_masked")
                // Only one contact line is printed, and the masked contact takes priority over the
                // plain phone.
                when {
                    ifoodContact.isNotBlank() -> wrap(this, "Contato iFood: ", ifoodContact, width)
                    user.text("phone").isNotBlank() -> wrap(this, "Fone: ", user.text("phone"), width)
                }
                user.text("ifood_localizer").takeIf(String::isNotBlank)?.let { wrap(this, "Localizador: ", it, width) }
                order.text("address").takeIf(String::isNotBlank)?.let { wrap(this, "Endereco: ", it, width) }
            }

            line(this, separator)
            write(boldOn)
            line(this, "ITENS")
            write(boldOff)
            order.array("orderitems").forEach { element ->
                val item = element.asJsonObject
                // A missing or zero quantity counts as 1, so the line total then equals the unit
                // price once rather than zero.
                val quantity = item.int("quantity").coerceAtLeast(1)
                val name = "${quantity}x ${item.text("name")}"
                if (kitchen) {
                    wrap(this, "", name, width)
                } else {
                    // The line amount is quantity times unit price; for example 3 at 12.5 prints
                    // as R$ 37,50.
                    line(this, columns(name, money(quantity * item.number("price")), width))
                }

                item.array("order_item_addons").forEach { addonElement ->
                    val addon = addonElement.asJsonObject
                    val addonQty = addon.int("quantity").coerceAtLeast(1)
                    // The add-on label uses addon_name and falls back to name when that is blank.
                    val descriptor = "  + ${addonQty}x ${addon.text("addon_name").ifBlank { addon.text("name") }}"
                    if (kitchen) {
                        wrap(this, "", descriptor, width)
                    } else {
                        line(this, columns(descriptor, money(addonQty * addon.number("addon_price")), width))
                    }
                }
                item.text("comentario").takeIf(String::isNotBlank)?.let { wrap(this, "  Obs: ", it, width) }
            }

            line(this, separator)
            if (!kitchen) {
                line(this, columns("Subtotal", money(order.number("sub_total")), width))
                val deliveryCharge = order.number("delivery_charge")
                if (deliveryCharge > 0) line(this, columns("Entrega", money(deliveryCharge), width))
                val coupon = order.number("coupon_discount")
                if (coupon > 0) line(this, columns("Cupom", "- ${money(coupon)}", width))
                val wallet = order.number("wallet_amount")
                if (wallet > 0) line(this, columns("Credito carteira", "- ${money(wallet)}", width))
                write(boldOn)
                // The total reads payable and falls back to total only when payable is missing or
                // not numeric; a payable of 0 still prints as R$ 0,00.
                line(this, columns("TOTAL", money(order.number("payable", order.number("total"))), width))
                write(boldOff)
                val paymentLabel = order.text("ifood_payment_label").ifBlank { order.text("payment_method") }
                val isOnlinePaid = order.bool("is_online_paid")
                val pendingCharge = order.number("ifood_charge_customer")
                // The online-paid and pending-charge blocks are independent, so both can be
                // printed for one order.
                if (isOnlinePaid) {
                    line(this, separator)
                    write(boldOn)
                    line(this, "PAGO ONLINE")
                    write(boldOff)
                    paymentLabel.takeIf(String::isNotBlank)?.let { wrap(this, "Metodo: ", it, width) }
                    order.text("online_payment_status").takeIf(String::isNotBlank)?.let { wrap(this, "Status: ", it, width) }
                    order.text("online_transaction_id").takeIf(String::isNotBlank)?.let { wrap(this, "ID transacao: ", it, width) }
                }
                if (pendingCharge > 0) {
                    line(this, separator)
                    write(boldOn)
                    line(this, "A RECEBER NA ENTREGA/BALCAO")
                    write(boldOff)
                    paymentLabel.takeIf(String::isNotBlank)?.let { wrap(this, "Metodo: ", it, width) }
                    line(this, columns("Valor a cobrar", money(pendingCharge), width))
                    val given = order.number("cash_given_amount")
                    if (given > 0) line(this, columns("Recebido", money(given), width))
                    val change = order.number("cash_change_amount")
                    if (change > 0) line(this, columns("Troco", money(change), width))
                }
                // The plain payment line appears only when neither block above was printed, so the
                // method is not repeated.
                if (!isOnlinePaid && pendingCharge <= 0 && paymentLabel.isNotBlank()) {
                    wrap(this, "Pagamento: ", paymentLabel, width)
                }
            }
            order.text("order_comment").takeIf(String::isNotBlank)?.let {
                line(this, separator)
                wrap(this, "Obs: ", it, width)
            }

            line(this, separator)
            write(center)
            if (footerMessage.isNotBlank()) wrap(this, "", footerMessage, width)
            line(this, "Obrigado pela preferencia!")
            finish(this, autoCut)
        }.toByteArray()
    }

    private fun columns(left: String, right: String, width: Int): String {
        // Right text is capped at half the width and left text gets what remains minus one space.
        // At width 48 with "Vendas" and "R$ 1234,50", the right side keeps all 10 characters and
        // the left keeps all 6, leaving 32 spaces for a 48-character row. A 50-character left
        // label would be cut to 37 characters with a single space.
        val cleanRight = normalize(right).take(width / 2)
        val cleanLeft = normalize(left).take((width - cleanRight.length - 1).coerceAtLeast(1))
        // At least one space is always kept, so the two sides never run together.
        val spaces = (width - cleanLeft.length - cleanRight.length).coerceAtLeast(1)
        return cleanLeft + " ".repeat(spaces) + cleanRight
    }

    private fun money(value: Double): String =
        String.format(Locale.US, "R$ %.2f", value).replace('.', ',')

    // Strips accents so the text fits the printer's ISO-8859-1 output
    private fun normalize(value: String): String =
        Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "")
            .replace('\u00E7', 'c')
            .replace('\u00C7', 'C')

    private fun line(stream: ByteArrayOutputStream, value: String) {
        // Characters that ISO-8859-1 cannot represent, even after normalize, are replaced by the
        // encoder's substitute byte rather than causing an error.
        stream.write((normalize(value) + "\n").toByteArray(Charsets.ISO_8859_1))
    }

    private fun JsonObject.obj(key: String): JsonObject =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    private fun JsonObject.array(key: String): JsonArray =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()

    private fun JsonObject.text(key: String): String =
        runCatching { get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty() }.getOrDefault("")

    private fun JsonObject.int(key: String): Int =
        runCatching { get(key)?.asInt ?: 0 }.getOrDefault(0)

    private fun JsonObject.bool(key: String): Boolean =
        runCatching { get(key)?.asBoolean ?: false }.getOrDefault(false)

    private fun JsonObject.number(key: String, fallback: Double = 0.0): Double =
        runCatching { get(key)?.asDouble ?: fallback }.getOrDefault(fallback)

    private fun finish(stream: ByteArrayOutputStream, autoCut: Boolean) {
        // Two empty lines feed the last printed text past the cutter before the cut sequence is
        // sent; without autoCut only the feed is written.
        line(stream, "")
        line(stream, "")
        if (autoCut) stream.write(cut)
    }

    private fun wrap(stream: ByteArrayOutputStream, prefix: String, value: String, width: Int) {
        // Prefix and value are normalized together before measuring, so the length compared is the
        // one that will be printed.
        val text = normalize(prefix + value).trimEnd()
        if (text.length <= width) {
            line(stream, text)
        } else {
            // Long text is split at fixed widths, not at word boundaries. At width 30 a
            // 70-character text prints as lines of 30, 30 and 10, and each chunk's trailing spaces
            // are dropped.
            for (chunk in text.chunked(width)) line(stream, chunk.trimEnd())
        }
    }

}
