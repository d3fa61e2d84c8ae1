// Stand-in for the store's web panel back end, which cannot be had here: the in-memory database
// behind it (store, users, sessions, waiters, catalogue, tables, comandas, customers, orders,
// reviews, drivers), seeded with a small demo store ("Cantina da Praça"). Every answer of the
// stand-in is computed from this state.
package com.melrevio.store.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.security.SecureRandom
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap

/** Order status ids (merchant_api.md §3): 1 new, 2 preparing, 3 ready, 4 out for delivery, 5 done, 6 canceled. */
val STATUS_LABELS = mapOf(1 to "Novo", 2 to "Em preparo", 3 to "Pronto", 4 to "Saiu para entrega", 5 to "Entregue", 6 to "Cancelado")

/** The `?status=` tabs of the order board and the status ids each one holds. */
val STATUS_TABS = mapOf("new" to setOf(1), "preparing" to setOf(2), "ready" to setOf(3, 4), "done" to setOf(5, 6))

/** Human labels of payment codes (sent as `ifood_payment_label`, notes 7.2-J). */
fun paymentLabel(code: String): String = when (code) {
    "cash", "" -> "Dinheiro"
    "pix_machine" -> "Pix maquininha"
    "pix_online", "pix" -> "Pix online"
    "card_credit", "credit", "credito" -> "Crédito"
    "card_debit", "debit", "debito" -> "Débito"
    "webtef" -> "Débito (TEF)"
    "pay_later" -> "Pagar depois"
    else -> code
}

data class Store(
    var id: Int, var name: String, var isOpen: Boolean = true, var botOn: Boolean = true,
    var autoAcceptable: Boolean = false, var phone: String = "", var address: String = "",
    var lat: Double = 0.0, var lng: Double = 0.0, var deliveryFee: Double = 0.0,
    /** Delivery fee per neighbourhood (lower-case name → reais); others pay [deliveryFee]. */
    val neighborhoodFees: MutableMap<String, Double> = mutableMapOf(),
    /** Free-form profile/settings keys of merchant_api.md §3.19 (segment, pwa_primary_color, menu_*, bot_name, …). */
    val settings: MutableMap<String, Any?> = linkedMapOf(),
) {
    /** The flat store-profile object (merchant_api.md §3.19): typed fields plus [settings]. */
    fun profile(): LinkedHashMap<String, Any?> = linkedMapOf<String, Any?>(
        "id" to id, "name" to name, "phone" to phone, "base_address" to address, "is_open" to isOpen,
        "bot_on" to botOn, "auto_acceptable" to autoAcceptable, "lat" to lat, "lng" to lng,
    ).apply { putAll(settings) }

    /** Writes one profile/settings key: typed fields for the known keys, [settings] for the rest. JSON values are unwrapped. */
    fun set(key: String, raw: Any?) {
        val value = plain(raw)
        when (key) {
            "name" -> name = value?.toString().orEmpty()
            "phone" -> phone = value?.toString().orEmpty()
            "base_address", "address" -> address = value?.toString().orEmpty()
            "is_open" -> isOpen = truthy(value)
            "bot_on" -> botOn = truthy(value)
            "auto_acceptable" -> autoAcceptable = truthy(value)
            "lat" -> lat = value?.toString()?.toDoubleOrNull() ?: lat
            "lng" -> lng = value?.toString()?.toDoubleOrNull() ?: lng
            else -> settings[key] = value
        }
    }

    /** Fee for a neighbourhood: its own fee, else the store default. */
    fun feeFor(neighborhood: String): Double = neighborhoodFees[neighborhood.trim().lowercase()] ?: deliveryFee
}

data class User(var id: Int, var email: String, var password: String, var name: String, var storeId: Int)

/** A merchant web session (cookie). [userId] is null for a guest. */
data class Session(var id: String, var token: String, var userId: Int? = null)

data class Waiter(var id: Int, var name: String, var phone: String, var storeId: Int, var active: Boolean = true)

/** A waiter API session (Bearer [token]). */
data class WaiterSession(var token: String, var waiterId: Int, var storeId: Int)

data class Category(var id: Int, var name: String, var sortOrder: Int = 0, var active: Boolean = true)

data class Addon(var id: Int, var name: String, var price: Double, var active: Boolean = true, var sortOrder: Int = 0)

