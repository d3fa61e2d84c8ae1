/*
 * Lets the merchant app act on the store's web panel. One OkHttp client, with a persistent cookie
 * jar and automatic redirects turned off, carries every call, and SessionManager holds the CSRF
 * token, login flag and store identity between calls. Public methods build a path or body and pass
 * it to baseRequest, which adds the CSRF headers. execute or executeAcceptRedirect then sends it,
 * retries once on HTTP 419 after refreshCsrf, and turns other failures into ApiException. Most
 * answers are JSON read by the model types' fromJson, but some catalog screens are scraped from
 * server-rendered HTML with Jsoup and posted back as multipart forms. login must run first,
 * because it seeds the token and cookies the other calls depend on.
 */
package com.melrevio.store.network

import android.content.Context
import com.melrevio.store.model.CartLine
import com.melrevio.store.model.CatalogModuleItem
import com.melrevio.store.model.CatalogModulePage
import com.melrevio.store.model.CatalogOption
import com.melrevio.store.model.CustomerDetail
import com.melrevio.store.model.DashboardSnapshot
import com.melrevio.store.model.DeliveryTrackingSnapshot
import com.melrevio.store.model.MerchantOrder
import com.melrevio.store.model.NativeFeatureItem
import com.melrevio.store.model.NativeFormBlock
import com.melrevio.store.model.NativeFormField
import com.melrevio.store.model.NativeFormFile
import com.melrevio.store.model.NativeFormOption
import com.melrevio.store.model.NativeFormPage
import com.melrevio.store.model.ProductAddonSetting
import com.melrevio.store.model.ProductCustomization
import com.melrevio.store.model.ProductEditorData
import com.melrevio.store.model.ProductEditorSubmission
import com.melrevio.store.model.SalesReport
import com.melrevio.store.model.StoreCategory
import com.melrevio.store.model.StoreComanda
import com.melrevio.store.model.StoreProduct
import com.melrevio.store.model.StoreProfile
import com.melrevio.store.model.StoreReview
import com.melrevio.store.model.StoreTable
import com.melrevio.store.model.array
import com.melrevio.store.model.asObjectOrNull
import com.melrevio.store.model.double
import com.melrevio.store.model.int
import com.melrevio.store.model.obj
import com.melrevio.store.model.string
import com.melrevio.store.util.SessionManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URLEncoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

/**
 * There is one instance per process, obtained through get; the private constructor keeps every
 * caller on the same cookie jar and session.
 */
class MerchantApi private constructor(context: Context) {
    /**
     * Holds the CSRF token, login flag, e-mail, store id and name, and FCM token that the methods
     * below read and write.
     */
    private val session = SessionManager(context)
    /**
     * Built on the session. Its clear and value(name) are used below to drop all cookies and to
     * read the XSRF-TOKEN cookie.
     */
    private val cookieJar = PersistentCookieJar(session)
    private val gson = Gson()
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Redirects are never followed automatically. execute treats a 3xx as an expired session,
     * while login, executeAcceptRedirect and refreshCsrf read the Location header themselves. The
     * connect timeout is 25 s and the read timeout 40 s.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .build()

    /**
     * statusCode carries the HTTP code. It is 0 when no HTTP status applies, such as a missing
     * login token, an empty QR body or an exhausted redirect chain in refreshCsrf. Because it
     * extends IOException, code that catches IOException also catches it.
     */
    class ApiException(val statusCode: Int, message: String) : IOException(message)
    /**
     * Figures parsed from the printable performance report by officialPerformanceSummary.
     * dashboard uses only totalSales, totalOrders, averageTicket and canceledOrders from it.
     */
    private data class OfficialPerformanceSummary(
        val totalSales: Double,
        val totalOrders: Int,
        val completedOrders: Int,
        val canceledOrders: Int,
        val averageTicket: Double,
        val payments: Map<String, Double>,
        val notes: List<String>
    )
    /**
     * Describes one catalog area for catalogModule: the index page that is scraped, the create
     * link and its label, and a regex whose first group captures the item id from an edit link.
     * extraUrl and extraLabel stay empty unless the area offers a second action, as pizza does.
     */
    private data class ModuleConfig(
        val title: String,
        val subtitle: String,
        val indexUrl: String,
        val createUrl: String,
        val createLabel: String,
        val editPattern: Regex,
        val extraUrl: String = "",
        val extraLabel: String = ""
    )

    /**
     * Returns the first dashboard. On success it stores the trimmed e-mail and sets loggedIn. If
     * that first dashboard fetch fails, session and cookies are wiped and the error is rethrown,
     * so no half-logged-in state remains.
     */
    fun login(email: String, password: String): DashboardSnapshot {
        // The login page is fetched first only to read its CSRF token. The POST below must echo it
        // in _token. Cookies of an earlier session go first: a server that still honours them
        // would send the login page away, which reads as an expired session.
        cookieJar.clear()
        val loginForm = execute(Request.Builder().url("$BASE_URL/login").get().build(), allowRedirect = false)
        // A missing or blank token stops the flow with status 0 before any credentials are sent.
        val loginToken = extractCsrf(loginForm).orEmpty()
        if (loginToken.isBlank()) throw ApiException(0, "Não foi possível iniciar o acesso seguro.")
        // Stored now so that baseRequest also adds it as X-CSRF-TOKEN on the POST.
        session.csrfToken = loginToken
        val body = FormBody.Builder()
            .add("email", email.trim())
            .add("password", password)
            .add("_token", loginToken)
            .build()
        // Sent through client directly rather than execute, because a successful login answers
        // with a redirect, and execute would treat that as an expired session.
        val request = baseRequest("$BASE_URL/login").post(body).build()
        client.newCall(request).execute().use { response ->
            if (response.code !in listOf(200, 302, 303)) {
                val raw = response.body?.string().orEmpty()
                throw ApiException(response.code, errorMessage(raw, "E-mail ou senha inválidos."))
            }
            val redirect = response.header("Location").orEmpty()
            // A redirect whose Location contains login is read as rejected credentials, even
            // though the status itself was 302.
            if (redirect.contains("login")) {
                throw ApiException(401, "E-mail ou senha inválidos.")
            }
            // Only a relative path or an address under BASE_URL is followed to refresh the token.
            // Example: Location /painel/pedidos is used, but an absolute address on another host
            // becomes empty and the default page is loaded instead.
            val safeRedirect = if (redirect.startsWith("/") || redirect.startsWith(BASE_URL))
                redirect
            else ""
            // Loads the page reached after login and stores its CSRF token, replacing the one
            // taken from the login form. A redirect to login there throws 401.
            refreshCsrf(if (safeRedirect.isEmpty()) "$BASE_URL/painel/gestor" else safeRedirect)
        }
        session.email = email.trim()
        session.loggedIn = true
        return try {
            dashboard()
        } catch (error: Throwable) {
            session.clear()
            cookieJar.clear()
            throw error
        }
    }

    /**
     * Every server call here is wrapped in runCatching. Cookies and session are therefore cleared
     * even when the network calls fail or the session has already expired.
     */
    fun logout() {
        // The FCM token is unregistered before /logout, while the session cookies still
        // authenticate the request.
        session.fcmToken.takeIf { it.isNotBlank() }?.let { token ->
            runCatching {
                postJson("/painel/api/mobile/fcm-token/remove", JsonObject().apply {
                    addProperty("fcm_token", token)
                })
            }
        }
        runCatching { postForm("/logout", emptyMap()) }
        cookieJar.clear()
        session.clear()
    }

