/*
 * Wraps the waiter HTTP API for login, tables, catalog, orders, payments, notifications and
 * delivery, sending JSON through one shared OkHttp client. A public call goes through baseRequest,
 * then getJson, postJson or deleteJson, then execute and parseObject. The resulting JsonObject is
 * passed to a model's fromJson or read with the lenient helpers below. SessionManager holds the
 * shared state: verifyOtp stores the bearer token that authenticated requests need, and a 401
 * response or logout clears it. Calls block until the response arrives.
 */
package com.melrevio.store.network

import android.content.Context
import com.melrevio.store.model.GarcomCartLine
import com.melrevio.store.model.GarcomCatalog
import com.melrevio.store.model.GarcomDeliveryConfig
import com.melrevio.store.model.GarcomDeliveryCustomer
import com.melrevio.store.model.GarcomFeeResult
import com.melrevio.store.model.GarcomLoginResult
import com.melrevio.store.model.GarcomNotification
import com.melrevio.store.model.GarcomOrderDetail
import com.melrevio.store.model.GarcomPaymentResult
import com.melrevio.store.model.GarcomPixResult
import com.melrevio.store.model.GarcomPixStatus
import com.melrevio.store.model.GarcomSplitLine
import com.melrevio.store.model.GarcomTable
import com.melrevio.store.model.GarcomTefResult
import com.melrevio.store.model.GarcomTefStatus
import com.melrevio.store.model.asObjectOrNull
import com.melrevio.store.util.SessionManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Lenient readers: a missing key, JSON null or a value of the wrong type yields an empty object,
 * empty string or the given default instead of throwing, e.g. int("id") on {"id":"abc"} gives 0.
 */
private fun JsonObject.obj(key: String): JsonObject =
    try { this.getAsJsonObject(key) } catch (_: Throwable) { null } ?: JsonObject()

private fun JsonObject.string(key: String): String =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asString ?: "" } catch (_: Throwable) { "" }

private fun JsonObject.int(key: String, default: Int = 0): Int =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asInt ?: default } catch (_: Throwable) { default }

private fun JsonObject.double(key: String, default: Double = 0.0): Double =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: default } catch (_: Throwable) { default }

private fun JsonObject.bool(key: String, default: Boolean = false): Boolean =
    try { this.get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: default } catch (_: Throwable) { default }

class GarcomApi private constructor(context: Context) {

    /**
     * Extends IOException, so callers catching IOException receive both network failures and these
     * API errors with their HTTP status.
     */
    class ApiException(val statusCode: Int, message: String) : IOException(message)

    companion object {
        /** The waiter API's address; the JVM property melrevio.garcom.url points it elsewhere. */
        val BASE_URL: String = System.getProperty("melrevio.garcom.url") ?: "https://store-api.example/garcom/api"

        @Volatile private var instance: GarcomApi? = null
        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * inside synchronized stops two threads from both constructing. Only the application
         * context is kept, whatever context the caller passes.
         */
        fun get(context: Context): GarcomApi {
            return instance ?: synchronized(this) {
                instance ?: GarcomApi(context.applicationContext).also { instance = it }
            }
        }
    }

    private val session = SessionManager(context)
    private val gson = Gson()
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(35, TimeUnit.SECONDS)
        .build()

    /**
     * Adds store_id only when the session has a positive store id, so a device without one omits
     * the field rather than sending 0.
     */
    private fun ownStoreIdBody(): Map<String, Any?> {
        val storeId = session.storeId
        return if (storeId > 0) mapOf("store_id" to storeId) else emptyMap()
    }

    // Auth
    fun requestOtp(phone: String) {
        postJson("/auth/request-otp", mapOf("phone" to phone) + ownStoreIdBody(), auth = false)
    }

    fun verifyOtp(phone: String, otp: String): GarcomLoginResult {
        val resp = postJson("/auth/verify-otp", mapOf("phone" to phone, "otp" to otp) + ownStoreIdBody(), auth = false)
        val parsed = GarcomLoginResult.fromJson(resp)
        val ownStoreId = session.storeId
        // Rejects a login for another store before any session field is written, so a mismatched
        // phone leaves the previous session untouched; the check is skipped when either side has
        // no store id (zero or less).
        if (ownStoreId > 0 && parsed.storeId > 0 && parsed.storeId != ownStoreId) {
            throw ApiException(403, "Este telefone está cadastrado como garçom de outra loja, não desta.")
        }
        session.garcomToken = parsed.sessionToken
        session.garcomWaiterName = parsed.waiterName
        session.garcomPhone = phone
        return parsed
    }

