// Stand-in for the store's web panel back end, which cannot be had here: delivery tracking of drivers (§3.22).
// What the drivers' own phones do outside the app (send their position, take an order on the way)
// is the stand-in call POST /_stub/delivery/drivers/{id}.
package com.melrevio.store.stubs

/** Filled by the delivery area: delivery tracking of drivers (§3.22). */
fun StubServer.registerDeliveryRoutes() {
    // The drivers with their last position and their orders on the way, and the store's position.
    route("GET", "/painel/delivery/tracking/data") { _ ->
        json(linkedMapOf(
            "store" to linkedMapOf("lat" to store.store.lat.toString(), "lng" to store.store.lng.toString()),
            "mapbox_token" to "",
            "drivers" to store.drivers.map { d ->
                val active = store.driverActiveOrders(d.id)
                linkedMapOf(
                    "id" to d.id, "name" to d.name, "phone" to d.phone, "lat" to d.lat, "lng" to d.lng,
                    "last_seen_at" to iso(d.lastSeenAt), "busy" to active.isNotEmpty(),
                    "active_orders" to active.map { o ->
                        linkedMapOf(
                            "id" to o.id, "label" to "#${o.uniqueId}", "customer_name" to o.customerName,
                            "address" to o.address, "neighborhood" to o.neighborhood,
                            "delivery_status" to o.deliveryStatus.ifBlank { "assigned" },
                            "delivery_status_label" to deliveryStatusLabel(o.deliveryStatus), "total" to o.total,
                        )
                    },
                )
            },
        ))
    }

    // A driver's phone reports in: optional lat/lng (its position), order_id (an order it takes
    // on the way) and delivered_order_id (an order it handed over).
    route("POST", "/_stub/delivery/drivers/(\\d+)", Auth.NONE) { req ->
        val driver = store.driver(req.groupInt()) ?: fail(404, "Entregador não encontrado.")
        val body = req.json ?: fail(422, "JSON esperado.")
        body.get("lat")?.let { driver.lat = it.asDouble }
        body.get("lng")?.let { driver.lng = it.asDouble }
        body.get("order_id")?.let { id ->
            val order = store.order(id.asInt)?.takeIf { !it.isFinal } ?: fail(422, "Pedido não está aberto.")
            order.driverId = driver.id
            order.deliveryStatus = "on_route"
            order.statusId = 4
        }
        body.get("delivered_order_id")?.let { id ->
            val order = store.order(id.asInt)?.takeIf { it.driverId == driver.id } ?: fail(422, "Pedido não está com este entregador.")
            order.deliveryStatus = "delivered"
            order.statusId = 5
        }
        driver.lastSeenAt = StubStore.now()
        json(mapOf("success" to true, "active_orders" to store.driverActiveOrders(driver.id).map { it.id }))
    }
}

private fun deliveryStatusLabel(status: String): String = when (status) {
    "on_route" -> "Em rota"
    "delivered" -> "Entregue"
    "at_customer" -> "No cliente"
    else -> "Aguardando coleta"
}
