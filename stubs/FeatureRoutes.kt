// Stand-in for the store's web panel back end, which cannot be had here: the feature areas, settings, store profile and open/close toggle, reviews, customers and AI support (§3.4, 3.19-3.21, 3.32-3.33, 3.35).
// Each feature area (GET /painel/api/mobile/features/{key}) is built from the stored data: a
// summary, its items (each carrying the actions it allows, with their fields, which the app's
// feature editor shows) and, where the area creates, a primary_action. POST .../{key}/action
// applies an action to the stored data. The AI support chat is a plain rule-based stand-in that
// answers from the message and the store's data.
package com.melrevio.store.stubs

import com.google.gson.JsonObject
import java.time.OffsetDateTime

private data class Coupon(var id: Int, var code: String, var discount: Double, var minOrder: Double = 0.0, var active: Boolean = true)
private data class Campaign(var id: Int, var name: String, var message: String, var daysInactive: Int, var sent: Int = 0)
private data class BuyGet(var id: Int, var productId: Int, var buyQty: Int, var freeQty: Int, var active: Boolean = true)
private data class Plan(val key: String, val name: String, val price: Double, val features: String)

private val PLANS = listOf(
    Plan("basico", "Básico", 0.0, "Pedidos, cardápio digital e PDV"),
    Plan("profissional", "Profissional", 89.9, "Salão, garçom, robô de WhatsApp e cupons"),
    Plan("premium", "Premium", 149.9, "Tudo do Profissional, iFood e relatórios avançados"),
)

private val StubStore.coupons get() = state("features.coupons") {
    mutableListOf(Coupon(1, "BEMVINDO", 10.0), Coupon(2, "PIZZA15", 15.0, 60.0, active = false))
}
private val StubStore.campaigns get() = state("features.campaigns") {
    mutableListOf(Campaign(1, "Volte sempre", "Sentimos sua falta! Use o cupom BEMVINDO no próximo pedido.", 30))
}
private val StubStore.buyGets get() = state("features.buy_get") { mutableListOf(BuyGet(1, 5, 3, 1)) }

/** Feature areas, profile, power toggle, reviews and AI support. */
fun StubServer.registerFeatureRoutes() {
    route("GET", "/painel/api/mobile/features/([a-z_]+)") { req ->
        val area = store.area(req.groups[0]) ?: fail(404, "Esta opção ainda não está disponível para sua loja.")
        json(linkedMapOf("summary" to area.summary(), "primary_action" to area.primary(), "items" to area.items()))
    }

    route("POST", "/painel/api/mobile/features/([a-z_]+)/action") { req ->
        val area = store.area(req.groups[0]) ?: fail(404, "Esta opção ainda não está disponível para sua loja.")
        val body = req.json ?: fail(422, "Confira os dados informados.")
        val fields = body.get("fields")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val itemId = body.get("item_id")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val action = body.get("action")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        // save_settings stores every key it receives, whatever area sends it (§3.33).
        if (action == "save_settings") {
            val st = store.stores.first { it.id == req.user!!.storeId }
            fields.entrySet().forEach { (k, v) -> st.set(k, v) }
            return@route json(mapOf("success" to true, "message" to "Salvo.", "saved" to fields.keySet().toList()))
        }
        json(area.act(itemId, action, fields))
    }

    route("GET", "/painel/api/mobile/store-profile") { req ->
        json(store.stores.first { it.id == req.user!!.storeId }.profile())
    }

    // Opens or closes the store (§3.4): restaurant_id is the session's store, or 0 before the
    // app has read it.
    route("POST", "/painel/restaurant/power") { req ->
        val st = store.stores.first { it.id == req.user!!.storeId }
        val id = req.form("restaurant_id")?.toIntOrNull() ?: 0
        if (id != 0 && id != st.id) fail(403, "Sua conta não possui acesso a esta loja.")
        st.isOpen = req.form("enabled") == "1"
        json(mapOf("success" to true, "is_open" to st.isOpen, "message" to if (st.isOpen) "Loja aberta." else "Loja fechada."))
    }

    route("GET", "/painel/api/mobile/reviews") { _ ->
        json(mapOf("reviews" to store.reviews.sortedByDescending { it.submittedAt }.map {
            linkedMapOf(
                "id" to it.id, "order_id" to it.orderId, "customer_name" to it.customerName, "order_display_id" to it.orderDisplayId,
                "rating" to it.rating, "store_rating" to it.storeRating, "delivery_rating" to it.deliveryRating,
                "comment" to it.comment, "submitted_at" to iso(it.submittedAt),
            )
        }))
    }

    route("POST", "/painel/suporte-ia/chat") { req ->
        val message = req.json?.get("message")?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
        if (message.isBlank()) fail(422, "Escreva sua pergunta.")
        json(mapOf("reply" to store.supportReply(message, store.stores.first { it.id == req.user!!.storeId })))
    }
}