/** Modifier group ("adicionais"). [max] 0 = no limit. */
data class AddonGroup(
    var id: Int, var name: String, var required: Boolean = false, var min: Int = 0, var max: Int = 0,
    var allowQuantity: Boolean = true, var sortOrder: Int = 0, var active: Boolean = true,
    val addons: MutableList<Addon> = mutableListOf(),
)

/** A product's link to an addon group; overrides are ""(group default) or "1"/"0"/a number, as the editor sends them. */
data class AddonLink(
    var groupId: Int, var required: String = "", var min: String = "", var max: String = "",
    var allowQuantity: String = "", var sortOrder: Int = 0,
)

data class Product(
    var id: Int, var name: String, var price: Double, var categoryId: Int?,
    var description: String = "", var active: Boolean = true, var imageUrl: String = "",
    var promoPrice: Double? = null, var compareAtPrice: Double? = null, var sortOrder: Int = 0,
    var featured: Boolean = false, var featuredSortOrder: Int = 0,
    var stockControl: Boolean = false, var stockQty: Int? = null, var stockLow: Int? = null, var allowOutOfStock: Boolean = false,
    var scheduled: Boolean = false, val availableDays: MutableSet<Int> = sortedSetOf(), var availableFrom: String = "", var availableUntil: String = "",
    var pizzaSizeGroupId: Int? = null,
    /** "product" or "combo" (one id space). */
    var type: String = "product",
    val addonLinks: MutableList<AddonLink> = mutableListOf(),
    /** Combo components: product id → quantity. */
    val comboItems: MutableMap<Int, Int> = linkedMapOf(),
) {
    /** The selling price: the promo price when set. */
    val effectivePrice: Double get() = promoPrice ?: price
    val addonGroupIds: List<Int> get() = addonLinks.sortedBy { it.sortOrder }.map { it.groupId }
}

/** A salon table; occupancy and totals come from its open orders ([StubStore.openOrdersOfTable]). */
data class Table(var id: Int, var name: String, var number: Int, var qrToken: String)

data class Comanda(var id: Int, var numero: Int, var name: String, var status: String = "livre", var customerName: String = "")

data class Customer(
    var id: Int, var name: String, var phone: String, var address: String = "", var neighborhood: String = "",
    var city: String = "", var email: String = "", var createdAt: OffsetDateTime = OffsetDateTime.now(StubStore.ZONE),
    var cashbackBalance: Double = 0.0, var cashbackBlocked: Boolean = false,
)

/** [quantity] is the TOTAL number of units in the line (per-unit qty × line qty); [price] is per unit. */
data class OrderAddon(var addonId: Int, var name: String, var price: Double, var quantity: Int = 1, var category: String = "")

data class OrderItem(
    var id: Int, var productId: Int, var name: String, var quantity: Int, var price: Double,
    var note: String = "", val addons: MutableList<OrderAddon> = mutableListOf(),
) {
    /** price × quantity + Σ addon price × addon quantity. */
    val lineTotal: Double get() = cents(price * quantity + addons.sumOf { it.price * it.quantity })
}

data class Payment(var label: String, var amount: Double, var method: String)

/** A Pix charge (online Pix of a quick sale or the waiter checkout). */
data class PixCharge(var copyPaste: String, var paid: Boolean = false, var expiresAt: OffsetDateTime = OffsetDateTime.now(StubStore.ZONE).plusMinutes(30)) {
    val expired: Boolean get() = !paid && OffsetDateTime.now(StubStore.ZONE).isAfter(expiresAt)
}

