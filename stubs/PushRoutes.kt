// Stand-in for the store's web panel back end, which cannot be had here: the push token save
// (POST /painel/api/mobile/fcm-token, merchant_api.md §3.34; the remove call is in SessionRoutes),
// and what the back end does outside the app around push: sending the new-order push of an order
// to the store's saved tokens (POST /_stub/push/new-order), which a test hands to the app's push
// service as Google's service would, and a panel outage (POST /_stub/outage) for the routes of
// the print and push areas, the order detail and the waiter catalog, after which they answer the
// given status a number of times.
package com.melrevio.store.stubs

import java.util.Locale

/** The push token save, the new-order push and the outage stand-in. */
fun StubServer.registerPushRoutes() {
    // Upserts the token for the signed-in user (§3.34).
    route("POST", "/painel/api/mobile/fcm-token") { req ->
        unavailable(req)
        val b = req.json
        val token = b?.get("fcm_token")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        if (token.isEmpty()) fail(422, "Informe o token.")
        store.fcmTokens.removeAll { it.token == token }
        store.fcmTokens += FcmToken(token, b!!.get("platform")?.asString.orEmpty(), b.get("device_name")?.asString.orEmpty(), req.user!!.id)
        json(mapOf("success" to true))
    }

    // The back end's new-order push for an order: one FCM message per token saved by a user of
    // the order's store (none when no token is saved). JSON {order_id}; answers {"sent": [...]}.
    route("POST", "/_stub/push/new-order", Auth.NONE) { req ->
        val id = req.json?.get("order_id")?.asInt ?: fail(422, "Informe o pedido.")
        val o = store.order(id) ?: fail(404, "Pedido não encontrado.")
        val users = store.users.filter { it.storeId == store.store.id }.map { it.id }
        val title = "Novo pedido #${o.uniqueId}"
        val body = "${o.customerName.ifBlank { "Cliente" }} • R$ " + "%.2f".format(Locale.ROOT, o.total).replace('.', ',')
        json(mapOf("sent" to store.fcmTokens.filter { it.userId in users }.map {
            linkedMapOf("token" to it.token, "data" to mapOf("order_id" to o.id.toString(), "title" to title, "body" to body))
        }))
    }

    // The panel out of service for one path: JSON {path, status, times}; the next [times] calls
    // of that path (print, push, order detail and waiter catalog routes) answer [status].
    route("POST", "/_stub/outage", Auth.NONE) { req ->
        val b = req.json ?: fail(422, "Informe a rota.")
        val path = b.get("path")?.asString ?: fail(422, "Informe a rota.")
        outages(store)[path] = (b.get("status")?.asInt ?: 503) to (b.get("times")?.asInt ?: 1)
        json(mapOf("success" to true))
    }
}

private fun outages(store: StubStore) = store.state("outages") { mutableMapOf<String, Pair<Int, Int>>() }

/** Ends the handler with the outage status set for this path by /_stub/outage, while it lasts. */
fun StubServer.unavailable(req: Req) {
    val map = outages(store)
    val (status, times) = map[req.path] ?: return
    if (times <= 1) map.remove(req.path) else map[req.path] = status to times - 1
    fail(status, "Serviço temporariamente indisponível.")
}