// ---- feature areas --------------------------------------------------------------------------

/** One feature area: its summary, primary action (null when it creates nothing), items and actions. */
private class Area(
    val summary: () -> String,
    val primary: () -> Map<String, Any?>?,
    val items: () -> List<Map<String, Any?>>,
    val act: (itemId: String, action: String, fields: JsonObject) -> Map<String, Any?>,
)

/** A form field of an action; a whole number is sent without decimals, as a person types it. */
private fun field(key: String, label: String, type: String = "text", required: Boolean = false, value: Any? = null) =
    linkedMapOf("key" to key, "label" to label, "type" to type, "required" to required,
        "value" to ((value as? Double)?.takeIf { it % 1.0 == 0.0 }?.toLong() ?: value))

private fun action(action: String, label: String, vararg fields: Map<String, Any?>) =
    linkedMapOf("action" to action, "label" to label, "fields" to fields.toList())

private fun item(id: Any, title: String, subtitle: String = "", status: String = "", amount: String = "",
                 actions: List<Map<String, Any?>> = emptyList()) =
    linkedMapOf("id" to id.toString(), "title" to title, "subtitle" to subtitle, "status" to status, "amount" to amount, "actions" to actions)

private fun ok(message: String, vararg extra: Pair<String, Any?>) = linkedMapOf<String, Any?>("success" to true, "message" to message).apply { putAll(extra) }

private fun brl(value: Double): String = "R$ " + "%.2f".format(java.util.Locale.ROOT, value).replace('.', ',')