    fun logout() {
        // The server call may fail, but the local session is cleared regardless.
        runCatching { postJson("/auth/logout", emptyMap()) }
        session.clearGarcomSession()
    }

    fun hasSession(): Boolean = session.garcomLoggedIn

    // Mesas
    fun tables(): List<GarcomTable> {
        val json = getJson("/tables")
        // Reads the list that parseObject stored under _array when the response is a top-level
        // array; any other shape gives an empty list, and non-object elements are skipped.
        return asArray(json).mapNotNull { elem -> elem.asObjectOrNull()?.let { GarcomTable.fromJson(it) } }
    }

    fun openTable(mesaId: Int, clientName: String? = null): Int {
        val body = buildMap<String, Any?> {
            // A blank or null name is omitted, so the body may be an empty JSON object.
            clientName?.takeIf { it.isNotBlank() }?.let { put("client_name", it) }
        }
        val json = postJson("/tables/$mesaId/open", body)
        // Returns the new order's id, or 0 when the response has no order.id.
        return json.obj("order").int("id")
    }

    fun tableOrder(mesaId: Int): GarcomOrderDetail = GarcomOrderDetail.fromJson(getJson("/tables/$mesaId/order"))

    fun mergeTables(targetMesaId: Int, sourceMesaIds: List<Int>) {
        postJson("/tables/$targetMesaId/merge", mapOf("source_mesa_ids" to sourceMesaIds))
    }

    // Catálogo
    fun catalog(): GarcomCatalog = GarcomCatalog.fromJson(getJson("/catalog"))

    // Pedidos
    fun addItems(orderId: Int, lines: List<GarcomCartLine>): GarcomOrderDetail {
        // Each line becomes item_id and qty, plus obs only when non-blank and addons only when
        // present; an addon without addonId is sent with name and price_cents alone.
        val items = lines.map { line ->
            buildMap<String, Any?> {
                put("item_id", line.itemId)
                put("qty", line.qty)
                if (line.obs.isNotBlank()) put("obs", line.obs)
                if (line.addons.isNotEmpty()) {
                    put("addons", line.addons.map { addon ->
                        buildMap<String, Any?> {
                            addon.addonId?.let { put("addon_id", it) }
                            put("name", addon.name)
                            put("price_cents", addon.priceCents)
                        }
                    })
                }
            }
        }
        postJson("/orders/$orderId/items", mapOf("items" to items))
        // The returned detail comes from tableOrderByOrderId, not from the POST response.
        return tableOrderByOrderId(orderId)
    }

    fun removeItem(orderId: Int, orderItemId: Int): GarcomOrderDetail {
        deleteJson("/orders/$orderId/items/$orderItemId")
        return tableOrderByOrderId(orderId)
    }

    /**
     * Table whose order tableOrderByOrderId reloads; the caller has to set it before addItems or
     * removeItem can return real data.
     */
    var lastOpenedMesaId: Int? = null

    private fun tableOrderByOrderId(orderId: Int): GarcomOrderDetail {
        // Without a remembered table, returns a placeholder holding only orderId, with zeros,
        // empty strings and no items, and makes no server call.
        return lastOpenedMesaId?.let { tableOrder(it) } ?: GarcomOrderDetail(orderId, "", 0, "", "", 0, 0, 0, 0, 0, emptyList())
    }

    // Pagamento
    fun payCash(orderId: Int, cashReceivedCents: Int, servicePct: Double? = null, discountCents: Int? = null): GarcomPaymentResult =
        GarcomPaymentResult.fromJson(
            postJson("/orders/$orderId/pay/cash", paymentBody(mapOf("cash_received_cents" to cashReceivedCents), servicePct, discountCents))
        )

    fun payCard(orderId: Int, method: String, servicePct: Double? = null, discountCents: Int? = null): GarcomPaymentResult =
        GarcomPaymentResult.fromJson(
            postJson("/orders/$orderId/pay/card", paymentBody(mapOf("method" to method), servicePct, discountCents))
        )

