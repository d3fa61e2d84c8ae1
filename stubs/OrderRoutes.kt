// Stand-in for the store's web panel back end, which cannot be had here: the order board's list,
// detail and actions (mobile routes and the legacy panel routes the app falls back to), the
// dashboard's fallback stats and feed (merchant_api.md §3.3, §3.5-3.8), and a customer's online
// order placed outside the app (/_stub/orders).
package com.melrevio.store.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The order board's list, detail and actions, and the dashboard fallbacks (merchant_api.md §3.3, §3.5-3.8). */
fun StubServer.registerOrderRoutes() {
    // List (mobile route and legacy fallback): ?status=new|preparing|ready|done (none = all),
    // ?search= on the display id, id, customer name or phone digits; newest first.
    route("GET", "/painel/api/(?:mobile/)?orders") { req ->
        val ids = req.query("status")?.takeIf { it.isNotBlank() }?.let { STATUS_TABS[it] ?: fail(422, "Status inválido.") }
        val search = req.query("search").orEmpty().trim()
        val list = ordersOf(req).filter { ids == null || it.statusId in ids }.filter { matches(it, search) }
        json(mapOf("orders" to list.map { it.toJson() }))
    }

    // One order with items and addons (mobile route and legacy fallback).
    route("GET", "/painel/(?:api/mobile/)?orders/(\\d+)") { req ->
        unavailable(req)
        json(mapOf("order" to orderOf(req, req.groupInt(0)).toJson()))
    }

    // The detail screen's buttons: JSON {action, reason?}. A move the order's status does not
    // allow answers 422 with the reason.
    route("POST", "/painel/api/mobile/orders/(\\d+)/action") { req ->
        val body = req.json
        act(orderOf(req, req.groupInt(0)), body?.get("action")?.asString.orEmpty(), body?.get("reason")?.asString.orEmpty())
    }

    // Legacy form routes (the app's fallback), with the same rules.
    route("POST", "/painel/orders/(accept|reject|cancel|deliver|notify-courier)") { req ->
        val id = req.form("order_id")?.toIntOrNull() ?: fail(422, "Informe o pedido.")
        act(orderOf(req, id), req.groups[0].replace('-', '_'), req.form("reason").orEmpty())
    }
    route("POST", "/painel/pedidos/(\\d+)/status") { req ->
        act(orderOf(req, req.groupInt(0)), req.form("status").orEmpty(), req.form("reason").orEmpty())
    }

    // What a customer does outside the app: places an order on the online menu. JSON (all
    // optional): customer_id (default 1), type delivery|pickup (default delivery), payment_method,
    // notes, items [{product_id, quantity, note, addons: [addon ids, one each per unit]}].
    // With auto-accept on (store.auto_acceptable) the order starts accepted ("Em preparo").
    route("POST", "/_stub/orders", Auth.NONE) { req ->
        val b = req.bodyText.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        val c = store.customer(b.int("customer_id", 1)) ?: fail(422, "Cliente não encontrado.")
        val o = Order(store.nextId(), if (store.store.autoAcceptable) 2 else 1, b.str("type", "delivery"), StubStore.now(),
            customerId = c.id, customerName = c.name, customerPhone = c.phone, paymentMethod = b.str("payment_method", "cash"),
            notes = b.str("notes", ""), source = "cardapio")
        if (o.type == "delivery") {
            o.address = c.address; o.neighborhood = c.neighborhood; o.city = c.city; o.deliveryFee = store.store.feeFor(c.neighborhood)
        }
        val lines = b.getAsJsonArray("items")?.map { it.asJsonObject } ?: listOf(JsonObject().apply { addProperty("product_id", 1) })
        lines.forEach { line ->
            val p = store.product(line.int("product_id", 0)) ?: fail(422, "Produto não encontrado.")
            val qty = line.int("quantity", 1)
            o.items += OrderItem(store.nextId(), p.id, p.name, qty, p.effectivePrice, line.str("note", ""),
                line.getAsJsonArray("addons")?.map { id ->
                    val (g, a) = store.addon(id.asInt) ?: fail(422, "Adicional não encontrado.")
                    OrderAddon(a.id, a.name, a.price, qty, g.name)
                }.orEmpty().toMutableList())
        }
        store.orders += o
        json(mapOf("order" to o.toJson()))
    }

    // Dashboard fallbacks (used when the bootstrap fails): today's flat stats, and the order feed.
    route("GET", "/painel/dashboard-stats") { req ->
        val s = store.dayStats()
        json(linkedMapOf("revenue" to s.revenue, "orders_count" to s.total, "avg_ticket" to s.avgTicket,
            "canceled_count" to s.canceled, "completed_count" to s.completed, "store" to storeJson(req)))
    }
    route("GET", "/painel/pedidos/feed") { req ->
        val list = ordersOf(req)
        json(linkedMapOf("orders" to list.take(20).map { it.toJson() }, "new_count" to list.count { it.statusId == 1 },
            "store" to storeJson(req)))
    }
}