    /**
     * Tries the mobile bootstrap endpoint first. If that fails, it assembles an object with stats,
     * orders, new_orders and store from the stats and order-feed endpoints. A failing stats call
     * propagates, while a failing feed only leaves orders empty and new_orders read from an empty
     * object.
     */
    fun dashboard(): DashboardSnapshot {
        val root = runCatching { getJson("/painel/api/mobile/bootstrap") }.getOrElse {
            val stats = getJson("/painel/dashboard-stats?period=today")
            val feed = runCatching { getJson("/painel/pedidos/feed") }.getOrDefault(JsonObject())
            JsonObject().apply {
                add("stats", stats)
                // Orders come from feed.orders, else feed.data, else an empty array.
                add("orders", feed["orders"] ?: feed["data"] ?: JsonArray())
                addProperty("new_orders", feed.int("new_count"))
                add("store", feed["store"] ?: JsonObject())
            }
        }
        var snapshot = DashboardSnapshot.fromJson(root)
        // When today's performance report can be read, its totals replace revenue, orders, average
        // ticket and canceled count. On any failure the figures from the first response stay.
        runCatching { officialPerformanceSummary(1) }.getOrNull()?.let { summary ->
            snapshot = snapshot.copy(
                revenue = summary.totalSales,
                orders = summary.totalOrders,
                averageTicket = summary.averageTicket,
                canceled = summary.canceledOrders
            )
        }
        // Only a positive id and a non-blank name overwrite the session, so a sparse response does
        // not erase a known store. toggleStore relies on this stored id.
        if (snapshot.storeId > 0) session.storeId = snapshot.storeId
        if (snapshot.storeName.isNotBlank()) session.storeName = snapshot.storeName
        return snapshot
    }

    /**
     * Sends the store id kept in the session and enabled as 1 or 0, as a form POST.
     */
    fun toggleStore(open: Boolean): JsonObject = postForm(
        "/painel/restaurant/power",
        mapOf(
            "restaurant_id" to session.storeId.toString(),
            "enabled" to if (open) "1" else "0"
        )
    )

    /**
     * Filters are URL-encoded and joined with &. Example: status new and search pizza give
     * ?status=new&search=pizza, and with neither there is no query string. The mobile path is
     * tried first, and the older /painel/api/orders path is used on any failure from it.
     */
    fun orders(status: String? = null, search: String? = null): List<MerchantOrder> {
        val query = buildList {
            if (!status.isNullOrBlank()) add("status=" + url(status))
            if (!search.isNullOrBlank()) add("search=" + url(search))
        }.joinToString("&")
        val suffix = if (query.isBlank()) "" else "?$query"
        val root = runCatching { getJson("/painel/api/mobile/orders$suffix") }.getOrElse {
            getJson("/painel/api/orders$suffix")
        }
        // Accepts an array under orders or data, at the top level or nested in a data object.
        // Entries that are not objects are dropped.
        return elements(root, "orders", "data").mapNotNull { it.asObjectOrNull()?.let(MerchantOrder::fromJson) }
    }

    /**
     * The mobile path is tried first and /painel/orders/{id} on failure.
     */
    fun order(id: Int): MerchantOrder {
        val root = runCatching { getJson("/painel/api/mobile/orders/$id") }.getOrElse {
            getJson("/painel/orders/$id")
        }
        // The response may wrap the order in an order object or be the order itself. An empty
        // order object counts as absent, so the root is parsed instead.
        val nested = root.obj("order").takeIf { it.size() > 0 }
        return MerchantOrder.fromJson(nested ?: root)
    }

    /**
     * Merges two views of one order. The listed order supplies status, channel and table fields,
     * and the print payload supplies the rest. If the payload call fails or has no non-empty order
     * object, the listed order is returned unchanged.
     */
    fun detailedOrder(id: Int): MerchantOrder {
        val listed = order(id)
        val printed = runCatching { printPayload(id) }.getOrNull()?.obj("order")?.takeIf { it.size() > 0 }
            ?.apply {
                // The payload's order receives the id, status and display id from the listed order
                // before fromJson reads it. unique_order_id is filled only when the payload left
                // it blank.
                addProperty("id", id)
                addProperty("orderstatus_id", listed.statusId)
                addProperty("status_label", listed.status)
                if (string("unique_order_id").isBlank()) {
                    addProperty("unique_order_id", listed.displayId)
                }
            }
            ?: return listed
        val parsed = MerchantOrder.fromJson(printed)
        return parsed.copy(
            statusId = listed.statusId,
            status = listed.status,
            customerName = parsed.customerName.takeUnless { it == "Cliente" || it.isBlank() } ?: listed.customerName,
            customerPhone = parsed.customerPhone.ifBlank { listed.customerPhone },
            address = parsed.address.ifBlank { listed.address },
            type = listed.type.ifBlank { null } ?: parsed.type,
            tableId = listed.tableId.takeIf { it > 0 } ?: parsed.tableId,
            source = listed.source.ifBlank { parsed.source },
            createdAt = parsed.createdAt.ifBlank { listed.createdAt }
        )
    }

    /**
     * Tries the mobile action endpoint first. The return inside runCatching leaves the method on
     * success, and any exception there falls through to the form endpoints. accept, reject,
     * cancel, deliver and notify_courier have their own routes. Any other action string is posted
     * as the new status of the order.
     */
    fun orderAction(id: Int, action: String, reason: String = ""): JsonObject {
        runCatching {
            val body = JsonObject().apply {
                addProperty("action", action)
                if (reason.isNotBlank()) addProperty("reason", reason)
            }
            return postJson("/painel/api/mobile/orders/$id/action", body)
        }
        return when (action) {
            "accept" -> postForm("/painel/orders/accept", mapOf("order_id" to id.toString()))
            "reject" -> postForm("/painel/orders/reject", mapOf("order_id" to id.toString(), "reason" to reason))
            "cancel" -> postForm("/painel/orders/cancel", mapOf("order_id" to id.toString(), "reason" to reason))
            "deliver" -> postForm("/painel/orders/deliver", mapOf("order_id" to id.toString()))
            "notify_courier" -> postForm("/painel/orders/notify-courier", mapOf("order_id" to id.toString()))
            else -> postForm("/painel/pedidos/$id/status", mapOf("status" to action))
        }
    }

    /**
     * Both lists come from one catalog call. Categories are read only from categories, and
     * products from products or items.
     */
    fun catalog(): Pair<List<StoreCategory>, List<StoreProduct>> {
        val root = getJson("/painel/api/mobile/catalog")
        val categories = elements(root, "categories").mapNotNull { it.asObjectOrNull()?.let {
            StoreCategory(it.int("id"), it.string("name"))
        } }
        val products = elements(root, "products", "items").mapNotNull { it.asObjectOrNull()?.let(StoreProduct::fromJson) }
        return categories to products
    }

    /**
     * Parses the POS item endpoint for this product id.
     */
    fun productCustomization(id: Int): ProductCustomization =
        ProductCustomization.fromJson(getJson("/pos/items/$id"))

    /**
     * Sends active as a JSON boolean.
     */
    fun toggleProduct(id: Int, active: Boolean): JsonObject = postJson(
        "/painel/api/mobile/products/$id/toggle",
        JsonObject().apply { addProperty("active", active) }
    )

    /**
     * Without an id the JSON goes to /products; with an id it goes to /products/{id}. price is
     * sent as a JSON number.
     */
    fun saveProduct(id: Int?, name: String, description: String, price: Double, categoryId: Int, active: Boolean): JsonObject =
        postJson(
            "/painel/api/mobile/products" + (id?.let { "/$it" } ?: ""),
            JsonObject().apply {
                addProperty("name", name)
                addProperty("description", description)
                addProperty("price", price)
                addProperty("category_id", categoryId)
                addProperty("active", active)
            }
        )