    fun payPix(orderId: Int, servicePct: Double? = null, discountCents: Int? = null): GarcomPixResult =
        GarcomPixResult.fromJson(
            postJson("/orders/$orderId/pay/pix", paymentBody(emptyMap(), servicePct, discountCents), allowErrorBody = true)
        )

    fun pixStatus(orderId: Int): GarcomPixStatus =
        GarcomPixStatus.fromJson(getJson("/orders/$orderId/pay/pix/status"))

    fun payTef(orderId: Int, mode: String, installments: Int = 1, servicePct: Double? = null, discountCents: Int? = null): GarcomTefResult =
        GarcomTefResult.fromJson(
            postJson(
                "/orders/$orderId/pay/tef",
                paymentBody(mapOf("mode" to mode, "installments" to installments), servicePct, discountCents),
                allowErrorBody = true,
            )
        )

    fun tefStatus(orderId: Int, manualResult: String? = null): GarcomTefStatus {
        // manualResult is URL-encoded into an optional result query parameter; null adds no query
        // string.
        val query = manualResult?.let { "?result=${urlEncode(it)}" }.orEmpty()
        return GarcomTefStatus.fromJson(getJson("/orders/$orderId/pay/tef/status$query"))
    }

    fun paySplit(orderId: Int, splits: List<GarcomSplitLine>, servicePct: Double? = null, discountCents: Int? = null): JsonObject {
        val body = buildMap<String, Any?> {
            val splitMaps = splits.map { line ->
                buildMap<String, Any?> {
                    line.label?.takeIf { it.isNotBlank() }?.let { put("label", it) }
                    put("amount_cents", line.amountCents)
                    put("method", line.method)
                }
            }
            put("splits", splitMaps)
        }
        // Blank labels are left out, the entries are nested under splits, and the raw response is
        // returned unparsed.
        return postJson("/orders/$orderId/pay/split", paymentBody(body, servicePct, discountCents))
    }

    // Mesa inteira (garçom)
    fun mesaPayTef(mesaId: Int, mode: String, installments: Int = 1, servicePct: Double? = null, discountCents: Int? = null): GarcomTefResult =
        GarcomTefResult.fromJson(
            postJson("/mesas/$mesaId/tef", paymentBody(mapOf("mode" to mode, "installments" to installments), servicePct, discountCents), allowErrorBody = true)
        )

    fun mesaTefStatus(mesaId: Int, manualResult: String? = null): GarcomTefStatus {
        val query = manualResult?.let { "?result=${urlEncode(it)}" }.orEmpty()
        return GarcomTefStatus.fromJson(getJson("/mesas/$mesaId/tef-status$query"))
    }

    /**
     * Copies the method-specific fields, then adds service_fee_pct and discount_cents only when
     * non-null, overwriting a base key of the same name; e.g. base mode credit with discount 500
     * gives {"mode":"credit","discount_cents":500}.
     */
    private fun paymentBody(base: Map<String, Any?>, servicePct: Double?, discountCents: Int?): Map<String, Any?> =
        buildMap {
            putAll(base)
            servicePct?.let { put("service_fee_pct", it) }
            discountCents?.let { put("discount_cents", it) }
        }

    // Notificações
    fun notifications(): List<GarcomNotification> =
        asArray(getJson("/notifications")).mapNotNull { it.asObjectOrNull()?.let(GarcomNotification::fromJson) }

    fun ackNotifications(ids: List<Int>) {
        postJson("/notifications/ack", mapOf("ids" to ids))
    }

    // Delivery
    fun deliveryConfig(): GarcomDeliveryConfig = GarcomDeliveryConfig.fromJson(getJson("/delivery/config"))

    fun deliveryCustomer(phone: String): GarcomDeliveryCustomer? {
        val json = getJson("/delivery/customer?phone=${urlEncode(phone)}")
        // Returns null when found is false or absent; a found customer is parsed from the nested
        // customer object.
        return if (json.bool("found")) GarcomDeliveryCustomer.fromJson(json.obj("customer")) else null
    }

    fun parseMapsLink(link: String): Pair<Double, Double> {
        val json = postJson("/delivery/parse-maps-link", mapOf("link" to link))
        return json.double("lat") to json.double("lng")
    }

