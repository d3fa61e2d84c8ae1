// Stand-in for the store's web panel back end, which cannot be had here: the quick sale (PDV) of
// merchant_api.md §3.10, §3.23, §3.28 and §3.30 (a product's add-on groups, the customer look-up by
// phone, POST /pos/orders computing the order itself, the Pix charge with its copy-paste code and
// QR PNG, and its status). The bank's confirmation of a Pix payment, which happens outside the app,
// is the stand-in call POST /_stub/pix/{orderId}/pay (and /expire for a charge that lapses).
package com.melrevio.store.stubs

import com.google.gson.JsonObject
import java.util.Base64

/** Values the add-on groups of a product take in the PDV: the product's override when set, else the group's. */
private fun AddonLink.resolve(g: AddonGroup): Triple<Boolean, Pair<Int, Int>, Boolean> = Triple(
    if (required.isBlank()) g.required else truthy(required),
    (min.toIntOrNull() ?: g.min) to (max.toIntOrNull() ?: g.max),
    if (allowQuantity.isBlank()) g.allowQuantity else truthy(allowQuantity),
)

/** The active groups linked to a product, in link order, with their resolved rules. */
private fun StubStore.linkedGroups(p: Product) = p.addonLinks.sortedBy { it.sortOrder }
    .mapNotNull { link -> addonGroup(link.groupId)?.takeIf { it.active }?.let { it to link.resolve(it) } }

/**
 * A Pix "copia e cola" (EMV BR Code) for [amount] paid to the store, identified by [txid]: the
 * fields of the BCB layout with their CRC16-CCITT checksum.
 */
fun pixCode(storeName: String, city: String, amount: Double, txid: String, key: String): String {
    fun f(id: String, v: String) = id + "%02d".format(v.length) + v
    fun ascii(s: String, max: Int) = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD)
        .replace(Regex("[^A-Za-z0-9 ]"), "").uppercase().take(max).ifBlank { "LOJA" }
    val payload = f("00", "01") + f("01", "12") + f("26", f("00", "br.gov.bcb.pix") + f("01", key)) +
        f("52", "0000") + f("53", "986") + f("54", "%.2f".format(java.util.Locale.US, amount)) + f("58", "BR") +
        f("59", ascii(storeName, 25)) + f("60", ascii(city, 15)) + f("62", f("05", txid.take(25))) + "6304"
    var crc = 0xFFFF
    payload.toByteArray(Charsets.UTF_8).forEach { b ->
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        crc = crc and 0xFFFF
    }
    return payload + "%04X".format(crc)
}

/** PDV items, customer look-up, order creation, Pix status and the bank's stand-in. */
fun StubServer.registerSaleRoutes() {
    catalogRoute("GET", "/pos/items/(\\d+)") { req ->
        val p = store.product(req.groupInt()) ?: fail(404, "Produto não encontrado.")
        json(linkedMapOf(
            "id" to p.id, "type" to p.type,
            "addonGroups" to if (p.type == "combo") emptyList() else store.linkedGroups(p).map { (g, rule) ->
                linkedMapOf("id" to g.id, "name" to g.name, "required" to rule.first, "min" to rule.second.first,
                    "max" to rule.second.second, "allowQuantity" to rule.third,
                    "addons" to g.addons.filter { it.active }.sortedBy { it.sortOrder }.map {
                        linkedMapOf("id" to it.id, "name" to it.name, "price" to it.price)
                    })
            },
        ))
    }

    catalogRoute("GET", "/pos/customer-lookup") { req ->
        val c = store.customerByPhone(req.query("phone").orEmpty())
        if (c == null) json(mapOf("found" to false))
        else json(linkedMapOf("found" to true, "customer" to linkedMapOf("id" to c.id, "name" to c.name, "phone" to c.phone,
            "address" to c.address, "neighborhood" to c.neighborhood, "city" to c.city)))
    }

    catalogRoute("POST", "/pos/orders") { req -> json(createQuickOrder(req.json ?: fail(422, "Confira os dados informados."))) }

    route("GET", "/painel/api/mobile/orders/(\\d+)/pix-status") { req ->
        val o = store.order(req.groupInt()) ?: fail(404, "Pedido não encontrado.")
        val pix = o.pix ?: fail(404, "Este pedido não tem cobrança Pix.")
        json(linkedMapOf("paid" to pix.paid, "expired" to pix.expired, "status" to when {
            pix.paid -> "paid"; pix.expired -> "expired"; else -> "pending"
        }))
    }

    // The bank confirms the Pix of an order (outside the app).
    route("POST", "/_stub/pix/(\\d+)/pay", Auth.NONE) { req ->
        val o = store.order(req.groupInt()) ?: fail(404, "Pedido não encontrado.")
        val pix = o.pix ?: fail(404, "Este pedido não tem cobrança Pix.")
        if (pix.expired) fail(422, "Cobrança expirada.")
        pix.paid = true
        o.isOnlinePaid = true; o.onlinePaymentStatus = "paid"; o.onlineTransactionId = "E" + StubStore.randomToken(12).uppercase()
        o.payments += Payment("Pix", o.payable, "pix_online")
        json(mapOf("success" to true, "order_id" to o.id))
    }

}