private fun JsonObject.text(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
private fun JsonObject.number(key: String): Double? = text(key).replace(',', '.').toDoubleOrNull()
private fun JsonObject.required(key: String, label: String): String = text(key).ifBlank { fail(422, "Informe $label.") }
private fun JsonObject.positive(key: String, label: String): Double =
    number(key)?.takeIf { it > 0 } ?: fail(422, "Informe um valor válido para $label.")

private fun plural(n: Int, one: String, many: String) = "$n ${if (n == 1) one else many}"

private fun StubStore.area(key: String): Area? = when (key) {
    "coupons" -> couponsArea()
    "loyalty" -> loyaltyArea()
    "campaigns" -> campaignsArea()
    "plans" -> plansArea()
    "buy_get" -> buyGetArea()
    "delivery" -> deliveryArea()
    "tables" -> tablesArea()
    "finance" -> financeArea()
    "ifood" -> ifoodArea()
    "customers" -> customersArea()
    "settings" -> settingsArea()
    else -> null
}

private fun StubStore.couponsArea(): Area {
    fun uses(c: Coupon) = orders.count { it.couponName.equals(c.code, true) && it.statusId != 6 }
    fun read(fields: JsonObject, except: Int?): Triple<String, Double, Double> {
        val code = fields.required("code", "o código").uppercase().filterNot { it.isWhitespace() }
        if (coupons.any { it.id != except && it.code == code }) fail(422, "Já existe o cupom $code.")
        val discount = fields.positive("discount", "o desconto")
        if (discount > 100) fail(422, "O desconto vai até 100%.")
        return Triple(code, discount, fields.number("min_order")?.coerceAtLeast(0.0) ?: 0.0)
    }
    fun pct(v: Double) = if (v % 1.0 == 0.0) "${v.toInt()}%" else "$v%"
    return Area(
        summary = { "${plural(coupons.count { it.active }, "cupom ativo", "cupons ativos")} de ${coupons.size} • ${plural(coupons.sumOf { uses(it) }, "uso", "usos")}" },
        primary = { action("create_coupon", "Novo cupom", field("code", "Código", required = true),
            field("discount", "Desconto (%)", "number", true), field("min_order", "Pedido mínimo (R$)", "number")) },
        items = { coupons.map { c ->
            item(c.id, c.code, "${pct(c.discount)} de desconto • pedido mínimo ${brl(c.minOrder)} • ${plural(uses(c), "uso", "usos")}",
                if (c.active) "Ativo" else "Pausado", pct(c.discount), listOf(
                    action("update_coupon", "Salvar cupom", field("code", "Código", required = true, value = c.code),
                        field("discount", "Desconto (%)", "number", true, c.discount), field("min_order", "Pedido mínimo (R$)", "number", value = c.minOrder)),
                    action("toggle_coupon", if (c.active) "Pausar cupom" else "Ativar cupom"),
                    action("delete_coupon", "Excluir cupom")))
        } },
        act = { itemId, action, fields ->
            val c = coupons.firstOrNull { it.id.toString() == itemId }
            when (action) {
                "create_coupon" -> read(fields, null).let { (code, d, min) -> Coupon(nextId(), code, d, min).also { coupons += it }; ok("Cupom $code criado.") }
                "update_coupon" -> (c ?: fail(404, "Cupom não encontrado.")).let { read(fields, it.id).let { (code, d, min) -> it.code = code; it.discount = d; it.minOrder = min }; ok("Cupom salvo.") }
                "toggle_coupon" -> (c ?: fail(404, "Cupom não encontrado.")).let { it.active = !it.active; ok(if (it.active) "Cupom ativado." else "Cupom pausado.") }
                "delete_coupon" -> (c ?: fail(404, "Cupom não encontrado.")).let { coupons.remove(it); ok("Cupom excluído.") }
                else -> fail(422, "Ação não suportada.")
            }
        },
    )
}

private fun StubStore.loyaltyArea(): Area {
    val percent = (store.settings["cashback_percent"] as? Number)?.toDouble() ?: 5.0
    return Area(
        summary = { "Cashback de ${"%.1f".format(java.util.Locale.ROOT, percent).removeSuffix(".0")}% por pedido • ${brl(customers.sumOf { it.cashbackBalance })} em saldo de ${plural(customers.count { it.cashbackBalance > 0 }, "cliente", "clientes")}" },
        primary = { action("save_loyalty", "Configurar cashback", field("percent", "Cashback por pedido (%)", "number", true, percent)) },
        items = { customers.map { c ->
            item(c.id, c.name, "Saldo de cashback • ${c.phone}", if (c.cashbackBlocked) "Bloqueado" else "", brl(c.cashbackBalance), listOf(
                action("adjust_cashback", "Salvar saldo", field("balance", "Saldo de cashback (R$)", "number", true, c.cashbackBalance)),
                action("toggle_block", if (c.cashbackBlocked) "Desbloquear cashback" else "Bloquear cashback")))
        } },
        act = { itemId, action, fields ->
            val c = customers.firstOrNull { it.id.toString() == itemId }
            when (action) {
                "save_loyalty" -> fields.positive("percent", "o cashback").let {
                    if (it > 50) fail(422, "O cashback vai até 50%.")
                    store.settings["cashback_percent"] = it; ok("Cashback salvo.")
                }
                "adjust_cashback" -> (c ?: fail(404, "Cliente não encontrado.")).let {
                    it.cashbackBalance = cents(fields.number("balance")?.takeIf { b -> b >= 0 } ?: fail(422, "Informe um saldo válido.")); ok("Saldo salvo.")
                }
                "toggle_block" -> (c ?: fail(404, "Cliente não encontrado.")).let { it.cashbackBlocked = !it.cashbackBlocked; ok("Cashback ${if (it.cashbackBlocked) "bloqueado" else "desbloqueado"}.") }
                else -> fail(422, "Ação não suportada.")
            }
        },
    )
}

private fun StubStore.campaignsArea(): Area {
    // Customers with no (valid) order in the last [days] days.
    fun reach(days: Int): Int {
        val limit = OffsetDateTime.now(StubStore.ZONE).minusDays(days.toLong())
        return customers.count { c -> orders.none { it.customerId == c.id && it.statusId != 6 && it.createdAt.isAfter(limit) } }
    }
    return Area(
        summary = { "${plural(campaigns.size, "campanha", "campanhas")} • ${plural(campaigns.sumOf { it.sent }, "mensagem enviada", "mensagens enviadas")}" },
        primary = { action("create_campaign", "Nova campanha", field("name", "Nome", required = true),
            field("message", "Mensagem", "textarea", true), field("days_inactive", "Clientes sem pedir há (dias)", "number", true, 30)) },
        items = { campaigns.map { c ->
            item(c.id, c.name, c.message, if (c.sent > 0) "${plural(c.sent, "envio", "envios")}" else "Não enviada",
                "${plural(reach(c.daysInactive), "cliente", "clientes")} (${c.daysInactive} dias)", listOf(
                    action("send_campaign", "Enviar agora"), action("delete_campaign", "Excluir campanha")))
        } },
        act = { itemId, action, fields ->
            val c = campaigns.firstOrNull { it.id.toString() == itemId }
            when (action) {
                "create_campaign" -> {
                    val days = fields.positive("days_inactive", "os dias").toInt()
                    campaigns += Campaign(nextId(), fields.required("name", "o nome"), fields.required("message", "a mensagem"), days)
                    ok("Campanha criada.")
                }
                "send_campaign" -> (c ?: fail(404, "Campanha não encontrada.")).let {
                    val n = reach(it.daysInactive)
                    if (n == 0) fail(422, "Nenhum cliente nesta campanha agora.")
                    it.sent += n; ok("Campanha enviada para ${plural(n, "cliente", "clientes")}.")
                }
                "delete_campaign" -> (c ?: fail(404, "Campanha não encontrada.")).let { campaigns.remove(it); ok("Campanha excluída.") }
                else -> fail(422, "Ação não suportada.")
            }
        },
    )
}

private fun StubStore.plansArea(): Area {
    val current = store.settings["plan"]?.toString() ?: "profissional"
    val plan = PLANS.first { it.key == current }
    return Area(
        summary = { "Plano atual: ${plan.name} • ${brl(plan.price)}/mês" },
        primary = { null },
        items = { PLANS.map { p ->
            item(p.key, p.name, p.features, if (p.key == current) "Plano atual" else "", "${brl(p.price)}/mês",
                if (p.key == current) emptyList() else listOf(action("change_plan", "Mudar para o ${p.name}")))
        } },
        act = { itemId, action, _ ->
            if (action != "change_plan") fail(422, "Ação não suportada.")
            val p = PLANS.firstOrNull { it.key == itemId } ?: fail(404, "Plano não encontrado.")
            store.settings["plan"] = p.key
            ok("Plano alterado para ${p.name}.")
        },
    )
}

private fun StubStore.buyGetArea(): Area = Area(
    summary = { plural(buyGets.count { it.active }, "promoção ativa", "promoções ativas") },
    primary = { action("create_buy_get", "Nova promoção", field("product", "Produto", required = true),
        field("buy_qty", "Compre (quantidade)", "number", true), field("free_qty", "Ganhe (quantidade)", "number", true)) },
    items = { buyGets.map { b ->
        item(b.id, "Compre ${b.buyQty}, ganhe ${b.freeQty}", product(b.productId)?.name.orEmpty(), if (b.active) "Ativa" else "Pausada",
            "${b.buyQty}+${b.freeQty}", listOf(action("toggle_buy_get", if (b.active) "Pausar promoção" else "Ativar promoção"),
                action("delete_buy_get", "Excluir promoção")))
    } },
    act = { itemId, action, fields ->
        val b = buyGets.firstOrNull { it.id.toString() == itemId }
        when (action) {
            "create_buy_get" -> {
                val name = fields.required("product", "o produto")
                val p = products.firstOrNull { it.name.equals(name, true) }
                    ?: products.filter { it.name.contains(name, true) }.singleOrNull() ?: fail(422, "Produto \"$name\" não encontrado no cardápio.")
                buyGets += BuyGet(nextId(), p.id, fields.positive("buy_qty", "o compre").toInt(), fields.positive("free_qty", "o ganhe").toInt())
                ok("Promoção criada para ${p.name}.")
            }
            "toggle_buy_get" -> (b ?: fail(404, "Promoção não encontrada.")).let { it.active = !it.active; ok("Promoção ${if (it.active) "ativada" else "pausada"}.") }
            "delete_buy_get" -> (b ?: fail(404, "Promoção não encontrada.")).let { buyGets.remove(it); ok("Promoção excluída.") }
            else -> fail(422, "Ação não suportada.")
        }
    },
)

private fun StubStore.deliveryArea(): Area = Area(
    summary = { "${plural(drivers.size, "entregador", "entregadores")}, ${drivers.count { driverActiveOrders(it.id).isNotEmpty() }} em rota • taxa padrão ${brl(store.deliveryFee)}" },
    primary = { action("create_driver", "Novo entregador", field("name", "Nome", required = true), field("phone", "Telefone", required = true)) },
    items = {
        drivers.map { d ->
            val active = driverActiveOrders(d.id).size
            item(d.id, d.name, d.phone, if (active > 0) "Em rota ($active)" else "Livre", "", listOf(
                action("update_driver", "Salvar entregador", field("name", "Nome", required = true, value = d.name),
                    field("phone", "Telefone", required = true, value = d.phone)),
                action("delete_driver", "Excluir entregador")))
        } + item("fee:", "Taxa de entrega padrão", "Bairros sem taxa própria", amount = brl(store.deliveryFee),
            actions = listOf(action("update_fee", "Salvar taxa", field("fee", "Taxa (R$)", "number", true, store.deliveryFee)))) +
            store.neighborhoodFees.map { (n, fee) ->
                item("fee:$n", "Taxa ${n.replaceFirstChar { it.uppercase() }}", "Bairro", amount = brl(fee),
                    actions = listOf(action("update_fee", "Salvar taxa", field("fee", "Taxa (R$)", "number", true, fee))))
            }
    },
    act = { itemId, action, fields ->
        val d = drivers.firstOrNull { it.id.toString() == itemId }
        when (action) {
            "create_driver" -> {
                val phone = fields.required("phone", "o telefone").filter { it.isDigit() }
                if (phone.length < 10) fail(422, "Telefone inválido.")
                drivers += Driver(nextId(), fields.required("name", "o nome"), phone, null, null, StubStore.now())
                ok("Entregador cadastrado.")
            }
            "update_driver" -> (d ?: fail(404, "Entregador não encontrado.")).let {
                it.name = fields.required("name", "o nome"); it.phone = fields.required("phone", "o telefone").filter { c -> c.isDigit() }; ok("Entregador salvo.")
            }
            "delete_driver" -> (d ?: fail(404, "Entregador não encontrado.")).let {
                if (driverActiveOrders(it.id).isNotEmpty()) fail(422, "${it.name} está com pedidos em rota.")
                drivers.remove(it); ok("Entregador excluído.")
            }
            "update_fee" -> {
                val fee = cents(fields.number("fee")?.takeIf { it >= 0 } ?: fail(422, "Informe uma taxa válida."))
                val n = itemId.removePrefix("fee:")
                if (n.isEmpty()) store.deliveryFee = fee
                else if (n in store.neighborhoodFees) store.neighborhoodFees[n] = fee else fail(404, "Bairro não encontrado.")
                ok("Taxa salva.")
            }
            else -> fail(422, "Ação não suportada.")
        }
    },
)

private fun StubStore.tablesArea(): Area = Area(
    summary = { tables.count { openOrdersOfTable(it.id).isNotEmpty() }.let { occ -> "$occ ocupada(s) • ${tables.size - occ} livre(s)" } },
    primary = { action("create_table", "Nova mesa", field("name", "Nome ou número da mesa", required = true)) },
    items = { tables.map { t ->
        val open = openOrdersOfTable(t.id)
        item(t.id, t.name, if (open.isEmpty()) "Sem pedido aberto" else open.joinToString(" • ") { "Pedido #${it.uniqueId}" },
            if (open.isEmpty()) "Livre" else "Ocupada", if (open.isEmpty()) "" else brl(open.sumOf { it.payable }),
            listOf(action("rename_table", "Renomear mesa", field("name", "Nome da mesa", required = true, value = t.name))) +
                if (open.isEmpty()) listOf(action("delete_table", "Excluir mesa")) else emptyList())
    } },
    act = { itemId, action, fields -> salonTableAction(itemId, action, fields.text("name")) },
)

private fun StubStore.financeArea(): Area {
    val today = orders.filter { it.createdAt.atZoneSameInstant(StubStore.ZONE).toLocalDate() == StubStore.today() && it.statusId != 6 }
    fun onlineItem(key: String, label: String) = truthy(store.settings[key]).let { on ->
        item(key, label, "Pagamento online no cardápio digital", if (on) "Ativo" else "Inativo", "",
            listOf(action("toggle_online", if (on) "Desativar" else "Ativar")))
    }
    return Area(
        summary = { "Recebido hoje: ${brl(today.sumOf { it.payable })} em ${plural(today.size, "pedido", "pedidos")}" },
        primary = { null },
        items = {
            today.groupBy { paymentLabel(it.paymentMethod) }.map { (label, list) ->
                item("method:$label", label, plural(list.size, "pedido hoje", "pedidos hoje"), amount = brl(list.sumOf { it.payable }))
            } + onlineItem("pix_online_enabled", "Pix online") + onlineItem("card_online_enabled", "Cartão online")
        },
        act = { itemId, action, _ ->
            if (action != "toggle_online" || itemId !in setOf("pix_online_enabled", "card_online_enabled")) fail(422, "Ação não suportada.")
            store.settings[itemId] = !truthy(store.settings[itemId])
            ok(if (truthy(store.settings[itemId])) "Pagamento ativado." else "Pagamento desativado.")
        },
    )
}

private fun StubStore.ifoodArea(): Area {
    val merchant = store.settings["ifood_merchant_id"]?.toString().orEmpty()
    val ifoodToday = orders.count { it.source == "ifood" && it.createdAt.atZoneSameInstant(StubStore.ZONE).toLocalDate() == StubStore.today() }
    return Area(
        summary = { if (merchant.isBlank()) "Sua loja ainda não está conectada ao iFood." else "Conectada ao iFood (loja $merchant)." },
        primary = { if (merchant.isBlank()) action("connect_ifood", "Conectar iFood", field("merchant_id", "ID da loja no iFood", required = true)) else null },
        items = { listOf(
            item("connection", "Conexão iFood", if (merchant.isBlank()) "Conecte sua loja para receber os pedidos aqui" else "Loja $merchant",
                if (merchant.isBlank()) "Desconectado" else "Conectado", "",
                if (merchant.isBlank()) emptyList() else listOf(action("disconnect_ifood", "Desconectar"))),
            item("orders", "Pedidos iFood hoje", "Recebidos pela integração", amount = ifoodToday.toString()),
        ) },
        act = { _, action, fields ->
            when (action) {
                "connect_ifood" -> {
                    val id = fields.required("merchant_id", "o ID da loja")
                    if (id.length < 6) fail(422, "ID da loja no iFood inválido.")
                    store.settings["ifood_merchant_id"] = id; ok("iFood conectado.")
                }
                "disconnect_ifood" -> { store.settings.remove("ifood_merchant_id"); ok("iFood desconectado.") }
                else -> fail(422, "Ação não suportada.")
            }
        },
    )
}

private fun StubStore.customersArea(): Area = Area(
    summary = { plural(customers.size, "cliente", "clientes") },
    primary = { action("create_customer", "Novo cliente", field("name", "Nome", required = true), field("phone", "Telefone", required = true),
        field("address", "Endereço"), field("neighborhood", "Bairro"), field("city", "Cidade")) },
    items = { customers.map { c ->
        val valid = orders.filter { it.customerId == c.id && it.statusId != 6 }
        item(c.id, c.name, listOf(c.phone, c.neighborhood).filter { it.isNotBlank() }.joinToString(" • "),
            plural(valid.size, "pedido", "pedidos"), brl(valid.sumOf { it.total }), listOf(
                action("update_customer", "Salvar cliente", field("name", "Nome", required = true, value = c.name),
                    field("phone", "Telefone", required = true, value = c.phone), field("address", "Endereço", value = c.address),
                    field("neighborhood", "Bairro", value = c.neighborhood), field("city", "Cidade", value = c.city))))
    } },
    act = { itemId, action, fields ->
        val phone = fields.text("phone").filter { it.isDigit() }
        if (phone.length < 10) fail(422, "Telefone inválido.")
        val same = customerByPhone(phone)
        when (action) {
            "create_customer" -> {
                if (same != null) fail(422, "Já existe o cliente ${same.name} com este telefone.")
                customers += Customer(nextId(), fields.required("name", "o nome"), phone, fields.text("address"), fields.text("neighborhood"), fields.text("city"))
                ok("Cliente cadastrado.")
            }
            "update_customer" -> (customers.firstOrNull { it.id.toString() == itemId } ?: fail(404, "Cliente não encontrado.")).let { c ->
                if (same != null && same.id != c.id) fail(422, "Já existe o cliente ${same.name} com este telefone.")
                c.name = fields.required("name", "o nome"); c.phone = phone; c.address = fields.text("address")
                c.neighborhood = fields.text("neighborhood"); c.city = fields.text("city")
                ok("Cliente salvo.")
            }
            else -> fail(422, "Ação não suportada.")
        }
    },
)

private fun StubStore.settingsArea(): Area {
    val profile = store.profile()
    val rows = listOf("name" to "Nome da loja", "phone" to "Telefone", "base_address" to "Endereço", "segment" to "Segmento",
        "instagram_handle" to "Instagram", "pwa_primary_color" to "Cor principal")
    return Area(
        summary = { "${store.name} • ${if (store.isOpen) "aberta" else "fechada"}" },
        primary = { null },
        items = { rows.map { (key, label) ->
            val value = profile[key]?.toString().orEmpty()
            item(key, label, value.ifBlank { "Não informado" }, actions = listOf(action("save_settings", "Salvar", field(key, label, value = value))))
        } },
        act = { _, _, _ -> fail(422, "Ação não suportada.") },
    )
}

// ---- AI support -----------------------------------------------------------------------------

/** A rule-based answer from the words of [message] and the store's current data. */
private fun StubStore.supportReply(message: String, st: Store): String {
    val m = message.lowercase()
    fun has(vararg words: String) = words.any { it in m }
    val stats = dayStats()
    val open = orders.filter { !it.isFinal }
    return when {
        has("aberta", "fechada", "abrir", "fechar", "horário", "horario") ->
            "Sua loja ${st.name} está ${if (st.isOpen) "aberta" else "fechada"} agora. Para ${if (st.isOpen) "pausar os pedidos, use Mais > Fechar loja temporariamente" else "voltar a receber pedidos, abra a loja no painel"}."
        has("mesa", "salão", "salao", "comanda") -> {
            val busy = tables.filter { openOrdersOfTable(it.id).isNotEmpty() }
            "No salão há ${busy.size} de ${tables.size} mesas ocupadas" + (if (busy.isEmpty()) "." else ": ${busy.joinToString { it.name }}.") +
                " Para fechar a conta, abra Mais > Meu salão e toque na mesa."
        }
        has("entreg", "motoboy", "delivery") -> {
            val onRoute = drivers.filter { driverActiveOrders(it.id).isNotEmpty() }
            "Você tem ${plural(drivers.size, "entregador", "entregadores")}; ${onRoute.size} em rota agora" +
                (if (onRoute.isEmpty()) "." else " (${onRoute.joinToString { "${it.name}: ${driverActiveOrders(it.id).size}" }}).") +
                " A taxa padrão de entrega é ${brl(st.deliveryFee)}."
        }
        has("vend", "fatur", "ticket", "receita") ->
            "Hoje a loja faturou ${brl(stats.revenue)} em ${plural(stats.total - stats.canceled, "pedido válido", "pedidos válidos")}, ticket médio de ${brl(stats.avgTicket)}."
        has("cardápio", "cardapio", "produto", "preço", "preco") -> {
            val off = products.filter { !it.active }
            "Seu cardápio tem ${plural(products.count { it.active }, "produto ativo", "produtos ativos")} em ${plural(categories.size, "categoria", "categorias")}" +
                (if (off.isEmpty()) "." else "; fora de venda: ${off.joinToString { it.name }}.") + " Edite pelo menu Cardápio."
        }
        has("cupom", "promo", "desconto") -> {
            val active = coupons.filter { it.active }
            "Cupons ativos: " + (if (active.isEmpty()) "nenhum" else active.joinToString { "${it.code} (${it.discount.toInt()}%)" }) +
                ". Crie ou pause cupons no menu Cupom."
        }
        has("pedido") ->
            "Você tem ${plural(open.count { it.statusId == 1 }, "pedido novo", "pedidos novos")}, ${open.count { it.statusId == 2 }} em preparo e " +
                "${open.count { it.statusId in 3..4 }} prontos ou a caminho. Hoje foram ${plural(stats.total, "pedido", "pedidos")}."
        else ->
            "Sobre \"${message.take(80)}\": posso ajudar com pedidos, vendas do dia, cardápio, mesas, entregas, cupons e o horário da loja. " +
                "Agora a ${st.name} está ${if (st.isOpen) "aberta" else "fechada"} com ${plural(open.size, "pedido em aberto", "pedidos em aberto")}."
    }
}