    fun calculateFee(lat: Double? = null, lng: Double? = null, neighborhood: String? = null, mapsLink: String? = null): GarcomFeeResult {
        val body = buildMap<String, Any?> {
            lat?.let { put("address_lat", it) }
            lng?.let { put("address_lng", it) }
            neighborhood?.takeIf { it.isNotBlank() }?.let { put("neighborhood", it) }
            // Only the inputs supplied are sent, so the body may hold coordinates, a neighborhood,
            // a link, or any mix of them.
            mapsLink?.takeIf { it.isNotBlank() }?.let { put("google_maps_link", it) }
        }
        return GarcomFeeResult.fromJson(postJson("/delivery/calculate-fee", body))
    }

    fun createDeliveryOrder(body: Map<String, Any?>): JsonObject = postJson("/delivery/orders", body)

    // HTTP
    private fun baseRequest(path: String, auth: Boolean = true): Request.Builder {
        // Paths beginning with http are used as full URLs; others are appended directly to
        // BASE_URL, so they must start with a slash.
        val url = if (path.startsWith("http")) path else "$BASE_URL$path"
        val builder = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
        if (auth) {
            val token = session.garcomToken
            // Fails before any network call when no token is stored, with the same 401 message
            // that execute uses.
            if (token.isBlank()) throw ApiException(401, "Sessão do garçom expirada. Entre novamente.")
            builder.header("Authorization", "Bearer $token")
        }
        return builder
    }

    private fun getJson(path: String, auth: Boolean = true): JsonObject =
        parseObject(execute(baseRequest(path, auth).get().build()))

    private fun postJson(path: String, body: Map<String, Any?>, auth: Boolean = true, allowErrorBody: Boolean = false): JsonObject {
        val payload = gson.toJson(body).toRequestBody(jsonMedia)
        return parseObject(execute(baseRequest(path, auth).header("Content-Type", "application/json").post(payload).build(), allowErrorBody))
    }

    private fun deleteJson(path: String, auth: Boolean = true): JsonObject =
        parseObject(execute(baseRequest(path, auth).delete().build()))

    /**
     * Blocks until the response arrives, and use closes it on every exit. The body is read first
     * so that its error JSON can supply the message.
     */
    private fun execute(request: Request, allowErrorBody: Boolean = false): String {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // Any 401, including one from an unauthenticated call or with allowErrorBody set,
            // clears the stored session before throwing.
            if (response.code == 401) {
                session.clearGarcomSession()
                throw ApiException(401, "Sessão do garçom expirada. Entre novamente.")
            }
            // Non-2xx responses throw unless allowErrorBody is set; the status picks a fallback
            // message that a server error or message field overrides, e.g. 409 with
            // {"error":"Pedido fechado"} throws ApiException(409, "Pedido fechado").
            if (!response.isSuccessful && !allowErrorBody) {
                val message = when (response.code) {
                    403 -> "Você não tem acesso a esta ação."
                    404 -> "Não encontrado."
                    409 -> "Maquininha ocupada. Tente novamente em instantes."
                    422 -> "Confira os dados informados."
                    429 -> "Muitas tentativas. Aguarde um pouco."
                    in 500..599 -> "O servidor está temporariamente indisponível."
                    else -> "Não foi possível concluir a ação."
                }
                throw ApiException(response.code, errorMessage(body, message))
            }
            return body
        }
    }

    /**
     * Prefers error, then message, then the fallback; an empty or unparsable body yields the
     * fallback.
     */
    private fun errorMessage(raw: String, fallback: String): String = runCatching {
        val json = parseObject(raw)
        json.string("error").ifBlank { json.string("message") }.ifBlank { fallback }
    }.getOrElse { fallback }

    private fun parseObject(raw: String): JsonObject = try {
        // An empty body parses to null and becomes an empty object; a top-level array is wrapped
        // under _array; a bare primitive makes asJsonObject throw, which surfaces as an
        // IOException.
        val element = gson.fromJson(raw, JsonElement::class.java) ?: return JsonObject()
        if (element.isJsonArray) JsonObject().apply { add("_array", element) }
        else element.asJsonObject
    } catch (e: Exception) {
        throw IOException("Resposta inválida do servidor.", e)
    }

    private fun asArray(json: JsonObject): List<JsonElement> {
        val array = json.get("_array") ?: return emptyList()
        // Returns an empty list when _array is absent or is not an array, so object responses read
        // as empty lists.
        return if (array.isJsonArray) array.asJsonArray.toList() else emptyList()
    }

    /**
     * Encodes form-style, so spaces become + rather than %20.
     */
    private fun urlEncode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