private fun JsonObject.s(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
private fun JsonObject.i(key: String): Int? = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()

/**
 * POST /pos/orders (§3.30): the order built and priced from the products, add-ons and quantities
 * received (unit = selling price + Σ add-on price × per-unit qty), the group limits of each line,
 * the table of a table order (which then reads occupied), the delivery fee of the neighbourhood,
 * stock, and the customer found or saved by phone. A pix_online order gets a Pix charge.
 */
private fun StubServer.createQuickOrder(b: JsonObject): Map<String, Any?> {
    val s = store
    val type = when (b.s("order_type")) {
        "mesa", "table", "dinein" -> "dinein"
        "pickup" -> "pickup"
        "delivery" -> "delivery"
        else -> fail(422, "Tipo de pedido inválido.")
    }
    val table = if (type == "dinein") s.table(b.i("mesa_id") ?: 0) ?: fail(422, "Selecione uma mesa.") else null
    val lines = b.getAsJsonArray("items")?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.orEmpty()
    if (lines.isEmpty()) fail(422, "Adicione ao menos um item ao pedido.")
    val payment = b.s("payment_method").ifBlank { "cash" }
    if (payment !in setOf("cash", "card_credit", "card_debit", "webtef", "pix_machine", "pix_online")) fail(422, "Forma de pagamento inválida.")
    if (type == "delivery" && b.s("address").isBlank()) fail(422, "Informe o endereço de entrega.")

    val order = Order(s.nextId(), if (s.store.autoAcceptable) 2 else 1, type, StubStore.now(), tableId = table?.id,
        customerName = b.s("customer_name").ifBlank { if (type == "dinein") "Cliente da mesa" else "Cliente" },
        customerPhone = b.s("customer_phone").filter { it.isDigit() }, paymentMethod = payment, notes = b.s("notes").take(500), source = "pdv")
    val stockUse = linkedMapOf<Product, Int>()
    lines.forEach { line ->
        val p = s.product(line.i("product_id") ?: 0)?.takeIf { it.active } ?: fail(422, "Produto indisponível no cardápio.")
        val qty = line.i("quantity") ?: 1
        if (qty < 1) fail(422, "Quantidade inválida para ${p.name}.")
        val groups = s.linkedGroups(p)
        val picks = line.getAsJsonArray("addons")?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.orEmpty().map { a ->
            val addonId = a.i("addon_id") ?: 0
            val (g, addon) = groups.firstNotNullOfOrNull { (g, _) -> g.addons.firstOrNull { it.id == addonId && it.active }?.let { g to it } }
                ?: fail(422, "Adicional inválido para ${p.name}.")
            Triple(g, addon, (a.i("quantity") ?: 1).coerceAtLeast(1))
        }
        groups.forEach { (g, rule) ->
            val n = picks.filter { it.first.id == g.id }.sumOf { it.third }
            val min = if (rule.first) maxOf(1, rule.second.first) else rule.second.first
            if (n < min) fail(422, "Escolha as opções obrigatórias em ${g.name} (${p.name}).")
            if (rule.second.second > 0 && n > rule.second.second) fail(422, "Máximo de ${rule.second.second} em ${g.name} (${p.name}).")
        }
        val components = if (p.type == "combo") p.comboItems.mapNotNull { (id, q) -> s.product(id)?.let { it to q * qty } } else listOf(p to qty)
        components.forEach { (c, q) -> if (c.stockControl) stockUse[c] = (stockUse[c] ?: 0) + q }
        order.items += OrderItem(s.nextId(), p.id, p.name, qty, p.effectivePrice, line.s("obs"),
            picks.map { (g, a, perUnit) -> OrderAddon(a.id, a.name, a.price, perUnit * qty, g.name) }.toMutableList())
    }
    stockUse.forEach { (p, q) ->
        if (!p.allowOutOfStock && (p.stockQty ?: 0) < q) fail(422, "Estoque insuficiente de ${p.name} (restam ${p.stockQty ?: 0}).")
    }
    stockUse.forEach { (p, q) -> p.stockQty = (p.stockQty ?: 0) - q }

    if (type == "delivery") {
        order.address = b.s("address"); order.neighborhood = b.s("neighborhood"); order.city = b.s("city")
        order.deliveryFee = s.store.feeFor(order.neighborhood)
    }
    // The customer is found by phone, else saved; a known customer gets the newer data.
    if (order.customerPhone.length >= 8) {
        val c = s.customerByPhone(order.customerPhone)
            ?: Customer(s.nextId(), order.customerName, order.customerPhone).also { s.customers += it }
        if (b.s("customer_name").isNotBlank()) c.name = b.s("customer_name")
        if (type == "delivery") { c.address = order.address; c.neighborhood = order.neighborhood; c.city = order.city }
        order.customerId = c.id; order.customerName = c.name
    }
    s.orders += order

    val answer = linkedMapOf<String, Any?>("success" to true, "message" to "Pedido criado.", "order_id" to order.id, "order" to order.toJson())
    if (payment == "pix_online") {
        val code = pixCode(s.store.name, s.store.address.substringAfterLast(", ", "Campinas"), order.payable,
            "PDV${order.uniqueId}", "pix@cantinadapraca.com.br")
        order.pix = PixCharge(code)
        order.onlinePaymentStatus = "pending"
        answer["pix"] = linkedMapOf("copy_paste" to code, "qr_base64" to Base64.getEncoder().encodeToString(qrPng(code)), "whatsapp_sent" to false)
    }
    return answer
}
