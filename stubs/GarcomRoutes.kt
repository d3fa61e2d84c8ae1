// Stand-in for the store's waiter API back end (GarcomApi.BASE_URL), which cannot be had here: the
// waiter API under /garcom/api (notes/garcom.md §2) with Bearer sessions: OTP login, tables, the
// table's tab, catalog, items, the five payments, notifications and the delivery order. What
// happens outside the app is done through stand-in calls: the code WhatsApp would deliver
// (GET /_stub/garcom/otp), the bank paying a Pix (POST /_stub/garcom/pix/pay) and the card
// terminal's answer (POST /_stub/garcom/tef). Every total is computed from the stored orders.
package com.melrevio.store.stubs

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Base64

private const val G = StubServer.GARCOM_PREFIX
private const val TEF_DEVICE = "POS-CANTINA-01"
/** Distance fee: base + per km from the store, up to the delivery radius. */
private const val FEE_BASE = 4.0
private const val FEE_PER_KM = 1.2
private const val MAX_KM = 20.0

private class GOtp(val code: String, val waiterId: Int, val expiresAt: Long, var attempts: Int = 0)
private class GCharge(val orderId: Int, val amountCents: Int, val discountCents: Int)
private class GTef(val id: String, val orderId: Int, val mode: String, val amountCents: Int, val discountCents: Int, var status: String = "pending")
/** An addon group as a product uses it: the link's overrides applied to the group's defaults. */
private class GRule(val group: AddonGroup, val required: Boolean, val min: Int, val max: Int)

private val gRandom = SecureRandom()

// This area's state in the store (so a reset store starts without it).
/** Pending login codes by the waiter's phone digits. */
private val StubStore.otps get() = state("garcom.otps") { mutableMapOf<String, GOtp>() }
/** Pix charges by order id. */
private val StubStore.charges get() = state("garcom.pix") { mutableMapOf<Int, GCharge>() }
/** Card terminal charges, oldest first. */
private val StubStore.tefs get() = state("garcom.tef") { mutableListOf<GTef>() }
/** The waiter who opened each tab. */
private val StubStore.openedBy get() = state("garcom.openedBy") { mutableMapOf<Int, String>() }

