// Stand-in for the store's web panel back end, which cannot be had here: the order print payload
// (POST /impressao/order-payload, merchant_api.md §3.31, §4.2), computed from the stored order and
// the store, with the print type echoed (a kitchen ticket only when print_type is "kot").
package com.melrevio.store.stubs

import java.time.format.DateTimeFormatter

/** The order print payload (§3.31, §4.2). */
fun StubServer.registerPrintRoutes() {
    route("POST", "/impressao/order-payload") { req ->
        unavailable(req)
        val body = req.json ?: fail(422, "Informe o pedido.")
        val id = body.get("order_id")?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: fail(422, "Informe o pedido.")
        val type = body.get("print_type")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty().ifBlank { "invoice" }
        if (type != "invoice" && type != "kot") fail(422, "Tipo de impressão inválido.")
        val st = store.stores.first { it.id == req.user!!.storeId }
        val order = store.order(id)?.takeIf { st.id == store.store.id } ?: fail(404, "Pedido não encontrado.")
        json(printPayload(st, order, type))
    }
}

private val BR_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

/**
 * §4.2: the order as the receipt reads it. The address is one line (street, neighbourhood, city),
 * so no separate neighborhood/city keys; `price` is the unit price without addons and the addon
 * `quantity` the total units of the line.
 */
private fun printPayload(st: Store, o: Order, type: String): Map<String, Any?> = linkedMapOf(
    "char_per_line" to 48,
    "print_type" to type,
    "printerData" to linkedMapOf("invoice_title" to st.name, "invoice_subtitle" to st.phone),
    "order" to o.toJson(withItems = false).apply {
        remove("neighborhood"); remove("city")
        put("address", listOf(o.address, o.neighborhood, o.city).filter { it.isNotBlank() }.joinToString(", "))
        put("created_at_br", BR_DATE_TIME.format(o.createdAt.atZoneSameInstant(StubStore.ZONE)))
        put("delivery_type", if (o.type == "delivery") 1 else 2)
        put("is_ifood", false)
        put("restaurant", linkedMapOf("name" to st.name, "address" to st.address))
        put("user", linkedMapOf("name" to o.customerName, "phone" to o.customerPhone))
        put("orderitems", o.items.map { i ->
            linkedMapOf(
                "name" to i.name, "quantity" to i.quantity, "price" to i.price, "line_total" to i.lineTotal, "comentario" to i.note,
                "order_item_addons" to i.addons.map {
                    linkedMapOf("addon_name" to it.name, "addon_price" to it.price, "quantity" to it.quantity, "addon_category_name" to it.category)
                },
            )
        })
    },
)