    /**
     * Scrapes the web editor's create page or edit page into ProductEditorData. A null productId
     * selects the create page.
     */
    fun productEditor(productId: Int?): ProductEditorData {
        val url = productId
            ?.let { "$BASE_URL/merchant/catalog/products/$it/edit" }
            ?: "$BASE_URL/merchant/catalog/products/create"
        return parseProductEditor(getHtml(url), productId)
    }

    /**
     * Rebuilds the web editor's multipart form from the edited data. Checkboxes are sent as 1 only
     * when on, so an absent field means off. Optional blank values are left out, while sort orders
     * default to 0. The returned object is built locally: any response that does not throw,
     * including a redirect, counts as success.
     */
    fun saveProductEditor(submission: ProductEditorSubmission): JsonObject {
        val data = submission.data
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addField("name", data.name.trim())
            .addField("short_desc", data.description.trim())
            .addField("price", data.price.decimalValue())
            .apply {
                data.promoPrice.takeIf { it.isNotBlank() }?.let {
                    addField("promo_price", it.decimalValue())
                }
                data.compareAtPrice.takeIf { it.isNotBlank() }?.let {
                    addField("compare_at_price", it.decimalValue())
                }
                data.categoryId.takeIf { it > 0 }?.let { addField("category_id", it.toString()) }
                addField("sort_order", data.sortOrder.ifBlank { "0" })
                if (data.active) addField("is_active", "1")
                if (data.featured) addField("is_featured", "1")
                addField("featured_sort_order", data.featuredSortOrder.ifBlank { "0" })
                // Stock quantity, threshold and out-of-stock fields are sent only while stock
                // control is on. The schedule fields below follow the same rule with is_scheduled.
                if (data.stockControl) {
                    addField("has_stock_control", "1")
                    data.stockQuantity.takeIf { it.isNotBlank() }?.let { addField("stock_qty", it) }
                    data.stockLowThreshold.takeIf { it.isNotBlank() }?.let {
                        addField("stock_low_threshold", it)
                    }
                    if (data.allowOutOfStock) addField("allow_out_of_stock", "1")
                }
                if (data.scheduled) {
                    addField("is_scheduled", "1")
                    // Checked days are sent in ascending order, as one repeated available_days[]
                    // field per day.
                    data.availableDays.sorted().forEach { day ->
                        addField("available_days[]", day.toString())
                    }
                    data.availableFrom.takeIf { it.isNotBlank() }?.let {
                        addField("available_from", it)
                    }
                    data.availableUntil.takeIf { it.isNotBlank() }?.let {
                        addField("available_until", it)
                    }
                }
                data.pizzaSizeGroupId.takeIf { it > 0 }?.let {
                    addField("pizza_size_group_id", it.toString())
                }
                // Only enabled groups are sent, keyed by group id, e.g.
                // addon_groups[7][min_select]. A disabled group is represented by its absence.
                data.addonGroups.filter { it.enabled }.forEach { group ->
                    val prefix = "addon_groups[${group.id}]"
                    addField("$prefix[enabled]", "1")
                    group.required.takeIf { it.isNotBlank() }?.let {
                        addField("$prefix[required]", it)
                    }
                    group.min.takeIf { it.isNotBlank() }?.let {
                        addField("$prefix[min_select]", it)
                    }
                    group.max.takeIf { it.isNotBlank() }?.let {
                        addField("$prefix[max_select]", it)
                    }
                    group.allowQuantity.takeIf { it.isNotBlank() }?.let {
                        addField("$prefix[allow_quantity]", it)
                    }
                    addField("$prefix[sort_order]", group.sortOrder.ifBlank { "0" })
                }
                // An existing product is updated with a POST to /products/{id} that carries
                // _method=PATCH.
                if (data.id != null) addField("_method", "PATCH")
                // The image part is added only when new bytes were chosen. A mime type that cannot
                // be parsed gives a part without content type.
                submission.imageBytes?.let { bytes ->
                    addFormDataPart(
                        "image",
                        submission.imageFileName,
                        bytes.toRequestBody(submission.imageMimeType.toMediaTypeOrNull())
                    )
                }
            }
            .build()
        val url = data.id
            ?.let { "$BASE_URL/merchant/catalog/products/$it" }
            ?: "$BASE_URL/merchant/catalog/products"
        // executeAcceptRedirect accepts a redirect reply as success, but still throws 401 when the
        // redirect points to login.
        executeAcceptRedirect(
            baseRequest(url).header("Accept", "application/json").post(body).build()
        )
        return JsonObject().apply {
            addProperty("success", true)
            addProperty(
                "message",
                if (data.id == null) "Produto criado." else "Produto atualizado."
            )
        }
    }

    /**
     * Scrapes the area's index page: every link matching the area's edit pattern becomes an item,
     * with title and subtitle read from the surrounding table row or card. Unknown keys throw a
     * 404 ApiException before any request is made.
     */
    fun catalogModule(key: String): CatalogModulePage {
        val config = when (key) {
            "categories" -> ModuleConfig("Categorias", "Organize os produtos por seções", "/merchant/catalog/categories", "/merchant/catalog/categories/create", "Nova categoria", Regex("""/categories/(\d+)/edit"""))
            "addons" -> ModuleConfig("Adicionais", "Grupos, opções, preços e limites", "/merchant/catalog/modifier-groups", "/merchant/catalog/modifier-groups/create", "Novo grupo", Regex("""/modifier-groups/(\d+)/edit"""))
            "combos" -> ModuleConfig("Combos", "Combinações, componentes e descontos", "/merchant/catalog/combos", "/merchant/catalog/combos/create", "Novo combo", Regex("""/combos/(\d+)/edit"""))
            "pizza" -> ModuleConfig("Pizza", "Tamanhos, sabores e preço adicional", "/merchant/catalog/pizza", "/merchant/catalog/pizza/groups/create", "Novo tamanho", Regex("""/pizza/groups/(\d+)/edit"""), "/merchant/catalog/pizza", "Gerenciar sabores")
            else -> throw ApiException(404, "Área do cardápio não encontrada.")
        }
        val doc = Jsoup.parse(getHtml(config.indexUrl), BASE_URL)
        // A row can hold more than one link to the same edit page, so distinctBy at the end keeps
        // only the first item per id.
        val items = doc.select("a[href]").mapNotNull { link ->
            val href = link.absUrl("href").ifBlank { link.attr("href") }
            val match = config.editPattern.find(href) ?: return@mapNotNull null
            // Container lookup order: the table row, then a .rounded-2xl card, then the link's
            // parent.
            val row = link.closest("tr") ?: link.closest(".rounded-2xl") ?: link.parent()
            val cells = row?.select("td").orEmpty()
            // Title is the first heading or bold element in the container, else the first cell's
            // text, else Item #id.
            val title = row?.selectFirst("h2, h3, h4, .font-semibold, .font-bold")?.text()?.trim().orEmpty()
                .ifBlank { cells.firstOrNull()?.text()?.trim().orEmpty() }
            CatalogModuleItem(
                id = match.groupValues[1],
                title = title.ifBlank { "Item #${match.groupValues[1]}" },
                subtitle = cells.drop(1).map { it.text().trim() }
                    .firstOrNull { it.isNotBlank() && !it.equals("Editar", true) }
                    .orEmpty(),
                editUrl = href,
                secondaryUrl = if (key == "addons") row?.selectFirst("a[href*=/items]")?.absUrl("href").orEmpty() else "",
                secondaryLabel = if (key == "addons" && row?.selectFirst("a[href*=/items]") != null) "Gerenciar opções" else ""
            )
        }.distinctBy { it.id }
        return CatalogModulePage(
            config.title,
            config.subtitle,
            config.createUrl,
            config.createLabel,
            config.extraUrl,
            config.extraLabel,
            items
        )
    }