data class Order(
    /** [type]: "delivery", "pickup" or "dinein" (never "mesa"). */
    var id: Int, var statusId: Int, var type: String, var createdAt: OffsetDateTime,
    var tableId: Int? = null, var customerId: Int? = null,
    var customerName: String = "", var customerPhone: String = "",
    var address: String = "", var neighborhood: String = "", var city: String = "",
    var paymentMethod: String = "cash", var notes: String = "", var source: String = "pdv",
    val items: MutableList<OrderItem> = mutableListOf(),
    var deliveryFee: Double = 0.0, var discount: Double = 0.0, var couponName: String = "",
    var walletAmount: Double = 0.0, var cashReceived: Double = 0.0,
    var isOnlinePaid: Boolean = false, var onlinePaymentStatus: String = "", var onlineTransactionId: String = "",
    /** Reject/cancel reason. */
    var reason: String = "",
    var driverId: Int? = null, var deliveryStatus: String = "",
    val payments: MutableList<Payment> = mutableListOf(),
    var pix: PixCharge? = null,
    var uniqueId: String = (1000 + id).toString(),
) {
    val statusLabel: String get() = STATUS_LABELS[statusId] ?: "Novo"
    val isFinal: Boolean get() = statusId == 5 || statusId == 6
    val subtotal: Double get() = cents(items.sumOf { it.lineTotal })
    val total: Double get() = cents((subtotal + deliveryFee - discount).coerceAtLeast(0.0))
    val payable: Double get() = cents((total - walletAmount).coerceAtLeast(0.0))
    val change: Double get() = if (cashReceived > payable) cents(cashReceived - payable) else 0.0
}

data class Review(
    var id: Int, var orderId: Int, var customerName: String, var orderDisplayId: String,
    var rating: Int?, var storeRating: Int?, var deliveryRating: Int?, var comment: String, var submittedAt: OffsetDateTime,
)

data class Driver(var id: Int, var name: String, var phone: String, var lat: Double?, var lng: Double?, var lastSeenAt: OffsetDateTime)

data class FcmToken(var token: String, var platform: String, var deviceName: String, var userId: Int)

/** A served file (GET /storage/...). */
data class StoredFile(val contentType: String, val bytes: ByteArray)

/** Today's figures, one definition for the bootstrap, the performance payload and the reports (merchant_api.md §3.3). */
data class DayStats(val total: Int, val completed: Int, val canceled: Int, val revenue: Double, val avgTicket: Double, val newOrders: Int)

/**
 * The in-memory state. Route handlers already run under the lock; anything else (tests, other
 * threads) wraps access in [tx]. The lock is re-entrant, so nested [tx] calls are fine.
 * [baseUrl] is the server's address (for absolute image URLs).
 */
class StubStore(val baseUrl: String = "http://127.0.0.1") {
    private val lock = Any()
    fun <T> tx(block: StubStore.() -> T): T = synchronized(lock) { block() }

    private var seq = 100
    /** A fresh id, unique across all entities (seed ids are below 100). */
    fun nextId(): Int = synchronized(lock) { ++seq }

    val store = Store(
        id = 1, name = "Cantina da Praça", isOpen = true, botOn = true, autoAcceptable = false,
        phone = "1933334444", address = "Praça Carlos Gomes, 120 - Centro, Campinas",
        lat = -22.9056, lng = -47.0608, deliveryFee = 9.0,
        neighborhoodFees = mutableMapOf("centro" to 5.0, "jardim europa" to 7.0, "cambuí" to 8.0),
        settings = linkedMapOf(
            "segment" to "Restaurante", "instagram_handle" to "@cantinadapraca", "facebook_url" to "",
            "whatsapp_number" to "19999990000", "logo_url" to "", "cover_url" to "", "pwa_primary_color" to "#E65100",
            "menu_active" to true, "menu_show_order_notes" to true, "menu_show_repeat_order" to true, "menu_qty_click_edit" to false,
            "pix_online_enabled" to false, "card_online_enabled" to false,
            "bot_name" to "Lia", "bot_tone" to "amigável",
            "bot_about" to "Cantina italiana na praça: massas, pizzas e lanches. Entregamos em Campinas.",
            "whatsapp_mode" to "bot",
        ),
    )
    /** All stores; only [store] (id 1) has a catalogue and orders; id 2 exists for the foreign waiter. */
    val stores = mutableListOf(store, Store(id = 2, name = "Bar do Porto", phone = "1932221111"))

    val users = mutableListOf(User(1, "demo@cantina.test", "demo1234", "Gestor Demo", 1))
    val sessions = mutableMapOf<String, Session>()
    val waiters = mutableListOf(Waiter(1, "Rafael", "11988887777", 1), Waiter(2, "Marina", "11977776666", 2))
    val waiterSessions = mutableMapOf<String, WaiterSession>()
    val fcmTokens = mutableListOf<FcmToken>()
    /** Served files by path ("/storage/products/7.png"); a missing .png/.jpg under /storage gets a placeholder. */
    val files = mutableMapOf<String, StoredFile>()