/** The signed-in user's store's orders, newest first (only the demo store has orders). */
private fun StubServer.ordersOf(req: Req): List<Order> =
    if (req.user!!.storeId == store.store.id) store.ordersNewestFirst() else emptyList()

private fun StubServer.orderOf(req: Req, id: Int): Order =
    ordersOf(req).firstOrNull { it.id == id } ?: fail(404, "Pedido não encontrado.")

private fun StubServer.storeJson(req: Req): Map<String, Any?> = store.stores.first { it.id == req.user!!.storeId }.let {
    linkedMapOf("id" to it.id, "name" to it.name, "is_open" to it.isOpen, "bot_on" to it.botOn, "auto_acceptable" to it.autoAcceptable)
}

private fun matches(o: Order, search: String): Boolean {
    if (search.isBlank()) return true
    val digits = search.filter { it.isDigit() }
    return o.uniqueId.contains(search.removePrefix("#"), true) || o.id.toString() == search.removePrefix("#") ||
        o.customerName.contains(search, true) ||
        (digits.length >= 4 && o.customerPhone.filter { it.isDigit() }.contains(digits))
}

/**
 * Moves [o] by [action] (merchant_api.md §3.8): accept 1→2, reject 1→6 (reason), ready 2→3,
 * notify_courier (delivery) →4 with the first free driver, deliver →5, cancel →6 (reason).
 */
private fun StubServer.act(o: Order, action: String, reason: String): Resp {
    val open = !o.isFinal && o.statusId != 1
    val message = when (action) {
        "accept" -> {
            if (o.statusId != 1) fail(422, "Só pedidos novos podem ser aceitos.")
            o.statusId = 2; "Pedido aceito."
        }
        "reject" -> {
            if (o.statusId != 1) fail(422, "Só pedidos novos podem ser recusados.")
            if (reason.isBlank()) fail(422, "Informe o motivo da recusa.")
            o.statusId = 6; o.reason = reason; "Pedido recusado."
        }
        "ready" -> {
            if (!open || o.statusId == 4) fail(422, "Este pedido não pode ser marcado como pronto (${o.statusLabel}).")
            o.statusId = 3; "Pedido pronto."
        }
        "notify_courier" -> {
            if (!open) fail(422, "Este pedido não pode ir para entrega (${o.statusLabel}).")
            if (o.type != "delivery") fail(422, "Só pedidos de delivery vão com entregador.")
            if (o.statusId == 4) fail(422, "O entregador já foi chamado.")
            val driver = store.drivers.firstOrNull { store.driverActiveOrders(it.id).isEmpty() }
                ?: fail(422, "Nenhum entregador livre no momento.")
            o.statusId = 4; o.driverId = driver.id; o.deliveryStatus = "on_route"
            "Entregador ${driver.name} chamado."
        }
        "deliver" -> {
            if (!open) fail(422, "Este pedido não pode ser concluído (${o.statusLabel}).")
            o.statusId = 5
            if (o.type == "delivery") o.deliveryStatus = "delivered"
            "Pedido concluído."
        }
        "cancel" -> {
            if (o.isFinal) fail(422, "Este pedido já está ${o.statusLabel.lowercase()}.")
            if (reason.isBlank()) fail(422, "Informe o motivo do cancelamento.")
            o.statusId = 6; o.reason = reason; "Pedido cancelado."
        }
        else -> fail(422, "Ação não suportada.")
    }
    return json(mapOf("success" to true, "message" to message, "order" to o.toJson()))
}

private fun JsonObject.int(key: String, fallback: Int): Int = get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: fallback
private fun JsonObject.str(key: String, fallback: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: fallback