    /**
     * Turns each editable form on a server page into a NativeFormBlock the app can render. Delete
     * forms, forms without an action and forms with no visible field are skipped. Hidden fields
     * are kept so they are posted back. Pizza pages also get one block per flavor, parsed from the
     * edit buttons' onclick handlers. A page that yields no block throws 422.
     */
    fun nativeFormPage(url: String): NativeFormPage {
        val doc = Jsoup.parse(getHtml(url), BASE_URL)
        val title = doc.selectFirst("h1")?.text()?.trim().orEmpty().ifBlank { "Editor do cardápio" }
        val blocks = doc.select("form").mapNotNull { form ->
            if (form.selectFirst("input[name=_method]")?.attr("value")?.uppercase() == "DELETE") {
                return@mapNotNull null
            }
            val action = form.absUrl("action").ifBlank { form.attr("action") }
            if (action.isBlank()) return@mapNotNull null
            val fields = form.select("input[name], textarea[name], select[name]").mapNotNull { input ->
                val type = input.attr("type").lowercase()
                // Buttons are not fields; their labels are read separately as the block's submit
                // label.
                if (type in listOf("submit", "button", "reset")) return@mapNotNull null
                val name = input.attr("name").trim()
                // _token is not collected. The request from submitNativeForm gets the session
                // token as X-CSRF-TOKEN from baseRequest.
                if (name.isBlank() || name == "_token") return@mapNotNull null
                val id = input.id().takeIf { it.isNotBlank() }
                // Label lookup order: label[for=id], then a label just before the input, then a
                // wrapping label, then the humanized name. Example: addon_groups[3][min] becomes
                // Addon groups.
                val labelById = id?.let { doc.selectFirst("label[for=${it.cssEscape()}]")?.text()?.trim() }.orEmpty()
                val labelByWrap = input.closest("label")?.text()?.trim().orEmpty()
                val previous = input.previousElementSibling()
                    ?.takeIf { it.tagName() == "label" }
                    ?.text()?.trim().orEmpty()
                val label = labelById.ifBlank { previous }.ifBlank { labelByWrap }
                    .ifBlank { name.humanize() }
                // Radio buttons are shown with the same control as checkboxes.
                val kind = when {
                    type == "hidden" -> "hidden"
                    type in listOf("checkbox", "radio") -> "checkbox"
                    type == "file" -> "file"
                    input.tagName() == "select" -> "select"
                    input.tagName() == "textarea" -> "multiline"
                    // These HTML input types pass through unchanged as the kind. Anything else,
                    // including a missing type, becomes text.
                    type in listOf("number", "time", "date", "email", "tel") -> type
                    else -> "text"
                }
                // A textarea's value is its text, and other fields use the value attribute.
                // Options are collected only for selects, with their selected flags.
                NativeFormField(
                    name = name,
                    label = label,
                    kind = kind,
                    value = when (input.tagName()) {
                        "textarea" -> input.text()
                        else -> input.attr("value")
                    },
                    checked = input.hasAttr("checked"),
                    required = input.hasAttr("required"),
                    options = if (kind == "select") input.select("option").map { option ->
                        NativeFormOption(
                            option.attr("value"),
                            option.text().trim(),
                            option.hasAttr("selected")
                        )
                    } else emptyList()
                )
            }
            val visibleFields = fields.filter { it.kind != "hidden" }
            if (visibleFields.isEmpty()) return@mapNotNull null
            // Submit label is the first submit button's text, else its value attribute, else
            // Salvar.
            val submit = form.selectFirst("button[type=submit], button:not([type]), input[type=submit]")
            val submitLabel = submit?.text()?.trim().orEmpty().ifBlank {
                submit?.attr("value").orEmpty()
            }.ifBlank { "Salvar" }
            // Block title falls back in this order: a heading inside the form, a heading in its
            // parent, Editar followed by a filled name field, and finally the submit label.
            val blockTitle = form.selectFirst("h2, h3, h4")?.text()?.trim()
                .orEmpty().ifBlank {
                    form.parent()?.selectFirst("h2, h3, h4")?.text()?.trim().orEmpty()
                }.ifBlank {
                    visibleFields.firstOrNull { it.name == "name" && it.value.isNotBlank() }
                        ?.value?.let { "Editar $it" }.orEmpty()
                }.ifBlank { submitLabel }
            NativeFormBlock(blockTitle, action, submitLabel, fields)
        }
        val blocksWithFlavors = blocks.toMutableList()
        // Flavors have no form of their own on this page. Each edit button's onclick call
        // openEditFlavor(id, 'name', 'ingredients', order, active) is parsed, and escaped quotes
        // are unescaped. A button whose call does not match is skipped.
        if (url.contains("/merchant/catalog/pizza")) {
    val flavorPattern = Regex(
        """openEditFlavor\((\d+),\s*'(.*?)',\s*'(.*?)',\s*(\d+),\s*(true|false)\)"""
    )
    doc.select("button[onclick*=openEditFlavor]").forEach { button ->
        val onClick = button.attr("onclick")
        val match = flavorPattern.find(onClick) ?: return@forEach
        val id = match.groupValues[1]
        val name = match.groupValues[2].replace("\\'", "'")
        val ingredients = match.groupValues[3].replace("\\'", "'")
        val title = "Editar sabor — $name"
        // The block posts to the flavor's own URL with a hidden _method=PATCH, like an edit form
        // would. is_active carries 1 and starts checked when the call passed true.
        val action = "$BASE_URL/merchant/catalog/pizza/flavors/$id"

        blocksWithFlavors.add(
            NativeFormBlock(
                title = title,
                action = action,
                submitLabel = "Salvar sabor",
                fields = listOf(
                    NativeFormField(
                        name = "_method",
                        label = "",
                        kind = "hidden",
                        value = "PATCH"
                    ),
                    NativeFormField(
                        name = "sort_order",
                        label = "Ordem",
                        kind = "number",
                        value = match.groupValues[4]
                    ),
                    NativeFormField(
                        name = "name",
                        label = "Nome",
                        kind = "text",
                        value = name,
                        required = true
                    ),
                    NativeFormField(
                        name = "ingredients",
                        label = "Ingredientes",
                        kind = "multiline",
                        value = ingredients
                    ),
                    NativeFormField(
                        name = "is_active",
                        label = "Sabor ativo",
                        kind = "checkbox",
                        value = "1",
                        checked = match.groupValues[5] == "true"
                    )
                )
            )
        )
    }
}
        // The 422 is thrown only when neither forms nor flavor buttons produced a block.
        if (blocksWithFlavors.isEmpty()) {
            throw ApiException(422, "Esta página não possui formulário disponível.")
        }
        return NativeFormPage(title, blocksWithFlavors)
    }

    /**
     * Posts the given values and files as multipart to the form's action. Values are sent in order
     * and may repeat names, as array fields need. The returned message is fixed and is not read
     * from the server.
     */
    fun submitNativeForm(
        action: String,
        values: List<Pair<String, String>>,
        files: List<NativeFormFile>
    ): JsonObject {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            values.forEach { (name, value) -> addFormDataPart(name, value) }
            files.forEach { file ->
                addFormDataPart(
                    file.name,
                    file.fileName,
                    file.bytes.toRequestBody(file.mimeType.toMediaTypeOrNull())
                )
            }
        }.build()

