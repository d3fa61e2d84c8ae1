// Stand-in for the store's web panel back end, which cannot be had here: the salon tables, comandas, table QR and closing a table's bill (§3.18, 3.24-3.27).
// The table actions create_table, rename_table and delete_table (sent to the "tables" feature,
// §3.33) are applied by tableAction below; a customer ordering at a table through its QR menu,
// which happens outside the app, is the stand-in call POST /_stub/tables/{id}/order.
package com.melrevio.store.stubs


/** Filled by the tables area: the salon tables, comandas, table QR and closing a table's bill (§3.18, 3.24-3.27). */
fun StubServer.registerTableRoutes() {
    route("GET", "/painel/api/mobile/tables") { _ ->
        json(mapOf("tables" to store.tables.map { store.salonTableJson(it) }))
    }

    // A real QR (PNG, the app decodes it with BitmapFactory) of the table's public menu link.
    route("GET", "/painel/mesas-qr/(\\d+)/qr") { req ->
        val table = store.table(req.groupInt()) ?: fail(404, "Mesa não encontrada.")
        bytes(qrPng(store.salonTableLink(table)), "image/png")
    }

    route("GET", "/pos/comandas") { _ ->
        json(store.comandas.map {
            linkedMapOf("id" to it.id, "numero" to it.numero, "name" to it.name, "status" to it.status, "customer_name" to it.customerName)
        })
    }

    // Pays and closes every open order of the table with the method and split received, which
    // frees the table (merchant_api.md §3.27).
    route("POST", "/pos/fechar-mesa") { req ->
        val body = req.json ?: fail(422, "Confira os dados informados.")
        val table = store.table(body.get("mesa_id")?.asInt ?: 0) ?: fail(404, "Mesa não encontrada.")
        val open = store.openOrdersOfTable(table.id)
        if (open.isEmpty()) fail(422, "Esta mesa não tem pedidos em aberto.")
        val method = body.get("payment_method")?.asString.orEmpty().ifBlank { "cash" }
        val due = cents(open.sumOf { it.payable })
        val splits = body.getAsJsonArray("split_payments")?.map { it.asJsonObject }.orEmpty().map {
            Payment(it.get("label")?.asString.orEmpty(), cents(it.get("amount")?.asDouble ?: 0.0),
                it.get("payment_method")?.asString.orEmpty().ifBlank { method })
        }
        if (splits.isNotEmpty() && Math.abs(splits.sumOf { it.amount } - due) > 0.01) {
            fail(422, "As partes somam R$ %.2f, mas a mesa deve R$ %.2f.".format(splits.sumOf { it.amount }, due))
        }
        // Without a split the whole bill is one payment; a split's parts go to the orders in turn.
        val parts = ArrayDeque(splits.ifEmpty { listOf(Payment("Total", due, method)) }.map { it.copy() })
        for (order in open) {
            var left = order.payable
            while (left > 0.005 && parts.isNotEmpty()) {
                val part = parts.first()
                val take = cents(minOf(left, part.amount))
                order.payments += Payment(part.label, take, part.method)
                part.amount = cents(part.amount - take)
                left = cents(left - take)
                if (part.amount <= 0.005) parts.removeFirst()
            }
            order.paymentMethod = if (splits.map { it.method }.distinct().size > 1) "split" else method
            order.statusId = 5
        }
        json(mapOf("success" to true, "message" to "Mesa ${table.name} fechada.", "closed_orders" to open.map { it.id }, "total" to due))
    }

    // A customer orders at the table through its QR menu (outside the app): items [{product_id, quantity}].
    route("POST", "/_stub/tables/(\\d+)/order", Auth.NONE) { req ->
        val table = store.table(req.groupInt()) ?: fail(404, "Mesa não encontrada.")
        val lines = req.json?.getAsJsonArray("items")?.map { it.asJsonObject }.orEmpty()
        if (lines.isEmpty()) fail(422, "Nenhum item.")
        val order = Order(store.nextId(), 1, "dinein", StubStore.now(), tableId = table.id, source = "qrcode",
            customerName = req.json?.get("customer_name")?.asString.orEmpty())
        lines.forEach { line ->
            val p = store.product(line.get("product_id")?.asInt ?: 0)?.takeIf { it.active } ?: fail(422, "Produto indisponível.")
            order.items += OrderItem(store.nextId(), p.id, p.name, line.get("quantity")?.asInt ?: 1, p.effectivePrice)
        }
        store.orders += order
        json(order.toJson())
    }
}

/** The table as GET /painel/api/mobile/tables sends it: occupancy, total and customer from its open orders. */
private fun StubStore.salonTableJson(table: Table): LinkedHashMap<String, Any?> {
    val open = openOrdersOfTable(table.id)
    val first = open.firstOrNull()
    val total = cents(open.sumOf { it.payable })
    val customer = open.map { it.customerName }.firstOrNull { it.isNotBlank() }.orEmpty()
    return linkedMapOf(
        "id" to table.id, "name" to table.name, "number" to table.number,
        "occupied" to (first != null), "status" to (if (first != null) "open" else "free"),
        "order_id" to first?.id,
        "order" to first?.let { linkedMapOf("id" to it.id, "total" to total, "customer" to mapOf("name" to customer)) },
        "order_total" to total, "customer_name" to customer, "orders_count" to open.size,
        "qr_url" to salonTableLink(table),
    )
}

/** The public menu link of a table, which its QR holds. */
private fun StubStore.salonTableLink(table: Table): String = "$baseUrl/mesa/${table.qrToken}"

/**
 * create_table, rename_table and delete_table of the "tables" feature: a name of 3 to 15
 * characters not used by another table; an occupied table is not deleted.
 */
fun StubStore.salonTableAction(itemId: String, action: String, name: String): Map<String, Any?> {
    fun checkName(except: Int?): String {
        val n = name.trim()
        if (n.length !in 3..15) fail(422, "O nome da mesa deve ter de 3 a 15 caracteres.")
        if (tables.any { it.id != except && it.name.equals(n, ignoreCase = true) }) fail(422, "Já existe uma mesa chamada $n.")
        return n
    }
    return when (action) {
        "create_table" -> {
            val n = checkName(null)
            val id = nextId()
            val table = Table(id, n, (tables.maxOfOrNull { it.number } ?: 0) + 1, "mesa$id" + StubStore.randomToken(6))
            tables += table
            mapOf("success" to true, "message" to "Mesa $n criada.", "item" to salonTableJson(table))
        }
        "rename_table" -> {
            val table = table(itemId.toIntOrNull() ?: 0) ?: fail(404, "Mesa não encontrada.")
            table.name = checkName(table.id)
            mapOf("success" to true, "message" to "Mesa renomeada.", "item" to salonTableJson(table))
        }
        "delete_table" -> {
            val table = table(itemId.toIntOrNull() ?: 0) ?: fail(404, "Mesa não encontrada.")
            if (openOrdersOfTable(table.id).isNotEmpty()) fail(422, "A ${table.name} está ocupada e não pode ser excluída.")
            tables.remove(table)
            mapOf("success" to true, "message" to "${table.name} excluída.")
        }
        else -> fail(422, "Ação não suportada.")
    }
}