    val categories = mutableListOf(Category(1, "Lanches", 1), Category(2, "Pizzas", 2), Category(3, "Bebidas", 3))

    val addonGroups = mutableListOf(
        AddonGroup(1, "Adicionais", required = false, min = 0, max = 3, allowQuantity = true, sortOrder = 1, addons = mutableListOf(
            Addon(11, "Bacon", 4.0), Addon(12, "Queijo extra", 3.0), Addon(13, "Ovo", 2.5))),
        AddonGroup(2, "Ponto da carne", required = true, min = 1, max = 1, allowQuantity = false, sortOrder = 2, addons = mutableListOf(
            Addon(21, "Mal passado", 0.0), Addon(22, "Ao ponto", 0.0), Addon(23, "Bem passado", 0.0))),
        AddonGroup(3, "Borda recheada", required = false, min = 0, max = 1, allowQuantity = false, sortOrder = 3, addons = mutableListOf(
            Addon(31, "Catupiry", 8.0), Addon(32, "Cheddar", 7.0))),
    )

    val products = mutableListOf(
        Product(1, "X-Burger", 25.9, 1, "Pão brioche, hambúrguer 160 g, queijo e salada", imageUrl = "$baseUrl/storage/products/1.png",
            addonLinks = mutableListOf(AddonLink(1, sortOrder = 0), AddonLink(2, sortOrder = 1))),
        Product(2, "X-Bacon", 29.9, 1, "Hambúrguer 160 g, bacon crocante e cheddar", imageUrl = "$baseUrl/storage/products/2.png",
            addonLinks = mutableListOf(AddonLink(1, sortOrder = 0), AddonLink(2, sortOrder = 1))),
        Product(3, "Pizza Calabresa", 49.9, 2, "Calabresa, cebola e azeitonas", imageUrl = "$baseUrl/storage/products/3.png",
            addonLinks = mutableListOf(AddonLink(3))),
        Product(4, "Pizza Margherita", 47.0, 2, "Muçarela, tomate e manjericão", imageUrl = "$baseUrl/storage/products/4.png",
            promoPrice = 42.0, addonLinks = mutableListOf(AddonLink(3))),
        Product(5, "Refrigerante lata", 6.0, 3, "350 ml", imageUrl = "$baseUrl/storage/products/5.png",
            stockControl = true, stockQty = 24, stockLow = 6),
        Product(6, "Suco natural", 9.5, 3, "Laranja, 500 ml", active = false, imageUrl = "$baseUrl/storage/products/6.png"),
    )

    val tables = (1..6).map { Table(it, "Mesa $it", it, "mesa$it" + "c4f1a${it}9") }.toMutableList()

    val comandas = mutableListOf(
        Comanda(1, 1, "Comanda 1"), Comanda(2, 2, "Comanda 2", "ocupada", "Paulo"),
        Comanda(3, 3, "Comanda 3"), Comanda(4, 4, "Comanda 4"),
    )

    val customers = mutableListOf(
        Customer(1, "Ana Souza", "11991234567", "Rua das Flores, 10", "Centro", "Campinas", "ana@example.com", now().minusDays(90), cashbackBalance = 4.5),
        Customer(2, "Bruno Lima", "11992345678", "Av. Brasil, 250", "Jardim Europa", "Campinas", "", now().minusDays(30)),
        Customer(3, "Carla Mendes", "11993456789", "Rua Sete de Setembro, 45", "Cambuí", "Campinas", "", now().minusDays(7)),
    )

    val drivers = mutableListOf(
        Driver(1, "Carlos", "11955554444", -22.9035, -47.0616, now().minusMinutes(2)),
        Driver(2, "Diego", "11944443333", -22.8950, -47.0700, now().minusMinutes(10)),
    )

    val orders: MutableList<Order> = mutableListOf()
    val reviews: MutableList<Review> = mutableListOf()

    /**
     * Free slots for an area's own state (OTP codes, TEF intents, feature items, …) so areas need
     * no new fields here: `store.state("garcom.otps") { mutableMapOf<String, String>() }`.
     * Values are created once per store; access them under the lock like everything else.
     */
    val areaState = ConcurrentHashMap<String, Any>()
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> state(key: String, init: () -> T): T = areaState.getOrPut(key, init) as T