        executeAcceptRedirect(
            baseRequest(action)
                .header("Accept", "application/json")
                .post(body)
                .build()
        )

        return JsonObject().apply {
            addProperty("success", true)
            addProperty("message", "Alteração salva no cardápio.")
        }
    }
    /**
     * Reads tables from a tables or data array, top-level or nested under data.
     */
    fun tables(): List<StoreTable> =
        elements(getJson("/painel/api/mobile/tables"), "tables", "data")
            .mapNotNull { it.asObjectOrNull()?.let(StoreTable::fromJson) }

    fun storeProfile(): StoreProfile =
        StoreProfile.fromJson(getJson("/painel/api/mobile/store-profile"))

    fun customerDetail(id: Int): CustomerDetail =
        CustomerDetail.fromJson(getJson("/painel/api/mobile/customers/$id"))

    /**
     * Reviews are read only from a reviews array, top-level or nested under data.
     */
    fun reviews(): List<StoreReview> =
        elements(getJson("/painel/api/mobile/reviews"), "reviews")
            .mapNotNull { it.asObjectOrNull()?.let(StoreReview::fromJson) }

    fun deliveryTrackingSnapshot(): DeliveryTrackingSnapshot =
        DeliveryTrackingSnapshot.fromJson(getJson("/painel/delivery/tracking/data"))
    /**
     * The phone is form-encoded, so + becomes %2B and spaces become +. The raw JSON is returned.
     */
    fun customerLookup(phone: String): JsonObject =
        getJson("/pos/customer-lookup?phone=" + URLEncoder.encode(phone, "UTF-8"))

    fun comandas(): List<StoreComanda> {
        // O endpoint devolve um array JSON; qualquer outra resposta vira lista vazia.
        val raw = execute(baseRequest("/pos/comandas").get().build())
        // Bodies that are not JSON also give an empty list, because parse errors are caught. HTTP
        // errors still throw from execute.
        return (runCatching {
            JsonParser.parseString(raw).takeIf(JsonElement::isJsonArray)?.asJsonArray
        }.getOrNull() ?: return emptyList())
            .mapNotNull { it.asObjectOrNull()?.let(StoreComanda::fromJson) }
    }

    /**
     * Returns the raw image body, SVG or PNG as the Accept header allows. It goes through client
     * directly, so the body is never parsed. Any non-2xx code, a redirect included, throws with
     * that code.
     */
    fun mesaQrBytes(mesaId: Int): ByteArray {
        val req = baseRequest("/painel/mesas-qr/$mesaId/qr")
            .header("Accept", "image/svg+xml,image/png,*/*")
            .get()
            .build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiException(resp.code, "QR indisponível")
            return resp.body?.bytes() ?: throw ApiException(0, "QR indisponível")
        }
    }

    /**
     * Filters the full order list to this table's non-final orders, then loads each one in detail,
     * which is one extra request per matching order. A failed detail load keeps the listed order.
     */
    fun openTableOrders(tableId: Int): List<MerchantOrder> =
        orders()
            .filter { it.tableId == tableId && !it.isFinal }
            .map { order -> runCatching { detailedOrder(order.id) }.getOrDefault(order) }

    /**
     * split_divisor is clamped to 1..30, e.g. 0 becomes 1 and 40 becomes 30. Split labels are cut
     * to 60 characters, and each payment name goes through normalizePayment. split_payments is
     * omitted when empty.
     */
    fun closeTable(
        tableId: Int,
        orderId: Int,
        paymentMethod: String,
        splitDivisor: Int,
        splitPayments: List<Triple<String, Double, String>>
    ): JsonObject = postJson(
        "/pos/fechar-mesa",
        JsonObject().apply {
            addProperty("mesa_id", tableId)
            addProperty("order_id", orderId)
            addProperty("payment_method", normalizePayment(paymentMethod))
            addProperty("split_divisor", splitDivisor.coerceIn(1, 30))
            if (splitPayments.isNotEmpty()) {
                add("split_payments", JsonArray().apply {
                    splitPayments.forEach { (label, amount, method) ->
                        add(JsonObject().apply {
                            addProperty("label", label.take(60))
                            addProperty("amount", amount)
                            addProperty("payment_method", normalizePayment(method))
                        })
                    }
                })
            }
        }
    )

    /**
     * Returns the PIX status JSON unparsed.
     */
    fun pixStatus(orderId: Int): JsonObject =
        getJson("/painel/api/mobile/orders/$orderId/pix-status")

    fun salesReport(
        period: String,
        channel: String? = null,
        paymentMethod: String? = null,
        dateFrom: String? = null,
        dateTo: String? = null
    ): SalesReport {
        // period is always sent. The other filters are added only when non-blank, each
        // URL-encoded.
        val params = buildList {
            add("period=" + url(period))
            if (!channel.isNullOrBlank()) add("channel=" + url(channel))
            if (!paymentMethod.isNullOrBlank()) add("payment_method=" + url(paymentMethod))
            if (!dateFrom.isNullOrBlank()) add("date_from=" + url(dateFrom))
            if (!dateTo.isNullOrBlank()) add("date_to=" + url(dateTo))
        }.joinToString("&")
        return SalesReport.fromJson(
            getJson("/painel/api/mobile/sales-report?$params")
        )
    }


    /**
     * A table order is sent with order type mesa and its table id. A missing customer leaves phone
     * and address fields blank, and the name defaults to Cliente da mesa or Cliente.
     */
    fun createQuickOrder(
        type: String,
        tableId: Int?,
        customer: JsonObject?,
        lines: List<CartLine>,
        paymentMethod: String,
        notes: String
    ): JsonObject {
        val body = JsonObject().apply {
            addProperty("order_type", if (type == "table") "mesa" else type)
            if (tableId != null) addProperty("mesa_id", tableId)
            addProperty("customer_name", customer?.string("name").orEmpty().ifBlank {
                if (type == "table") "Cliente da mesa" else "Cliente"
            })
            addProperty("customer_phone", customer?.string("phone").orEmpty())
            addProperty("address", customer?.string("address").orEmpty())
            addProperty("neighborhood", customer?.string("neighborhood").orEmpty())
            addProperty("city", customer?.string("city").orEmpty())
            // This mapping differs from normalizePayment: debit becomes "webtef", and anything
            // unknown becomes "cash".
            addProperty("payment_method", when (paymentMethod.lowercase()) {
                "credito", "crédito" -> "card_credit"
                "debito", "débito" -> "webtef"
                "pix", "pix maquininha" -> "pix_machine"
                "pix online" -> "pix_online"
                else -> "cash"
            })
            // Order notes are the general note followed by each line note as product: note,
            // separated by a pipe, then cut to 500 characters. Example: sem gelo plus a line note
            // bem passado on Burger gives sem gelo | Burger: bem passado. With a blank general
            // note, the first line note has no separator.
            addProperty("notes", buildString {
                append(notes.trim())
                lines.filter { it.notes.isNotBlank() }.forEach { line ->
                    if (isNotBlank()) append(" | ")
                    append("${line.product.name}: ${line.notes.trim()}")
                }
            }.take(500))
            addProperty("delivery_fee_mode", "auto")
            // Each line's own note is also sent as obs. Addons are sent by id and quantity.
            add("items", JsonArray().apply {
                lines.forEach { line ->
                    add(JsonObject().apply {
                        addProperty("product_id", line.product.id)
                        addProperty("quantity", line.quantity)
                        addProperty("obs", line.notes)
                        add("addons", JsonArray().apply {
                            line.addons.forEach { addon ->
                                add(JsonObject().apply {
                                    addProperty("addon_id", addon.addon.id)
                                    addProperty("quantity", addon.quantity)
                                })
                            }
                        })
                    })
                }
            })
        }
        return postJson("/pos/orders", body)
    }


    /**
     * Only 403 and 404 trigger the fallback, and other errors propagate. The fallback rebuilds a
     * minimal payload from order(): 48 characters per line, empty printer data, the session's
     * store name, and items without addons.
     */
    fun printPayload(orderId: Int, printType: String = "invoice"): JsonObject = try {
        postJson(
            "/impressao/order-payload",
            JsonObject().apply {
                addProperty("order_id", orderId)
                addProperty("print_type", printType)
            }
        )
    } catch (error: ApiException) {
        if (error.statusCode !in listOf(403, 404)) throw error
        val detail = order(orderId)
        JsonObject().apply {
            addProperty("char_per_line", 48)
            addProperty("print_type", printType)
            add("printerData", JsonObject())
            add("order", JsonObject().apply {
                // The leading # of displayId is removed. delivery_type is 1 for delivery, compared
                // in lower case, and 2 for every other type.
                addProperty("unique_order_id", detail.displayId.removePrefix("#"))
                addProperty("created_at_br", detail.createdAt)
                addProperty("delivery_type", if (detail.type.lowercase() == "delivery") 1 else 2)
                addProperty("address", detail.address)
                addProperty("order_comment", detail.notes)
                addProperty("total", detail.total)
                addProperty("payable", detail.payable)
                addProperty("wallet_amount", detail.walletAmount)
                addProperty("sub_total", detail.total)
                addProperty("payment_method", detail.paymentMethod)
                add("restaurant", JsonObject().apply { addProperty("name", session.storeName) })
                add("user", JsonObject().apply {
                    addProperty("name", detail.customerName)
                    addProperty("phone", detail.customerPhone)
                })
                add("orderitems", JsonArray().apply {
                    detail.items.forEach { item ->
                        add(JsonObject().apply {
                            addProperty("name", item.name)
                            addProperty("quantity", item.quantity)
                            addProperty("price", item.unitPrice)
                            addProperty("comentario", item.notes)
                            add("order_item_addons", JsonArray())
                        })
                    }
                })
            })
        }
    }


    /**
     * The key is URL-encoded into the path. The whole root is returned alongside the parsed items,
     * so callers can read its other fields.
     */
    fun feature(key: String): Pair<JsonObject, List<NativeFeatureItem>> {
        val root = getJson("/painel/api/mobile/features/${url(key)}")
        val items = elements(root, "items", "data")
            .mapNotNull { it.asObjectOrNull()?.let(NativeFeatureItem::fromJson) }
        return root to items
    }

    /**
     * fields defaults to an empty object and is always sent, next to item_id and action.
     */
    fun featureAction(
        key: String,
        itemId: String,
        action: String,
        fields: JsonObject = JsonObject()
    ): JsonObject = postJson(
        "/painel/api/mobile/features/${url(key)}/action",
        JsonObject().apply {
            addProperty("item_id", itemId)
            addProperty("action", action)
            add("fields", fields)
        }
    )

    /**
     * Registers the token for this device; the device model is cut to 120 characters.
     */
    fun saveFcmToken(token: String): JsonObject = postJson(
        "/painel/api/mobile/fcm-token",
        JsonObject().apply {
            addProperty("fcm_token", token)
            addProperty("platform", "android")
            addProperty("device_name", android.os.Build.MODEL.take(120))
        }
    )

    /**
     * history is forwarded as given, and current_url is fixed to the app's own path.
     */
    fun supportAi(message: String, history: JsonArray): JsonObject = postJson(
        "/painel/suporte-ia/chat",
        JsonObject().apply {
            addProperty("message", message)
            add("history", history)
            addProperty("current_url", "/app/lojista")
        }
    )

    /**
     * Compares lowercase exact names. Any unknown value becomes cash. Example: Cartão de Débito
     * becomes card_debit, and dinheiro becomes cash.
     */
    private fun normalizePayment(value: String): String = when (value.lowercase()) {
        "pix", "pix maquina", "pix maquininha", "pix máquina" -> "pix_machine"
        "pix online", "pix_online" -> "pix_online"
        "credito", "crédito", "cartao de credito", "cartão de crédito" -> "card_credit"
        "debito", "débito", "cartao de debito", "cartão de débito" -> "card_debit"
        "cancelar", "cancelado" -> "cancelled"
        else -> "cash"
    }

    private fun paymentLabel(value: String): String = when {
        value.contains("pix", true) -> "PIX"
        value.contains("credit", true) || value.contains("crédito", true) -> "Crédito"
        value.contains("debit", true) || value.contains("débito", true) || value.contains("webtef", true) -> "Débito"
        value.contains("ifood", true) -> "iFood"
        else -> "Dinheiro"
    }

    /**
     * Reads the server's printable performance report. Counts and average ticket come from Label:
     * value lines of order_comment, total sales from order.total, and per-method amounts from item
     * names containing pedidos). A missing line yields 0.
     */
    private fun officialPerformanceSummary(
        days: Int
    ): OfficialPerformanceSummary {
        val date = LocalDate.now()
        // A value of 1 asks for today with period=day and the ISO date. Any other value asks for
        // the current month as yyyy-MM, the first 7 characters of that date.
        val query = if (days == 1) {
            "period=day&date=${date}"
        } else {
            "period=month&month=${date.toString().take(7)}"
        }
        val root = getJson("/painel/desempenho/imprimir/payload?$query")
        val order = root.obj("order")
        val notes = order.string("order_comment").lines().filter { it.contains(':') }

        // Labels match at line start without regard to case. A value that is not an integer falls
        // back.
        fun noteInt(label: String, fallback: Int): Int =
            notes.firstOrNull { it.startsWith(label, true) }
                ?.substringAfter(':')?.trim()?.toIntOrNull() ?: fallback

        // Example: Ticket medio: R$ 1.234,56 drops R$, removes the thousands dot and turns the
        // comma into a point, giving 1234.56.
        fun noteMoney(label: String, fallback: Double): Double =
            notes.firstOrNull { it.startsWith(label, true) }
                ?.substringAfter(':')?.replace("R$", "")?.trim()
                ?.replace(".", "")?.replace(',', '.')?.toDoubleOrNull()
                ?: fallback

        val items = order.array("orderitems").mapNotNull { it.asObjectOrNull() }
        val payments = items.mapNotNull {
            // Example: an item named Dinheiro (3 pedidos) with price 150 yields Dinheiro mapped to
            // 150.0. Duplicate names keep the last one.
            if (it.string("name").contains("pedidos)")) {
                it.string("name").substringBefore(" (") to it.double("price")
            } else {
                null
            }
        }.toMap()

        val totalOrders = noteInt("Pedidos totais", 0)

        return OfficialPerformanceSummary(
            totalSales = order.double("total"),
            totalOrders = totalOrders,
            completedOrders = noteInt("Concluidos", 0),
            canceledOrders = noteInt("Cancelados", 0),
            averageTicket = noteMoney("Ticket medio", 0.0),
            payments = payments,
            notes = notes
        )
    }

    private fun parseDate(value: String): LocalDate? = runCatching {
        OffsetDateTime.parse(value).toLocalDate()
    }.getOrNull() ?: runCatching {
        LocalDate.parse(value.take(10))
    }.getOrNull()
    /**
     * Requires both the flag and at least one stored cookie for BASE_URL. Only login sets the
     * flag, while execute, ensureSuccess and logout clear it.
     */
    fun hasSession(): Boolean = session.loggedIn && cookieJar.loadForRequest(
        BASE_URL.toHttpUrl()
    ).isNotEmpty()

    /**
     * parseObject turns a body that is not a JSON object into IOException; an empty body gives an
     * empty object.
     */
    private fun getJson(path: String): JsonObject =
        parseObject(execute(baseRequest(path).get().build()))

    /**
     * The text/html Accept header replaces the JSON one set by baseRequest.
     */
    private fun getHtml(path: String): String =
        execute(baseRequest(path).header("Accept", "text/html").get().build())

    /**
     * Reads the editor HTML by field name, using the first element with each name. Inputs give
     * their value attribute, textareas their text, checkboxes their checked attribute, and selects
     * their selected option. A new product, with a null id, is always reported as active.
     */
    private fun parseProductEditor(
        html: String,
        productId: Int?
    ): ProductEditorData {
        val doc = Jsoup.parse(html, BASE_URL)
        fun byName(name: String): Element? =
            doc.getElementsByAttributeValue("name", name).firstOrNull()
        fun value(name: String): String = byName(name)?.let {
            if (it.tagName() == "textarea") it.text() else it.attr("value")
        }.orEmpty()
        fun checked(name: String): Boolean = byName(name)?.hasAttr("checked") == true
        // Falls back to the first option's value, then to 0, e.g. a select with no selected option
        // yields its first option.
        fun selectedInt(name: String): Int = byName(name)
            ?.selectFirst("option[selected]")
            ?.attr("value")
            ?.toIntOrNull()
            ?: byName(name)?.selectFirst("option")?.attr("value")?.toIntOrNull()
            ?: 0
        // Options whose value is not a number or not positive, such as a placeholder, are dropped.
        fun options(name: String): List<CatalogOption> = byName(name)
            ?.select("option")
            ?.mapNotNull { option ->
                option.attr("value").toIntOrNull()?.takeIf { it > 0 }?.let {
                    CatalogOption(it, option.text().trim())
                }
            }
            .orEmpty()

        // Reads one addon_groups[id][suffix] field: the selected option for a select, the value
        // attribute otherwise, and an empty string when the field is absent.
        fun groupValue(groupId: Int, suffix: String): String {
            val input = doc.getElementsByAttributeValue(
                "name",
                "addon_groups[$groupId][$suffix]"
            ).firstOrNull() ?: return ""
            return if (input.tagName() == "select") {
                input.selectFirst("option[selected]")?.attr("value").orEmpty()
            } else {
                input.attr("value")
            }
        }

        // Each group is found through its addon_groups[id][enabled] input, and the id is taken
        // from that name.
        val addonGroups = doc.select("input")
            .filter { it.attr("name").matches(Regex("""addon_groups\[\d+]\[enabled]""")) }
            .mapNotNull { input ->
                val id = Regex("""addon_groups\[(\d+)]""")
                    .find(input.attr("name"))
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toIntOrNull()
                    ?: return@mapNotNull null
                // Climbs at most eight ancestors from the checkbox to the first one that also
                // contains the group's min_select input, used as the group card. return@repeat
                // ends only the current iteration, so later iterations re-check the same card and
                // leave it unchanged.
                var card = input.parent()
                repeat(8) {
                    if (card?.getElementsByAttributeValue("name", "addon_groups[$id][min_select]")
                            .orEmpty().isNotEmpty()) return@repeat
                    card = card?.parent()
                }
                // Group name is the first non-blank .font-semibold text in the card, else Grupo
                // id. Help is the first grey text mentioning Min or item.
                val name = card?.select(".font-semibold")
                    ?.firstOrNull { it.text().isNotBlank() }?.text()?.trim().orEmpty()
                    .ifBlank { "Grupo $id" }
                val help = card?.select(".text-slate-400, .text-slate-500")
                    ?.firstOrNull { it.text().contains("Min", true) || it.text().contains("item", true) }
                    ?.text()
                    .orEmpty()
                ProductAddonSetting(
                    id = id,
                    name = name,
                    description = help,
                    enabled = input.hasAttr("checked"),
                    required = groupValue(id, "required"),
                    min = groupValue(id, "min_select"),
                    max = groupValue(id, "max_select"),
                    allowQuantity = groupValue(id, "allow_quantity"),
                    sortOrder = groupValue(id, "sort_order").ifBlank { "0" }
                )
            }
            .distinctBy { it.id }

        // Only checked day boxes count, and only those with integer values.
        val availableDays = doc.getElementsByAttributeValue("name", "available_days[]")
            .filter { it.hasAttr("checked") }
            .mapNotNull { it.attr("value").toIntOrNull() }
            .toSet()

        return ProductEditorData(
            id = productId,
            name = value("name"),
            description = value("short_desc"),
            imageUrl = doc.selectFirst("#imagePreview")?.absUrl("src").orEmpty(),
            categoryId = selectedInt("category_id"),
            categories = options("category_id"),
            price = value("price").ifBlank { "0.00" },
            promoPrice = value("promo_price"),
            compareAtPrice = value("compare_at_price"),
            sortOrder = value("sort_order").ifBlank { "0" },
            active = checked("is_active") || productId == null,
            featured = checked("is_featured"),
            featuredSortOrder = value("featured_sort_order").ifBlank { "0" },
            stockControl = checked("has_stock_control"),
            stockQuantity = value("stock_qty"),
            stockLowThreshold = value("stock_low_threshold"),
            allowOutOfStock = checked("allow_out_of_stock"),
            scheduled = checked("is_scheduled"),
            availableFrom = value("available_from"),
            availableUntil = value("available_until"),
            availableDays = availableDays,
            pizzaSizeGroupId = selectedInt("pizza_size_group_id"),
            pizzaSizeGroups = options("pizza_size_group_id"),
            addonGroups = addonGroups
        )
    }

    /**
     * Form-encoded POST through execute; the response must be a JSON object.
     */
    private fun postForm(path: String, values: Map<String, String>): JsonObject {
        val body = FormBody.Builder().apply {
            values.forEach { (key, value) -> add(key, value) }
        }.build()
        return parseObject(execute(baseRequest(path).post(body).build()))
    }

    private fun postJson(path: String, payload: JsonObject): JsonObject =
        parseObject(
            execute(
                baseRequest(path)
                    .post(gson.toJson(payload).toRequestBody(jsonMedia))
                    .build()
            )
        )

    /**
     * Like execute, but a 3xx counts as success unless its Location mentions login, and the 419
     * retry applies to every method. The raw body is returned even for redirects. The retry
     * happens at most once, since the recursive call passes retryCsrf=false.
     */
    private fun executeAcceptRedirect(request: Request, retryCsrf: Boolean = true): String {
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (response.code == 419 && retryCsrf) {
                refreshCsrf()
                val retry = request.newBuilder()
                session.csrfToken.takeIf { it.isNotBlank() }?.let {
                    retry.header("X-CSRF-TOKEN", it)
                }
                cookieJar.value("XSRF-TOKEN")?.let {
                    retry.header("X-XSRF-TOKEN", java.net.URLDecoder.decode(it, "UTF-8"))
                }
                return executeAcceptRedirect(retry.build(), retryCsrf = false)
            }
            if (response.code in 300..399) {
                val location = response.header("Location").orEmpty()
                if (location.contains("login")) {
                    throw ApiException(401, "Sua sessão expirou. Entre novamente.")
                }
                return raw
            }
            ensureSuccess(response, raw)
            return raw
        }
    }

    /**
     * Paths starting with http are used as full URLs, and others are appended to BASE_URL. Both
     * CSRF headers are added when available: the session token and the URL-decoded XSRF-TOKEN
     * cookie.
     */
    private fun baseRequest(path: String): Request.Builder {
        val url = when {
            path.startsWith("http") -> path
            else -> BASE_URL + path
        }
        val builder = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
        session.csrfToken.takeIf { it.isNotBlank() }?.let {
            builder.header("X-CSRF-TOKEN", it)
        }
        cookieJar.value("XSRF-TOKEN")?.let {
            builder.header("X-XSRF-TOKEN", java.net.URLDecoder.decode(it, "UTF-8"))
        }
        return builder
    }

    /**
     * A 3xx without allowRedirect marks the session logged out and throws 401. Only non-GET
     * requests are retried on 419, once, with fresh token headers.
     */
    private fun execute(request: Request, allowRedirect: Boolean = false, retryCsrf: Boolean = true): String {
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (response.code == 419 && retryCsrf && request.method != "GET") {
                refreshCsrf()
                // newBuilder copies the request, and header() replaces the old token headers with
                // the fresh ones.
                val retry = request.newBuilder()
                session.csrfToken.takeIf { it.isNotBlank() }?.let {
                    retry.header("X-CSRF-TOKEN", it)
                }
                cookieJar.value("XSRF-TOKEN")?.let {
                    retry.header("X-XSRF-TOKEN", java.net.URLDecoder.decode(it, "UTF-8"))
                }
                return execute(retry.build(), allowRedirect = allowRedirect, retryCsrf = false)
            }
            if (!allowRedirect && response.code in 300..399) {
                session.loggedIn = false
                throw ApiException(401, "Sua sessão expirou. Entre novamente.")
            }
            ensureSuccess(response, raw)
            return raw
        }
    }

    /**
     * Loads an HTML page, following up to four redirects by hand, and stores the token it finds. A
     * redirect to login throws 401, and a blank Location throws. Running out of hops throws with
     * status 0. A page without a token keeps the old one.
     */
    private fun refreshCsrf(path: String = "/painel/gestor") {
        var target = path
        repeat(4) {
            if (!target.startsWith("http")) target = BASE_URL + target
            client.newCall(
                Request.Builder()
                    .url(target)
                    .header("Accept", "text/html")
                    .get()
                    .build()
            ).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                if (response.code in 300..399) {
                    target = response.header("Location").orEmpty()
                    if (target.contains("login")) {
                        throw ApiException(401, "Sua sessão expirou. Entre novamente.")
                    }
                    if (target.isBlank()) throw ApiException(response.code, "Não foi possível renovar o acesso seguro.")
                    // Relative Location values are made absolute, e.g. painel/x becomes BASE_URL
                    // followed by /painel/x.
                    if (!target.startsWith("http")) {
                        if (!target.startsWith("/")) target = "/$target"
                        target = BASE_URL + target
                    }
                    // return@repeat moves on to the next hop, while the return after storing the
                    // token leaves the method.
                    return@repeat
                }
                ensureSuccess(response, raw)
                extractCsrf(raw)?.takeIf { it.isNotBlank() }?.let { session.csrfToken = it }
                return
            }
        }
        throw ApiException(0, "Não foi possível renovar o acesso seguro.")
    }

    /**
     * Any 2xx passes. 401 and 419 clear the login flag. Other codes carry the server's message
     * when the body has one, else the friendly text for that code.
     */
    private fun ensureSuccess(response: Response, raw: String) {
        if (response.isSuccessful) return
        if (response.code == 401 || response.code == 419) {
            session.loggedIn = false
            throw ApiException(response.code, "Sua sessão expirou. Entre novamente.")
        }
        val friendly = when (response.code) {
            403 -> "Sua conta não possui acesso a esta opção."
            404 -> "Esta opção ainda não está disponível para sua loja."
            422 -> "Confira os dados informados."
            429 -> "Muitas tentativas. Aguarde um pouco."
            in 500..599 -> "O servidor está temporariamente indisponível."
            else -> "Não foi possível concluir a ação."
        }
        throw ApiException(response.code, errorMessage(raw, friendly))
    }

    /**
     * Uses message, then error, then the fallback. A body that is not JSON also gives the
     * fallback.
     */
    private fun errorMessage(raw: String, fallback: String): String = runCatching {
        val json = parseObject(raw)
        json.string("message").ifBlank { json.string("error") }.ifBlank { fallback }
    }.getOrDefault(fallback)

    private fun parseObject(raw: String): JsonObject = try {
        gson.fromJson(raw, JsonObject::class.java) ?: JsonObject()
    } catch (error: Exception) {
        throw IOException("Resposta inválida do servidor.", error)
    }

    /**
     * Searches the top-level keys in the given order, then the same keys inside a data object, and
     * the first array wins. Example: with keys orders and data, the body {data:{orders:[..]}}
     * skips data, which is an object, and returns data.orders.
     */
    private fun elements(root: JsonObject, vararg keys: String): List<JsonElement> {
        keys.forEach { key -> root[key]?.takeIf { it.isJsonArray }?.asJsonArray?.let { return it.toList() } }
        root["data"]?.takeIf { it.isJsonObject }?.asJsonObject?.let { nested ->
            keys.forEach { key ->
                nested[key]?.takeIf { it.isJsonArray }?.asJsonArray?.let { return it.toList() }
            }
        }
        return emptyList()
    }

    /**
     * Tries the csrf-token meta tag first, then a _token input with name before value, then one
     * with value before name.
     */
    private fun extractCsrf(html: String): String? {
        val patterns = listOf(
            Regex("""<meta\s+name=["']csrf-token["']\s+content=["']([^"']+)["']""", RegexOption.IGNORE_CASE),
            Regex("""<input[^>]+name=["']_token["'][^>]+value=["']([^"']+)["']""", RegexOption.IGNORE_CASE),
            Regex("""<input[^>]+value=["']([^"']+)["'][^>]+name=["']_token["']""", RegexOption.IGNORE_CASE)
        )
        patterns.forEach { regex -> regex.find(html)?.groupValues?.getOrNull(1)?.let { return it } }
        return null
    }

    private fun url(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * Converts Brazilian decimals. A single dot and no comma is kept, e.g. 12.50. Otherwise dots
     * are thousands separators and the comma is the decimal point, e.g. 1.234,50 becomes 1234.50
     * and 10,5 becomes 10.5.
     */
    private fun String.decimalValue(): String {
        val normalized = trim().replace(".", "").replace(',', '.')
        if (count { it == ',' } == 0 && count { it == '.' } == 1) return trim()
        return normalized
    }

    private fun MultipartBody.Builder.addField(
        name: String,
        value: String
    ): MultipartBody.Builder = addFormDataPart(name, value)

    /**
     * Escapes backslashes and double quotes before the value goes into a CSS attribute selector.
     */
    private fun String.cssEscape(): String = replace("\\", "\\\\").replace("\"", "\\\"")

    private fun String.humanize(): String = substringBefore('[')
        .replace('_', ' ')
        .replaceFirstChar { it.uppercase() }

    companion object {
        /** The panel's address; the JVM property melrevio.merchant.url points it elsewhere. */
        val BASE_URL: String = System.getProperty("melrevio.merchant.url") ?: "https://painel-loja.example"

        @Volatile
        private var instance: MerchantApi? = null

        /**
         * Double-checked locking on the volatile field. The application context is kept, so no
         * Activity is held by the singleton.
         */
        fun get(context: Context): MerchantApi = instance ?: synchronized(this) {
            instance ?: MerchantApi(context.applicationContext).also { instance = it }
        }
    }
}