/** Money in whole cents, as the waiter API sends it. */
private fun gCents(reais: Double): Int = Math.round(reais * 100.0).toInt()
private fun gDigits(phone: String?): String = phone.orEmpty().filter { it.isDigit() }
private fun JsonObject.gStr(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
private fun JsonObject.gInt(key: String): Int? = get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
private fun JsonObject.gDouble(key: String): Double? = get(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }

/** The waiter API answers errors with "error" (what the app shows) and "message". */
private fun gError(status: Int, message: String): Resp = json(mapOf("error" to message, "message" to message), status)

/** The waiter API's routes and stand-in calls. */
fun StubServer.registerGarcomRoutes() {
    /** A route of the waiter API; WAITER routes serve only waiters of this store. */
    fun api(method: String, path: String, auth: Auth = Auth.WAITER, handler: (Req) -> Resp) =
        route(method, G + path, auth) { req ->
            try {
                if (auth == Auth.WAITER && req.waiter!!.storeId != store.store.id) fail(403, "Você não tem acesso a esta ação.")
                handler(req)
            } catch (e: StubFail) {
                gError(e.status, e.message.orEmpty())
            }
        }

    fun waiterByPhone(phone: String): Waiter? {
        val key = gDigits(phone).takeLast(11)
        return store.waiters.firstOrNull { w -> w.active && key.length >= 10 && gDigits(w.phone).let { it.endsWith(key) || key.endsWith(it) } }
    }

    // ---- auth ----------------------------------------------------------------------------------

    // A 6-digit code, valid 10 minutes, sent by WhatsApp to a registered waiter's phone.
    api("POST", "/auth/request-otp", Auth.NONE) { req ->
        val phone = req.json?.gStr("phone").orEmpty()
        val waiter = waiterByPhone(phone) ?: fail(404, "Este telefone não está cadastrado como garçom.")
        val code = "%06d".format(gRandom.nextInt(1_000_000))
        store.otps[gDigits(waiter.phone)] = GOtp(code, waiter.id, System.currentTimeMillis() + 10 * 60_000)
        json(mapOf("ok" to true, "message" to "Código enviado pelo WhatsApp."))
    }

    // A wrong code is 422 (never 401, which the app reads as an expired session); 5 wrong tries
    // or an expired code void it.
    api("POST", "/auth/verify-otp", Auth.NONE) { req ->
        val body = req.json ?: fail(422, "Confira os dados informados.")
        val waiter = waiterByPhone(body.gStr("phone")) ?: fail(404, "Este telefone não está cadastrado como garçom.")
        val key = gDigits(waiter.phone)
        val otp = store.otps[key] ?: fail(422, "Peça um código primeiro.")
        if (System.currentTimeMillis() > otp.expiresAt) { store.otps.remove(key); fail(422, "Código expirado. Peça um novo.") }
        if (otp.code != body.gStr("otp")) {
            if (++otp.attempts >= 5) { store.otps.remove(key); fail(429, "Muitas tentativas. Peça um novo código.") }
            fail(422, "Código inválido.")
        }
        store.otps.remove(key)
        val session = store.newWaiterSession(waiter)
        val restaurant = store.stores.first { it.id == waiter.storeId }
        json(linkedMapOf("session_token" to session.token, "waiter_name" to waiter.name,
            "restaurant" to linkedMapOf("id" to restaurant.id, "name" to restaurant.name)))
    }

    api("POST", "/auth/logout") { req ->
        store.waiterSessions.remove(req.waiterSession!!.token)
        json(mapOf("ok" to true))
    }

    // What WhatsApp delivers to the waiter's phone: the pending code.
    route("GET", "/_stub/garcom/otp", Auth.NONE) { req ->
        val waiter = waiterByPhone(req.query("phone").orEmpty()) ?: fail(404, "Garçom não encontrado.")
        val otp = store.otps[gDigits(waiter.phone)] ?: fail(404, "Nenhum código pendente.")
        json(mapOf("phone" to waiter.phone, "code" to otp.code))
    }

    // ---- tables and tabs -----------------------------------------------------------------------

    api("GET", "/tables") { _ ->
        json(store.tables.sortedBy { it.number }.map { table ->
            val open = store.openOrdersOfTable(table.id)
            val kiosk = open.count { it.source == "qrcode" && it.statusId == 1 }
            val head = open.firstOrNull()
            linkedMapOf(
                "id" to table.id, "name" to table.name,
                "status" to when { open.isEmpty() -> "livre"; kiosk == open.size -> "aguardando"; else -> "ocupada" },
                "client_name" to open.map { it.customerName }.firstOrNull { it.isNotBlank() }.orEmpty(),
                "current_order_id" to head?.id,
                "current_total_cents" to open.sumOf { gCents(it.payable) },
                "occupied_since" to head?.let { iso(it.createdAt) }.orEmpty(),
                "occupied_by" to head?.let { store.openedBy[it.id] }.orEmpty(),
                "new_kiosk_orders_count" to kiosk,
            )
        })
    }

    // Opens a tab (an empty dine-in order) on a free table; an open table keeps its tab.
    api("POST", "/tables/(\\d+)/open") { req ->
        val table = store.table(req.groupInt()) ?: fail(404, "Mesa não encontrada.")
        val order = store.openOrdersOfTable(table.id).firstOrNull() ?: Order(store.nextId(), 1, "dinein", StubStore.now(),
            tableId = table.id, customerName = req.json?.gStr("client_name").orEmpty(), source = "garcom").also {
            store.orders += it
            store.openedBy[it.id] = req.waiter!!.name
        }
        json(mapOf("ok" to true, "order" to mapOf("id" to order.id)))
    }

    api("GET", "/tables/(\\d+)/order") { req ->
        val table = store.table(req.groupInt()) ?: fail(404, "Mesa não encontrada.")
        json(store.tabJson(table))
    }

    // Moves every open order of the source tables onto the target, which frees the sources.
    api("POST", "/tables/(\\d+)/merge") { req ->
        val target = store.table(req.groupInt()) ?: fail(404, "Mesa não encontrada.")
        val sources = req.json?.getAsJsonArray("source_mesa_ids")?.map { it.asInt }.orEmpty().filter { it != target.id }
        if (sources.isEmpty()) fail(422, "Escolha a mesa de origem.")
        val moving = sources.flatMap { id ->
            val source = store.table(id) ?: fail(404, "Mesa não encontrada.")
            store.openOrdersOfTable(source.id).ifEmpty { fail(422, "A ${source.name} não tem comanda aberta.") }
        }
        moving.forEach { it.tableId = target.id }
        json(store.tabJson(target))
    }

    // ---- catalog and items ---------------------------------------------------------------------

    api("GET", "/catalog") { req ->
        unavailable(req)
        json(linkedMapOf(
            "categories" to store.categories.filter { it.active }.sortedBy { it.sortOrder }.map { mapOf("id" to it.id, "name" to it.name) },
            "items" to store.products.sortedBy { it.sortOrder }.map { p ->
                linkedMapOf(
                    "id" to p.id, "category_id" to p.categoryId, "name" to p.name, "price_cents" to gCents(p.effectivePrice),
                    "description" to p.description, "image_url" to p.imageUrl, "is_active" to p.active,
                    "has_stock_control" to p.stockControl, "stock_qty" to p.stockQty,
                    "addon_categories" to store.rulesOf(p).map { r ->
                        linkedMapOf(
                            "id" to r.group.id, "name" to r.group.name, "type" to if (r.max == 1) "single" else "multiple",
                            "min_select" to r.min, "max_select" to r.max, "required" to r.required,
                            "addons" to r.group.addons.sortedBy { it.sortOrder }.map { a ->
                                linkedMapOf("id" to a.id, "name" to a.name, "price_cents" to gCents(a.price), "is_active" to a.active)
                            },
                        )
                    },
                )
            },
        ))
    }

    api("POST", "/orders/(\\d+)/items") { req ->
        val order = store.openOrder(req.groupInt())
        val lines = req.json?.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        if (lines.isEmpty()) fail(422, "Nenhum item informado.")
        // Every line is checked before any is added.
        order.items += lines.map { store.orderItem(it) }
        json(mapOf("ok" to true, "order_id" to order.id))
    }

    api("DELETE", "/orders/(\\d+)/items/(\\d+)") { req ->
        val order = store.openOrder(req.groupInt(0))
        val itemId = req.groupInt(1)
        val owner = store.billOf(order).firstOrNull { o -> o.items.any { it.id == itemId } } ?: fail(404, "Item não encontrado.")
        val item = owner.items.first { it.id == itemId }
        owner.items.remove(item)
        store.product(item.productId)?.let { p -> if (p.stockControl) p.stockQty = (p.stockQty ?: 0) + item.quantity }
        json(mapOf("ok" to true))
    }

    // ---- payments ------------------------------------------------------------------------------

    api("POST", "/orders/(\\d+)/pay/cash") { req ->
        val order = store.payableOrder(req.groupInt())
        val discount = discountOf(req)
        val due = store.dueCents(order, discount)
        val received = req.json?.gInt("cash_received_cents") ?: 0
        if (received < due) fail(422, "O valor recebido (%s) é menor que o total (%s).".format(brlOf(received), brlOf(due)))
        store.settle(order, discount, "cash", listOf(Payment("Dinheiro", due / 100.0, "cash")))
        json(mapOf("ok" to true, "total_cents" to due, "change_cents" to received - due))
    }

    api("POST", "/orders/(\\d+)/pay/card") { req ->
        val order = store.payableOrder(req.groupInt())
        val method = req.json?.gStr("method").orEmpty()
        if (method !in setOf("credit", "debit")) fail(422, "Escolha crédito ou débito.")
        val discount = discountOf(req)
        val due = store.dueCents(order, discount)
        store.settle(order, discount, "card_$method", listOf(Payment(paymentLabel(method), due / 100.0, "card_$method")))
        json(mapOf("ok" to true, "total_cents" to due, "change_cents" to 0))
    }

    // A Pix charge of the amount due, with its copy-paste code and QR; paid when the bank says so.
    api("POST", "/orders/(\\d+)/pay/pix") { req ->
        val order = store.payableOrder(req.groupInt())
        val discount = discountOf(req)
        val due = store.dueCents(order, discount)
        if (due <= 0) fail(422, "Não há valor a pagar.")
        val pix = PixCharge(pixCode(store.store.name, store.store.address.substringAfterLast(", ", "Campinas"), due / 100.0,
            "GARCOM${order.id}" + StubStore.randomToken(8).uppercase(), "pix@cantinadapraca.com.br"))
        order.pix = pix
        store.charges[order.id] = GCharge(order.id, due, discount)
        json(linkedMapOf("ok" to true, "pix_code" to pix.copyPaste,
            "qr_base64" to "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(pix.copyPaste)),
            "expires_at" to iso(pix.expiresAt), "total_cents" to due))
    }

    api("GET", "/orders/(\\d+)/pay/pix/status") { req ->
        val pix = store.order(req.groupInt())?.pix ?: fail(404, "Nenhum PIX gerado para este pedido.")
        json(mapOf("paid" to pix.paid, "status" to when { pix.paid -> "paid"; pix.expired -> "expired"; else -> "pending" }))
    }

    // The bank confirms that the customer paid the Pix with this copy-paste code.
    route("POST", "/_stub/garcom/pix/pay", Auth.NONE) { req ->
        val code = req.json?.gStr("pix_code").orEmpty()
        val order = store.orders.firstOrNull { it.pix?.copyPaste == code && code.isNotEmpty() } ?: fail(404, "Cobrança PIX não encontrada.")
        val pix = order.pix!!
        if (pix.paid) fail(409, "Esta cobrança já foi paga.")
        if (pix.expired) fail(422, "Cobrança PIX expirada.")
        val charge = store.charges.getValue(order.id)
        pix.paid = true
        store.settle(order, charge.discountCents, "pix_online", listOf(Payment("PIX", charge.amountCents / 100.0, "pix_online")))
        json(mapOf("success" to true, "order_id" to order.id, "amount_cents" to charge.amountCents))
    }

    // TEF: the charge goes to the store's card terminal and waits for its answer.
    fun startTef(req: Req, order: Order): Resp {
        val mode = req.json?.gStr("mode").orEmpty()
        if (mode !in setOf("credit", "debit")) fail(422, "Escolha crédito ou débito.")
        // A charge whose order was closed meanwhile no longer holds the terminal.
        store.tefs.filter { it.status == "pending" && store.order(it.orderId).let { o -> o == null || o.isFinal || o.isOnlinePaid } }.forEach { it.status = "canceled" }
        if (store.tefs.any { it.status == "pending" && it.orderId != order.id }) fail(409, "Maquininha ocupada. Tente novamente em instantes.")
        store.tefs.filter { it.orderId == order.id && it.status == "pending" }.forEach { it.status = "canceled" }
        val discount = discountOf(req)
        val due = store.dueCents(order, discount)
        if (due <= 0) fail(422, "Não há valor a pagar.")
        val intent = GTef("tef_" + StubStore.randomToken(12), order.id, mode, due, discount)
        store.tefs += intent
        return json(linkedMapOf("ok" to true, "intent_id" to intent.id, "device_id" to TEF_DEVICE, "total_cents" to due))
    }

    /** Applies the terminal's (or the waiter's manual) answer to a pending charge. */
    fun answerTef(intent: GTef, result: String) {
        if (intent.status != "pending") return
        if (result == "approved") {
            val order = store.order(intent.orderId)!!
            store.settle(order, intent.discountCents, "webtef", listOf(Payment("TEF ${paymentLabel(intent.mode)}", intent.amountCents / 100.0, "card_${intent.mode}")))
        }
        intent.status = if (result == "approved") "approved" else "failed"
    }

    fun tefStatus(req: Req, intent: GTef?): Resp {
        intent ?: fail(404, "Nenhuma cobrança na maquininha.")
        req.query("result")?.let { result ->
            if (result !in setOf("approved", "failed")) fail(422, "Resultado inválido.")
            answerTef(intent, result)
        }
        return json(linkedMapOf("ok" to true, "paid" to (intent.status == "approved"), "failed" to (intent.status == "failed"), "status" to intent.status))
    }

    api("POST", "/orders/(\\d+)/pay/tef") { req -> startTef(req, store.payableOrder(req.groupInt())) }
    api("GET", "/orders/(\\d+)/pay/tef/status") { req -> tefStatus(req, store.tefs.lastOrNull { it.orderId == req.groupInt() }) }

    // The card terminal answers the charge it is showing.
    route("POST", "/_stub/garcom/tef", Auth.NONE) { req ->
        val result = req.json?.gStr("result").orEmpty()
        if (result !in setOf("approved", "failed")) fail(422, "result: approved ou failed.")
        val intent = store.tefs.lastOrNull { it.status == "pending" } ?: fail(404, "A maquininha não tem cobrança pendente.")
        answerTef(intent, result)
        json(mapOf("success" to true, "order_id" to intent.orderId, "status" to intent.status))
    }

    // Parts paid each by its own method; their sum must be exactly the amount due.
    api("POST", "/orders/(\\d+)/pay/split") { req ->
        val order = store.payableOrder(req.groupInt())
        val discount = discountOf(req)
        val due = store.dueCents(order, discount)
        val methods = mapOf("DINHEIRO" to "cash", "CREDITO" to "card_credit", "DEBITO" to "card_debit")
        val parts = req.json?.getAsJsonArray("splits")?.map { it.asJsonObject }.orEmpty().mapIndexed { i, s ->
            val cents = s.gInt("amount_cents") ?: 0
            if (cents <= 0) fail(422, "Informe o valor de cada parte.")
            val method = methods[s.gStr("method")] ?: fail(422, "Forma de pagamento inválida.")
            Payment(s.gStr("label").ifBlank { "Parte ${i + 1}" }, cents / 100.0, method) to cents
        }
        if (parts.isEmpty()) fail(422, "Informe ao menos uma parte.")
        val sum = parts.sumOf { it.second }
        if (sum != due) fail(422, "A soma das partes (%s) não bate com o total (%s).".format(brlOf(sum), brlOf(due)))
        val distinct = parts.map { it.first.method }.distinct()
        store.settle(order, discount, distinct.singleOrNull() ?: "split", parts.map { it.first })
        json(mapOf("ok" to true, "total_cents" to due, "parts" to parts.size))
    }

    // ---- notifications -------------------------------------------------------------------------

    // From the salon's orders: a customer's order through the table QR waiting for a waiter, and
    // an order the kitchen marked ready.
    api("GET", "/notifications") { _ ->
        val list = store.orders.filter { it.tableId != null && !it.isFinal }.flatMap { o ->
            val mesa = store.table(o.tableId!!)?.name.orEmpty()
            listOfNotNull(
                if (o.source == "qrcode" && o.statusId == 1) linkedMapOf("id" to o.id * 10 + 1, "type" to "kiosk_order",
                    "message" to "Novo pedido pelo QR Code: " + o.items.joinToString(", ") { "${it.quantity}x ${it.name}" },
                    "mesa_name" to mesa, "order_id" to o.id, "created_at" to iso(o.createdAt)) else null,
                if (o.statusId == 3) linkedMapOf("id" to o.id * 10 + 3, "type" to "order_ready",
                    "message" to "Pedido #${o.uniqueId} pronto para servir", "mesa_name" to mesa, "order_id" to o.id,
                    "created_at" to iso(o.createdAt)) else null,
            )
        }.sortedByDescending { it["created_at"] as String }
        json(list)
    }

    // ---- delivery ------------------------------------------------------------------------------

    api("GET", "/delivery/customer") { req ->
        val c = store.customerByPhone(req.query("phone").orEmpty()) ?: return@api json(mapOf("found" to false))
        json(mapOf("found" to true, "customer" to linkedMapOf("id" to c.id, "name" to c.name, "phone" to c.phone,
            "address" to c.address, "neighborhood" to c.neighborhood, "city" to c.city, "address_reference" to "")))
    }

    api("POST", "/delivery/parse-maps-link") { req ->
        val (lat, lng) = parseMapsLink(req.json?.gStr("link").orEmpty()) ?: fail(422, "Não foi possível ler a localização deste link.")
        json(mapOf("lat" to lat, "lng" to lng))
    }

    api("POST", "/delivery/calculate-fee") { req ->
        val body = req.json ?: JsonObject()
        val link = body.gStr("google_maps_link").takeIf { it.isNotBlank() }?.let { parseMapsLink(it) }
        val fee = store.deliveryFeeFor(body.gDouble("address_lat") ?: link?.first, body.gDouble("address_lng") ?: link?.second, body.gStr("neighborhood"))
        json(linkedMapOf("ok" to true, "fee" to fee.first, "method_used" to fee.second, "distance_km" to fee.third))
    }

    // A delivery order taken by phone: customer found (or registered), items priced from the catalog,
    // the fee by the store's rule (as calculate-fee gives it).
    api("POST", "/delivery/orders") { req ->
        val body = req.json ?: fail(422, "Confira os dados informados.")
        val name = body.gStr("customer_name"); val phone = body.gStr("customer_phone")
        val address = body.gStr("address"); val neighborhood = body.gStr("neighborhood"); val city = body.gStr("city")
        if (listOf(name, address, neighborhood, city).any { it.isBlank() } || gDigits(phone).length < 8) {
            fail(422, "Preencha nome, telefone, endereço, bairro e cidade.")
        }
        val lines = body.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        if (lines.isEmpty()) fail(422, "Adicione ao menos um item.")
        val items = lines.map { store.orderItem(it) }
        val link = body.gStr("google_maps_link").takeIf { it.isNotBlank() }?.let { parseMapsLink(it) }
        val fee = store.deliveryFeeFor(body.gDouble("address_lat") ?: link?.first, body.gDouble("address_lng") ?: link?.second, neighborhood)
        val customer = store.customerByPhone(phone)
            ?: Customer(store.nextId(), name, gDigits(phone), address, neighborhood, city).also { store.customers += it }
        val now = body.gStr("payment_when") == "now"
        val method = when (body.gStr("payment_method")) {
            "pix" -> if (now) "pix_online" else "pix_machine"
            "credito" -> "card_credit"
            "debito" -> "card_debit"
            else -> "cash"
        }
        val notes = listOf(body.gStr("notes"), body.gStr("address_reference").takeIf { it.isNotBlank() }?.let { "Referência: $it" })
            .filter { !it.isNullOrBlank() }.joinToString(" • ")
        val order = Order(store.nextId(), 1, "delivery", StubStore.now(), customerId = customer.id, customerName = name,
            customerPhone = customer.phone, address = address, neighborhood = neighborhood, city = city, paymentMethod = method,
            notes = notes, source = "garcom", deliveryFee = fee.first)
        order.items += items
        if (method == "pix_online") order.onlinePaymentStatus = "pending"
        if (now && method == "cash") {
            val received = body.gInt("cash_received_cents") ?: gCents(order.payable)
            if (received < gCents(order.payable)) fail(422, "O valor recebido é menor que o total (%s).".format(brlOf(gCents(order.payable))))
            order.cashReceived = received / 100.0
        }
        store.orders += order
        json(linkedMapOf("ok" to true, "order_id" to order.id, "total_cents" to gCents(order.payable), "delivery_fee" to fee.first))
    }
}

// ---- the store's rules for the waiter API -----------------------------------------------------------

/** A non-final order, else 404. */
private fun StubStore.openOrder(id: Int): Order = order(id)?.takeIf { !it.isFinal } ?: fail(404, "Comanda não encontrada ou já fechada.")

/** An order that still has a bill to pay. */
private fun StubStore.payableOrder(id: Int): Order {
    val order = openOrder(id)
    if (order.isOnlinePaid || order.onlinePaymentStatus == "paid") fail(409, "Este pedido já foi pago.")
    return order
}

/** What one payment covers: a table's open orders (its whole tab), or the order alone (delivery). */
private fun StubStore.billOf(order: Order): List<Order> =
    order.tableId?.let { openOrdersOfTable(it) }?.takeIf { order in it } ?: listOf(order)

/** The bill in cents less the discount; a discount above the bill is refused. */
private fun StubStore.dueCents(order: Order, discountCents: Int): Int {
    val bill = billOf(order).sumOf { gCents(it.payable) }
    if (discountCents > bill) fail(422, "O desconto é maior que o total.")
    return bill - discountCents
}

private fun discountOf(req: Req): Int = (req.json?.gInt("discount_cents") ?: 0).also { if (it < 0) fail(422, "Desconto inválido.") }

/**
 * Records a paid bill: the discount on its first order, the payments, the method; a table's
 * orders are concluded (which frees the table), a delivery order is marked paid and goes on.
 */
private fun StubStore.settle(order: Order, discountCents: Int, method: String, payments: List<Payment>) {
    val bill = billOf(order)
    val first = bill.first()
    if (discountCents > 0) first.discount = cents(first.discount + discountCents / 100.0)
    first.payments += payments
    bill.forEach { o ->
        o.paymentMethod = method
        if (o.tableId != null) o.statusId = 5 else { o.isOnlinePaid = true; o.onlinePaymentStatus = "paid" }
    }
}

/** A table's tab as GET /tables/{id}/order sends it: every open order of the table, totals in cents. */
private fun StubStore.tabJson(table: Table): LinkedHashMap<String, Any?> {
    val open = openOrdersOfTable(table.id)
    val head = open.firstOrNull()
    return linkedMapOf(
        "id" to (head?.id ?: 0), "unique_id" to head?.uniqueId.orEmpty(), "mesa_id" to table.id, "mesa_name" to table.name,
        "client_name" to open.map { it.customerName }.firstOrNull { it.isNotBlank() }.orEmpty(),
        "subtotal_cents" to open.sumOf { gCents(it.subtotal) }, "service_cents" to 0,
        "discount_cents" to open.sumOf { gCents(it.discount) }, "total_cents" to open.sumOf { gCents(it.payable) },
        "status" to (head?.statusId ?: 0),
        "items" to open.flatMap { it.items }.map { i ->
            linkedMapOf("id" to i.id, "item_id" to i.productId, "item_name" to i.name, "qty" to i.quantity,
                "price_cents" to gCents(i.price), "obs" to i.note, "subtotal_cents" to gCents(i.lineTotal),
                "addons" to i.addons.map { a -> linkedMapOf("id" to a.addonId, "name" to a.name, "price_cents" to gCents(a.price)) })
        },
    )
}

/** The addon groups of a product with the product's overrides ("" = the group's own setting). */
private fun StubStore.rulesOf(p: Product): List<GRule> = p.addonLinks.sortedBy { it.sortOrder }.mapNotNull { link ->
    val g = addonGroup(link.groupId)?.takeIf { it.active } ?: return@mapNotNull null
    GRule(g, link.required.takeIf { it.isNotBlank() }?.let { truthy(it) } ?: g.required,
        link.min.toIntOrNull() ?: g.min, link.max.toIntOrNull() ?: g.max)
}

/**
 * An order line from {item_id, qty, obs, addons:[{addon_id?, name, price_cents}]}: the product
 * and addons must be active and belong together, prices come from the catalog (never from the
 * request), required groups must be filled and limits kept, and stock is taken.
 */
private fun StubStore.orderItem(line: JsonObject): OrderItem {
    val p = product(line.gInt("item_id") ?: 0)?.takeIf { it.active } ?: fail(422, "Produto indisponível.")
    val qty = line.gInt("qty") ?: 1
    if (qty < 1) fail(422, "Quantidade inválida.")
    val rules = rulesOf(p)
    val chosen = line.getAsJsonArray("addons")?.map { it.asJsonObject }.orEmpty().map { a ->
        val id = a.gInt("addon_id")
        rules.firstNotNullOfOrNull { r ->
            r.group.addons.firstOrNull { it.active && (if (id != null) it.id == id else it.name.equals(a.gStr("name"), true)) }?.let { r to it }
        } ?: fail(422, "Adicional indisponível para ${p.name}: ${a.gStr("name")}.")
    }
    rules.forEach { r ->
        val n = chosen.count { it.first === r }
        if (r.required && n < maxOf(r.min, 1)) fail(422, "Escolha ${r.group.name} para ${p.name}.")
        if (r.max > 0 && n > r.max) fail(422, "${r.group.name}: no máximo ${r.max}.")
    }
    if (p.stockControl) {
        if ((p.stockQty ?: 0) < qty) fail(422, "Estoque insuficiente de ${p.name}.")
        p.stockQty = (p.stockQty ?: 0) - qty
    }
    return OrderItem(nextId(), p.id, p.name, qty, p.effectivePrice, line.gStr("obs"),
        chosen.map { (r, a) -> OrderAddon(a.id, a.name, a.price, qty, r.group.name) }.toMutableList())
}

/**
 * The delivery fee (reais), how it was found and the distance: by distance from the store when
 * the address has coordinates (a maps link), up to [MAX_KM]; else the store's own fee for a listed
 * neighbourhood; else the store's default fee.
 */
private fun StubStore.deliveryFeeFor(lat: Double?, lng: Double?, neighborhood: String): Triple<Double, String, Double?> {
    if (lat != null && lng != null && (lat != 0.0 || lng != 0.0)) {
        val km = kmBetween(store.lat, store.lng, lat, lng)
        if (km > MAX_KM) fail(422, "Endereço fora da área de entrega (%.1f km).".format(km))
        return Triple(cents(FEE_BASE + FEE_PER_KM * km), "distance", Math.round(km * 10) / 10.0)
    }
    if (store.neighborhoodFees.containsKey(neighborhood.trim().lowercase())) return Triple(store.feeFor(neighborhood), "neighborhood", null)
    return Triple(store.deliveryFee, "default", null)
}

/** Great-circle distance in km. */
private fun kmBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}

/** Coordinates of a Google Maps link: "!3d<lat>!4d<lng>", "@<lat>,<lng>", or q=/query=/ll=/destination=<lat>,<lng>. */
private fun parseMapsLink(link: String): Pair<Double, Double>? {
    val text = java.net.URLDecoder.decode(link, "UTF-8")
    val num = "(-?\\d{1,3}(?:\\.\\d+)?)"
    val patterns = listOf("!3d$num!4d$num", "@$num,\\s*$num", "[?&](?:q|query|ll|destination)=$num,\\s*$num")
    return patterns.firstNotNullOfOrNull { Regex(it).find(text) }?.let { m ->
        val lat = m.groupValues[1].toDouble(); val lng = m.groupValues[2].toDouble()
        (lat to lng).takeIf { lat in -90.0..90.0 && lng in -180.0..180.0 }
    }
}

private fun brlOf(cents: Int): String = "R$ %d,%02d".format(cents / 100, cents % 100)