    init { seedOrders() }

    // ---- sessions ----------------------------------------------------------------------------

    /** A new guest session with a fresh token. */
    fun newSession(): Session = tx { Session(randomToken(40), randomToken(40)).also { sessions[it.id] = it } }

    /** The signed-in user of a session, or null. */
    fun userOf(session: Session?): User? = session?.userId?.let { id -> users.firstOrNull { it.id == id } }

    fun newWaiterSession(waiter: Waiter): WaiterSession =
        tx { WaiterSession(randomToken(48), waiter.id, waiter.storeId).also { waiterSessions[it.token] = it } }

    fun waiterOf(session: WaiterSession?): Waiter? = session?.let { s -> waiters.firstOrNull { it.id == s.waiterId } }

    // ---- look-ups ------------------------------------------------------------------------------

    fun order(id: Int): Order? = orders.firstOrNull { it.id == id }
    fun product(id: Int): Product? = products.firstOrNull { it.id == id }
    fun category(id: Int?): Category? = categories.firstOrNull { it.id == id }
    fun addonGroup(id: Int): AddonGroup? = addonGroups.firstOrNull { it.id == id }
    fun addon(id: Int): Pair<AddonGroup, Addon>? =
        addonGroups.firstNotNullOfOrNull { g -> g.addons.firstOrNull { it.id == id }?.let { g to it } }
    fun table(id: Int): Table? = tables.firstOrNull { it.id == id }
    fun customer(id: Int): Customer? = customers.firstOrNull { it.id == id }
    fun driver(id: Int): Driver? = drivers.firstOrNull { it.id == id }

    /** Customer matched on the last 8..11 phone digits (country code and formatting ignored). */
    fun customerByPhone(phone: String): Customer? {
        val key = phone.filter { it.isDigit() }.takeLast(11)
        if (key.length < 8) return null
        return customers.firstOrNull { c ->
            val d = c.phone.filter { it.isDigit() }
            d.length >= 8 && (d.endsWith(key) || key.endsWith(d))
        }
    }

    /** Non-final orders of a table, oldest first. */
    fun openOrdersOfTable(tableId: Int): List<Order> =
        orders.filter { it.tableId == tableId && !it.isFinal }.sortedBy { it.createdAt }

    fun driverActiveOrders(driverId: Int): List<Order> = orders.filter { it.driverId == driverId && !it.isFinal }

    /** Orders newest first. */
    fun ordersNewestFirst(): List<Order> = orders.sortedWith(compareByDescending<Order> { it.createdAt }.thenByDescending { it.id })

    /** Figures of the orders created today (store time): see [DayStats]. */
    fun dayStats(day: LocalDate = today()): DayStats {
        val ofDay = orders.filter { it.createdAt.atZoneSameInstant(ZONE).toLocalDate() == day }
        val valid = ofDay.filter { it.statusId != 6 }
        val revenue = cents(valid.sumOf { it.total })
        return DayStats(
            total = ofDay.size, completed = ofDay.count { it.statusId == 5 }, canceled = ofDay.count { it.statusId == 6 },
            revenue = revenue, avgTicket = if (valid.isEmpty()) 0.0 else cents(revenue / valid.size),
            newOrders = orders.count { it.statusId == 1 },
        )
    }

    // ---- seed ----------------------------------------------------------------------------------

    private fun item(productId: Int, qty: Int, note: String = "", vararg addons: Pair<Int, Int>): OrderItem {
        val p = product(productId)!!
        return OrderItem(nextId(), p.id, p.name, qty, p.effectivePrice, note, addons.map { (addonId, perUnit) ->
            val (g, a) = addon(addonId)!!
            OrderAddon(a.id, a.name, a.price, perUnit * qty, g.name)
        }.toMutableList())
    }

    private fun seedOrder(id: Int, status: Int, type: String, minutesAgo: Long, customerId: Int?, tableId: Int? = null,
                          payment: String = "cash", build: Order.() -> Unit): Order {
        val c = customerId?.let { customer(it) }
        val start = today().atStartOfDay(ZONE).toOffsetDateTime().plusSeconds(id.toLong())
        val created = now().minusMinutes(minutesAgo).let { if (it.isBefore(start)) start else it }
        val o = Order(id, status, type, created, tableId = tableId, customerId = c?.id,
            customerName = c?.name.orEmpty(), customerPhone = c?.phone.orEmpty(), paymentMethod = payment)
        if (type == "delivery" && c != null) {
            o.address = c.address; o.neighborhood = c.neighborhood; o.city = c.city
            o.deliveryFee = store.feeFor(c.neighborhood)
        }
        o.build()
        orders += o
        return o
    }

    private fun seedOrders() {
        seedOrder(1, 1, "delivery", 5, 1) {
            items += item(1, 2, "sem cebola", 11 to 1, 22 to 1); items += item(5, 1)
            cashReceived = 100.0; notes = "Troco para 100"
        }
        seedOrder(2, 1, "pickup", 12, 2, payment = "pix_machine") { items += item(3, 1, "", 31 to 1) }
        seedOrder(3, 2, "dinein", 30, null, tableId = 2) { items += item(1, 1, "", 21 to 1); items += item(5, 2) }
        seedOrder(4, 4, "delivery", 45, 3, payment = "card_credit") {
            items += item(4, 1); items += item(5, 2); discount = 5.0; couponName = "BEMVINDO"
            driverId = 1; deliveryStatus = "on_route"
        }
        seedOrder(5, 5, "pickup", 90, 1, payment = "card_debit") { items += item(2, 1, "", 23 to 1) }
        seedOrder(6, 6, "delivery", 120, 2) { items += item(3, 1); reason = "Cliente desistiu" }
        seedOrder(7, 3, "dinein", 20, null, tableId = 5, payment = "cash") { items += item(2, 2, "um sem bacon", 12 to 1, 22 to 1) }
        seedOrder(8, 5, "delivery", 150, 3, payment = "pix_online") {
            items += item(1, 1, "", 22 to 1); items += item(5, 1)
            isOnlinePaid = true; onlinePaymentStatus = "paid"; onlineTransactionId = "PIX8F3A21"
            deliveryStatus = "delivered"
        }
        reviews += listOf(
            Review(1, 5, "Ana Souza", "1005", 5, 5, null, "Lanche chegou quentinho, muito bom!", now().minusMinutes(60)),
            Review(2, 8, "Carla Mendes", "1008", 4, 4, 5, "Entrega rápida.", now().minusMinutes(100)),
            Review(3, 6, "Bruno Lima", "1006", 2, 2, null, "Demorou e acabei cancelando.", now().minusDays(1)),
            Review(4, 5, "Ana Souza", "1005", null, 5, null, "", now().minusDays(2)),
        )
    }

    companion object {
        /** Store time (merchant_api.md §3.3). */
        val ZONE: ZoneId = ZoneId.of("America/Sao_Paulo")
        private val random = SecureRandom()
        private const val ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        fun now(): OffsetDateTime = OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS)
        fun today(): LocalDate = LocalDate.now(ZONE)
        /** A random token of [A-Za-z0-9] only (safe in cookies and URLDecoder). */
        fun randomToken(length: Int = 40): String = String(CharArray(length) { ALNUM[random.nextInt(ALNUM.length)] })
    }
}

/** Rounds to cents. */
fun cents(value: Double): Double = Math.round(value * 100.0) / 100.0

/** ISO date-time as the panel sends it: 2025-01-31T19:05:12-03:00. */
fun iso(t: OffsetDateTime): String = ISO.format(t.atZoneSameInstant(StubStore.ZONE))
private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")

/** A JSON element as a plain Kotlin value (primitive → String/Boolean/Double, null → null); anything else unchanged. */
fun plain(value: Any?): Any? = when (value) {
    is JsonPrimitive -> when { value.isBoolean -> value.asBoolean; value.isNumber -> value.asDouble; else -> value.asString }
    is JsonElement -> if (value.isJsonNull) null else value
    else -> value
}

/** Lenient boolean: true, a number 1, or a string in 1/true/yes/on/open/active. */
fun truthy(value: Any?): Boolean = when (val v = plain(value)) {
    is Boolean -> v
    is Number -> v.toDouble() == 1.0
    is String -> v.trim().lowercase() in setOf("1", "true", "yes", "on", "open", "active", "sim")
    else -> false
}
