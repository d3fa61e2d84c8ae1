// Stand-in for the store's web panel back end, which cannot be had here: the catalogue JSON and the
// availability switch, the product editor pages and their multipart saves (with the uploaded photo
// served back under /storage at an absolute URL), and the catalogue module pages (categories,
// add-on groups and their options, combos, pizza sizes and flavours) with their create/edit forms
// and submits (merchant_api.md §3.9, §3.11, §3.13-3.17, §5.3-5.5).
package com.melrevio.store.stubs

/** A pizza size ("tamanho"): the module's items and the product editor's pizza select. */
data class PizzaSize(var id: Int, var name: String, var slices: Int, var maxFlavors: Int, var sortOrder: Int = 0, var active: Boolean = true)

data class PizzaFlavor(var id: Int, var name: String, var ingredients: String, var sortOrder: Int = 0, var active: Boolean = true)

/** The pizza module's state (sizes and flavours), seeded once per store. */
class PizzaState(val sizes: MutableList<PizzaSize>, val flavors: MutableList<PizzaFlavor>)

/**
 * This area's state, seeded on first use in each (fresh) store: the pizza sizes and flavours, the
 * pizzas' size, and a combo (same id space as products).
 */
fun StubStore.pizza(): PizzaState = state("catalog.pizza") {
    val sizes = mutableListOf(PizzaSize(nextId(), "Média", 6, 2, 1), PizzaSize(nextId(), "Grande", 8, 3, 2))
    products.filter { it.categoryId == 2 }.forEach { it.pizzaSizeGroupId = sizes.last().id }
    products += Product(nextId(), "Combo X-Burger + Refri", 29.9, 1, "X-Burger e refrigerante lata",
        imageUrl = "$baseUrl/storage/products/combo.png", type = "combo", comboItems = linkedMapOf(1 to 1, 5 to 1))
    PizzaState(sizes, mutableListOf(
        PizzaFlavor(nextId(), "Calabresa", "Calabresa, cebola e azeitonas", 1),
        PizzaFlavor(nextId(), "Margherita", "Muçarela, tomate e manjericão", 2),
        PizzaFlavor(nextId(), "Quatro queijos", "Muçarela, provolone, parmesão e gorgonzola", 3),
    ))
}

/** A route of this area (or the quick sale's): the area's seed is in place before the handler runs. */
fun StubServer.catalogRoute(method: String, pattern: String, handler: (Req) -> Resp) =
    route(method, pattern) { req -> store.pizza(); handler(req) }

/** The product as the catalogue JSON sends it; `price` is the selling price (promo when set). */
fun StubStore.productJson(p: Product): LinkedHashMap<String, Any?> = linkedMapOf(
    "id" to p.id, "type" to p.type, "name" to p.name, "description" to p.description,
    "price" to p.effectivePrice, "original_price" to p.price, "image_url" to p.imageUrl,
    "category_id" to (p.categoryId ?: 0), "category_name" to category(p.categoryId)?.name.orEmpty(),
    "is_active" to p.active,
)

/**
 * A typed decimal as the panel reads it: "12,50", "12.50" and "1.234,56" (comma = decimal mark
 * when present); blank gives null, anything else a 422.
 */
fun money(text: String?, field: String): Double? {
    val t = text?.trim().orEmpty()
    if (t.isEmpty()) return null
    val normal = if (',' in t) t.replace(".", "").replace(',', '.') else t
    return normal.toDoubleOrNull()?.let { cents(it) } ?: fail(422, "O campo $field deve ser um valor.")
}

private fun intField(text: String?, field: String): Int? {
    val t = text?.trim().orEmpty()
    if (t.isEmpty()) return null
    return t.toIntOrNull() ?: fail(422, "O campo $field deve ser um número inteiro.")
}

private fun Req.required(name: String, label: String): String =
    form(name)?.trim()?.takeIf { it.isNotEmpty() } ?: fail(422, "O campo $label é obrigatório.")

private fun Req.checked(name: String): Boolean = form(name)?.let { truthy(it.ifBlank { "1" }) } == true

private fun brl(value: Double): String = "R$ %.2f".format(value).replace('.', ',')

/** Catalogue JSON, toggle, product editor, module pages and forms. */
fun StubServer.registerCatalogRoutes() {
    catalogRoute("GET", "/painel/api/mobile/catalog") { _ ->
        json(linkedMapOf(
            "categories" to store.categories.sortedBy { it.sortOrder }.map { linkedMapOf("id" to it.id, "name" to it.name) },
            "products" to store.products.sortedWith(compareBy({ it.sortOrder }, { it.id })).map { store.productJson(it) },
        ))
    }

    // The app sends the wanted state, not a flip.
    catalogRoute("POST", "/painel/api/mobile/products/(\\d+)/toggle") { req ->
        val p = store.product(req.groupInt()) ?: fail(404, "Produto não encontrado.")
        p.active = req.json?.get("active")?.let { truthy(it) } ?: fail(422, "Informe active.")
        json(mapOf("success" to true, "product" to store.productJson(p)))
    }

    catalogRoute("GET", "/merchant/catalog/products/create") { req -> productEditorPage(req, null) }
    catalogRoute("GET", "/merchant/catalog/products/(\\d+)/edit") { req ->
        productEditorPage(req, store.product(req.groupInt()) ?: fail(404, "Produto não encontrado."))
    }
    catalogRoute("POST", "/merchant/catalog/products") { req ->
        val p = Product(store.nextId(), "", 0.0, null)
        saveProduct(req, p)
        store.products += p
        redirect("/merchant/catalog/products/${p.id}/edit")
    }
    catalogRoute("POST", "/merchant/catalog/products/(\\d+)") { req ->
        val p = store.product(req.groupInt()) ?: fail(404, "Produto não encontrado.")
        when (req.method) {
            "DELETE" -> store.products.remove(p)
            "PATCH", "PUT" -> saveProduct(req, p)
            else -> fail(405, "Method not allowed")
        }
        redirect("/merchant/catalog/products")
    }

    registerCategoryPages()
    registerAddonPages()
    registerComboPages()
    registerPizzaPages()
}

// ---- product editor ------------------------------------------------------------------------------

/** The product form of §5.3: every field the editor reads, all add-on groups as cards. */
private fun StubServer.productEditorPage(req: Req, p: Product?): Resp {
    val s = store
    fun sel(name: String, placeholder: String, options: List<Pair<Int, String>>, chosen: Int?) =
        """<select name="$name"><option value="">${esc(placeholder)}</option>""" +
            options.joinToString("") { (id, label) -> """<option value="$id"${if (id == chosen) " selected" else ""}>${esc(label)}</option>""" } +
            "</select>"
    fun box(name: String, on: Boolean, value: String = "1") = """<input type="checkbox" name="$name" value="$value"${if (on) " checked" else ""}>"""
    fun input(name: String, value: Any?, type: String = "text") = """<input type="$type" name="$name" value="${esc(value?.toString())}">"""
    fun dec(v: Double?) = v?.let { "%.2f".format(java.util.Locale.US, it) }.orEmpty()
    fun tri(name: String, value: String) = """<select name="$name">""" +
        listOf("" to "Padrão", "1" to "Sim", "0" to "Não").joinToString("") { (v, l) -> """<option value="$v"${if (v == value) " selected" else ""}>$l</option>""" } +
        "</select>"
    val cards = s.addonGroups.sortedBy { it.sortOrder }.joinToString("\n") { g ->
        val link = p?.addonLinks?.firstOrNull { it.groupId == g.id }
        val limits = "Min ${g.min} · Max ${if (g.max > 0) g.max else "∞"} itens"
        """<div class="addon-card"><span class="font-semibold">${esc(g.name)}</span><span class="text-slate-500">$limits</span>
${box("addon_groups[${g.id}][enabled]", link != null)}
${tri("addon_groups[${g.id}][required]", link?.required.orEmpty())}
${input("addon_groups[${g.id}][min_select]", link?.min, "number")}${input("addon_groups[${g.id}][max_select]", link?.max, "number")}
${tri("addon_groups[${g.id}][allow_quantity]", link?.allowQuantity.orEmpty())}
${input("addon_groups[${g.id}][sort_order]", link?.sortOrder ?: 0, "number")}</div>"""
    }
    val days = (0..6).joinToString("") { box("available_days[]", p?.availableDays?.contains(it) == true, it.toString()) }
    val action = if (p == null) "/merchant/catalog/products" else "/merchant/catalog/products/${p.id}"
    val body = """<h1>${if (p == null) "Novo produto" else "Editar produto"}</h1>
<form method="POST" action="$action" enctype="multipart/form-data">
${if (p != null) """<input type="hidden" name="_method" value="PATCH">""" else ""}
<img id="imagePreview" src="${esc(p?.imageUrl)}"><input type="file" name="image">
${input("name", p?.name)}<textarea name="short_desc">${esc(p?.description)}</textarea>
${sel("category_id", "Sem categoria", s.categories.sortedBy { it.sortOrder }.map { it.id to it.name }, p?.categoryId)}
${input("price", dec(p?.price))}${input("promo_price", dec(p?.promoPrice))}${input("compare_at_price", dec(p?.compareAtPrice))}
${input("sort_order", p?.sortOrder ?: 0, "number")}
${box("is_active", p?.active ?: true)}${box("is_featured", p?.featured == true)}${input("featured_sort_order", p?.featuredSortOrder ?: 0, "number")}
${box("has_stock_control", p?.stockControl == true)}${input("stock_qty", p?.stockQty, "number")}${input("stock_low_threshold", p?.stockLow, "number")}
${box("allow_out_of_stock", p?.allowOutOfStock == true)}
${box("is_scheduled", p?.scheduled == true)}$days
${input("available_from", p?.availableFrom, "time")}${input("available_until", p?.availableUntil, "time")}
${sel("pizza_size_group_id", "Não é pizza", s.pizza().sizes.sortedBy { it.sortOrder }.map { it.id to it.name }, p?.pizzaSizeGroupId)}
$cards
<button type="submit">Salvar</button></form>"""
    return htmlPage(req, "Produto", body)
}

/**
 * Applies the product form as a browser sends it (§3.14): a missing checkbox is false, a missing
 * optional field is cleared, the add-on links are replaced by the enabled groups, and a sent photo
 * is stored under /storage and linked by an absolute URL. Validation fails with 422 before any
 * change.
 */
private fun StubServer.saveProduct(req: Req, p: Product) {
    val s = store
    val name = req.required("name", "nome")
    val price = money(req.form("price"), "preço") ?: fail(422, "O campo preço é obrigatório.")
    if (price < 0) fail(422, "O preço não pode ser negativo.")
    val promo = money(req.form("promo_price"), "preço promocional")
    val compare = money(req.form("compare_at_price"), "preço \"de\"")
    if (promo != null && promo >= price) fail(422, "O preço promocional deve ser menor que o preço base.")
    if (compare != null && compare <= (promo ?: price)) fail(422, "O preço \"de\" deve ser maior que o preço atual.")
    val categoryId = intField(req.form("category_id"), "categoria")?.also { if (s.category(it) == null) fail(422, "Categoria inválida.") }
    val pizzaId = intField(req.form("pizza_size_group_id"), "tamanho")?.also { id -> if (s.pizza().sizes.none { it.id == id }) fail(422, "Tamanho inválido.") }
    val groupIds = req.formFields.mapNotNull { (k, _) -> Regex("""addon_groups\[(\d+)]\[enabled]""").matchEntire(k)?.groupValues?.get(1)?.toInt() }.distinct()
    val links = groupIds.map { id ->
        if (s.addonGroup(id) == null) fail(422, "Grupo de adicionais inválido.")
        fun v(k: String) = req.form("addon_groups[$id][$k]")?.trim().orEmpty()
        val min = intField(v("min_select"), "mínimo"); val max = intField(v("max_select"), "máximo")
        if (min != null && max != null && max > 0 && min > max) fail(422, "O mínimo não pode superar o máximo.")
        AddonLink(id, v("required"), v("min_select"), v("max_select"), v("allow_quantity"), intField(v("sort_order"), "ordem") ?: 0)
    }
    val image = req.file("image")?.takeIf { it.bytes.isNotEmpty() }
    if (image != null && image.bytes.size > 4 * 1024 * 1024) fail(422, "A imagem deve ter no máximo 4 MB.")

    p.name = name; p.description = req.form("short_desc")?.trim().orEmpty()
    p.price = price; p.promoPrice = promo; p.compareAtPrice = compare; p.categoryId = categoryId
    p.sortOrder = intField(req.form("sort_order"), "ordem") ?: 0
    p.active = req.checked("is_active"); p.featured = req.checked("is_featured")
    p.featuredSortOrder = intField(req.form("featured_sort_order"), "ordem do destaque") ?: 0
    p.stockControl = req.checked("has_stock_control")
    p.stockQty = if (p.stockControl) intField(req.form("stock_qty"), "estoque") else null
    p.stockLow = if (p.stockControl) intField(req.form("stock_low_threshold"), "estoque mínimo") else null
    p.allowOutOfStock = p.stockControl && req.checked("allow_out_of_stock")
    p.scheduled = req.checked("is_scheduled")
    p.availableDays.clear()
    if (p.scheduled) {
        req.formAll("available_days[]").mapNotNull { it.toIntOrNull()?.takeIf { d -> d in 0..6 } }.forEach { p.availableDays += it }
        p.availableFrom = req.form("available_from")?.trim().orEmpty(); p.availableUntil = req.form("available_until")?.trim().orEmpty()
    }
    p.pizzaSizeGroupId = pizzaId
    p.addonLinks.clear(); p.addonLinks += links
    if (image != null) {
        val ext = when {
            image.contentType.contains("png") -> "png"
            image.contentType.contains("webp") -> "webp"
            else -> "jpg"
        }
        val path = "/storage/products/${p.id}-${StubStore.randomToken(6)}.$ext"
        s.files[path] = StoredFile(image.contentType, image.bytes)
        p.imageUrl = s.baseUrl + path
    }
}

// ---- module pages (§5.4, §5.5) ---------------------------------------------------------------------

private fun text(id: String, name: String, label: String, value: Any?, type: String = "text", required: Boolean = false) =
    """<label for="$id">${esc(label)}</label><input id="$id" type="$type" name="$name" value="${esc(value?.toString())}"${if (required) " required" else ""}>"""

private fun check(name: String, label: String, on: Boolean, value: String = "1") =
    """<label><input type="checkbox" name="$name" value="$value"${if (on) " checked" else ""}> ${esc(label)}</label>"""

/** A form block: its own heading, a PATCH marker when [update], the fields and a submit button. */
private fun form(action: String, title: String, update: Boolean, fields: String, submit: String = "Salvar") =
    """<div class="card"><form method="POST" action="$action" enctype="multipart/form-data"><h3>${esc(title)}</h3>""" +
        (if (update) """<input type="hidden" name="_method" value="PATCH">""" else "") + fields +
        """<button type="submit">${esc(submit)}</button></form></div>"""

private fun row(title: String, subtitle: String, links: String) =
    "<tr><td>${esc(title)}</td><td>${esc(subtitle)}</td><td>$links</td></tr>"

private fun StubServer.registerCategoryPages() {
    val base = "/merchant/catalog/categories"
    catalogRoute("GET", base) { req ->
        htmlPage(req, "Categorias", "<h1>Categorias</h1><table>" + store.categories.sortedBy { it.sortOrder }.joinToString("") { c ->
            val n = store.products.count { it.categoryId == c.id }
            row(c.name, "$n produto${if (n == 1) "" else "s"} · ${if (c.active) "ativa" else "inativa"}", """<a href="$base/${c.id}/edit">Editar</a>""")
        } + "</table>")
    }
    fun page(req: Req, c: Category?) = htmlPage(req, "Categoria", "<h1>${if (c == null) "Nova categoria" else "Editar categoria"}</h1>" +
        form(if (c == null) base else "$base/${c.id}", if (c == null) "Nova categoria" else c.name, c != null,
            text("name", "name", "Nome", c?.name, required = true) + text("sort_order", "sort_order", "Ordem", c?.sortOrder ?: 0, "number") +
                check("is_active", "Ativa", c?.active ?: true)))
    catalogRoute("GET", "$base/create") { req -> page(req, null) }
    catalogRoute("GET", "$base/(\\d+)/edit") { req -> page(req, store.category(req.groupInt()) ?: fail(404, "Categoria não encontrada.")) }
    fun apply(req: Req, c: Category) {
        c.name = req.required("name", "nome"); c.sortOrder = intField(req.form("sort_order"), "ordem") ?: 0; c.active = req.checked("is_active")
    }
    catalogRoute("POST", base) { req ->
        val c = Category(store.nextId(), "")
        apply(req, c); store.categories += c
        redirect(base)
    }
    catalogRoute("POST", "$base/(\\d+)") { req ->
        val c = store.category(req.groupInt()) ?: fail(404, "Categoria não encontrada.")
        if (req.method == "DELETE") {
            if (store.products.any { it.categoryId == c.id }) fail(422, "Esta categoria tem produtos.")
            store.categories.remove(c)
        } else apply(req, c)
        redirect(base)
    }
}

private fun StubServer.registerAddonPages() {
    val base = "/merchant/catalog/modifier-groups"
    catalogRoute("GET", base) { req ->
        htmlPage(req, "Adicionais", "<h1>Grupos de adicionais</h1><table>" + store.addonGroups.sortedBy { it.sortOrder }.joinToString("") { g ->
            row(g.name, "${g.addons.size} opções · Min ${g.min} · Max ${if (g.max > 0) g.max else "∞"}${if (g.required) " · obrigatório" else ""}",
                """<a href="$base/${g.id}/edit">Editar</a> <a href="$base/${g.id}/items">Opções</a>""")
        } + "</table>")
    }
    fun page(req: Req, g: AddonGroup?) = htmlPage(req, "Grupo", "<h1>${if (g == null) "Novo grupo" else "Editar grupo"}</h1>" +
        form(if (g == null) base else "$base/${g.id}", if (g == null) "Novo grupo" else g.name, g != null,
            text("name", "name", "Nome", g?.name, required = true) + check("required", "Obrigatório", g?.required == true) +
                text("min_select", "min_select", "Mínimo", g?.min ?: 0, "number") + text("max_select", "max_select", "Máximo (0 = sem limite)", g?.max ?: 0, "number") +
                check("allow_quantity", "Permitir repetir a mesma opção", g?.allowQuantity ?: true) +
                text("sort_order", "sort_order", "Ordem", g?.sortOrder ?: 0, "number") + check("is_active", "Ativo", g?.active ?: true)))
    catalogRoute("GET", "$base/create") { req -> page(req, null) }
    catalogRoute("GET", "$base/(\\d+)/edit") { req -> page(req, store.addonGroup(req.groupInt()) ?: fail(404, "Grupo não encontrado.")) }
    fun apply(req: Req, g: AddonGroup) {
        val min = intField(req.form("min_select"), "mínimo") ?: 0
        val max = intField(req.form("max_select"), "máximo") ?: 0
        if (min < 0 || max < 0 || (max > 0 && min > max)) fail(422, "O mínimo não pode superar o máximo.")
        g.name = req.required("name", "nome"); g.required = req.checked("required"); g.min = min; g.max = max
        g.allowQuantity = req.checked("allow_quantity"); g.sortOrder = intField(req.form("sort_order"), "ordem") ?: 0; g.active = req.checked("is_active")
    }
    catalogRoute("POST", base) { req ->
        val g = AddonGroup(store.nextId(), "")
        apply(req, g); store.addonGroups += g
        redirect(base)
    }
    catalogRoute("POST", "$base/(\\d+)") { req ->
        val g = store.addonGroup(req.groupInt()) ?: fail(404, "Grupo não encontrado.")
        if (req.method == "DELETE") {
            store.addonGroups.remove(g); store.products.forEach { p -> p.addonLinks.removeAll { it.groupId == g.id } }
        } else apply(req, g)
        redirect(base)
    }
    // The options of a group: an add form, then one form per option.
    catalogRoute("GET", "$base/(\\d+)/items") { req ->
        val g = store.addonGroup(req.groupInt()) ?: fail(404, "Grupo não encontrado.")
        fun fields(prefix: String, a: Addon?) = text("$prefix-name", "name", "Nome", a?.name, required = true) +
            text("$prefix-price", "price", "Preço (R$)", a?.let { "%.2f".format(java.util.Locale.US, it.price) }, "number") +
            check("is_active", "Ativa", a?.active ?: true)
        htmlPage(req, "Opções", "<h1>Opções — ${esc(g.name)}</h1>" +
            form("$base/${g.id}/items", "Nova opção", false, fields("new", null), "Adicionar") +
            g.addons.sortedBy { it.sortOrder }.joinToString("") { a -> form("$base/${g.id}/items/${a.id}", a.name, true, fields("a${a.id}", a)) })
    }
    fun applyItem(req: Req, a: Addon) {
        a.name = req.required("name", "nome"); a.price = money(req.form("price"), "preço") ?: 0.0; a.active = req.checked("is_active")
        if (a.price < 0) fail(422, "O preço não pode ser negativo.")
    }
    catalogRoute("POST", "$base/(\\d+)/items") { req ->
        val g = store.addonGroup(req.groupInt()) ?: fail(404, "Grupo não encontrado.")
        val a = Addon(store.nextId(), "", 0.0, sortOrder = g.addons.size + 1)
        applyItem(req, a); g.addons += a
        redirect("$base/${g.id}/items")
    }
    catalogRoute("POST", "$base/(\\d+)/items/(\\d+)") { req ->
        val g = store.addonGroup(req.groupInt(0)) ?: fail(404, "Grupo não encontrado.")
        val a = g.addons.firstOrNull { it.id == req.groupInt(1) } ?: fail(404, "Opção não encontrada.")
        if (req.method == "DELETE") g.addons.remove(a) else applyItem(req, a)
        redirect("$base/${g.id}/items")
    }
}

private fun StubServer.registerComboPages() {
    val base = "/merchant/catalog/combos"
    fun combos() = store.products.filter { it.type == "combo" }
    catalogRoute("GET", base) { req ->
        htmlPage(req, "Combos", "<h1>Combos</h1><table>" + combos().joinToString("") { c ->
            val parts = c.comboItems.entries.joinToString(" + ") { (id, q) -> "${if (q > 1) "${q}x " else ""}${store.product(id)?.name ?: "?"}" }
            row(c.name, "${brl(c.price)} · $parts", """<a href="$base/${c.id}/edit">Editar</a>""")
        } + "</table>")
    }
    fun page(req: Req, c: Product?) = htmlPage(req, "Combo", "<h1>${if (c == null) "Novo combo" else "Editar combo"}</h1>" +
        form(if (c == null) base else "$base/${c.id}", if (c == null) "Novo combo" else c.name, c != null,
            text("name", "name", "Nome", c?.name, required = true) +
                text("price", "price", "Preço (R$)", c?.let { "%.2f".format(java.util.Locale.US, it.price) }, "number", required = true) +
                """<label for="short_desc">Descrição</label><textarea id="short_desc" name="short_desc">${esc(c?.description)}</textarea>""" +
                check("is_active", "Ativo", c?.active ?: true) +
                store.products.filter { it.type == "product" }.joinToString("") { p ->
                    check("product_ids[]", p.name, c?.comboItems?.containsKey(p.id) == true, p.id.toString())
                }))
    catalogRoute("GET", "$base/create") { req -> page(req, null) }
    catalogRoute("GET", "$base/(\\d+)/edit") { req -> page(req, store.product(req.groupInt())?.takeIf { it.type == "combo" } ?: fail(404, "Combo não encontrado.")) }
    fun apply(req: Req, c: Product) {
        val ids = req.formAll("product_ids[]").mapNotNull { it.toIntOrNull() }.distinct()
        if (ids.isEmpty()) fail(422, "Escolha os produtos do combo.")
        ids.forEach { if (store.product(it)?.type != "product") fail(422, "Produto inválido no combo.") }
        c.name = req.required("name", "nome"); c.price = money(req.form("price"), "preço") ?: fail(422, "O campo preço é obrigatório.")
        c.description = req.form("short_desc")?.trim().orEmpty(); c.active = req.checked("is_active")
        c.comboItems.keys.retainAll(ids.toSet()); ids.forEach { c.comboItems.putIfAbsent(it, 1) }
    }
    catalogRoute("POST", base) { req ->
        val c = Product(store.nextId(), "", 0.0, null, type = "combo")
        apply(req, c); store.products += c
        redirect(base)
    }
    catalogRoute("POST", "$base/(\\d+)") { req ->
        val c = store.product(req.groupInt())?.takeIf { it.type == "combo" } ?: fail(404, "Combo não encontrado.")
        if (req.method == "DELETE") store.products.remove(c) else apply(req, c)
        redirect(base)
    }
}

private fun StubServer.registerPizzaPages() {
    val base = "/merchant/catalog/pizza"
    // The sizes (each with its edit link) and the flavours: a new-flavour form and, per flavour,
    // the openEditFlavor button the panel's script uses.
    catalogRoute("GET", base) { req ->
        val pz = store.pizza()
        val sizes = pz.sizes.sortedBy { it.sortOrder }.joinToString("") { z ->
            """<div class="rounded-2xl"><h3>${esc(z.name)}</h3><p>${z.slices} fatias · até ${z.maxFlavors} sabores</p><a href="$base/groups/${z.id}/edit">Editar</a></div>"""
        }
        fun js(t: String) = esc(t.replace("\\", "\\\\").replace("'", "\\'"))
        val flavors = pz.flavors.sortedBy { it.sortOrder }.joinToString("") { f ->
            """<li><span>${esc(f.name)}</span> <button type="button" onclick="openEditFlavor(${f.id}, '${js(f.name)}', '${js(f.ingredients)}', ${f.sortOrder}, ${f.active})">Editar</button></li>"""
        }
        htmlPage(req, "Pizza", "<h1>Pizza</h1><section>$sizes</section><h2>Sabores</h2><ul>$flavors</ul>" +
            form("$base/flavors", "Novo sabor", false, text("flavor-name", "name", "Nome", null, required = true) +
                """<label for="ingredients">Ingredientes</label><textarea id="ingredients" name="ingredients"></textarea>""" +
                text("flavor-sort", "sort_order", "Ordem", pz.flavors.size + 1, "number") + check("is_active", "Sabor ativo", true), "Adicionar sabor"))
    }
    fun page(req: Req, z: PizzaSize?) = htmlPage(req, "Tamanho", "<h1>${if (z == null) "Novo tamanho" else "Editar tamanho"}</h1>" +
        form(if (z == null) "$base/groups" else "$base/groups/${z.id}", if (z == null) "Novo tamanho" else z.name, z != null,
            text("name", "name", "Nome", z?.name, required = true) + text("slices", "slices", "Fatias", z?.slices ?: 8, "number") +
                text("max_flavors", "max_flavors", "Máximo de sabores", z?.maxFlavors ?: 2, "number") +
                text("sort_order", "sort_order", "Ordem", z?.sortOrder ?: 0, "number") + check("is_active", "Ativo", z?.active ?: true)))
    fun size(id: Int) = store.pizza().sizes.firstOrNull { it.id == id } ?: fail(404, "Tamanho não encontrado.")
    catalogRoute("GET", "$base/groups/create") { req -> page(req, null) }
    catalogRoute("GET", "$base/groups/(\\d+)/edit") { req -> page(req, size(req.groupInt())) }
    fun apply(req: Req, z: PizzaSize) {
        val slices = intField(req.form("slices"), "fatias") ?: 8
        val max = intField(req.form("max_flavors"), "máximo de sabores") ?: 1
        if (slices < 1 || max < 1) fail(422, "Fatias e sabores devem ser ao menos 1.")
        z.name = req.required("name", "nome"); z.slices = slices; z.maxFlavors = max
        z.sortOrder = intField(req.form("sort_order"), "ordem") ?: 0; z.active = req.checked("is_active")
    }
    catalogRoute("POST", "$base/groups") { req ->
        val z = PizzaSize(store.nextId(), "", 8, 1)
        apply(req, z); store.pizza().sizes += z
        redirect(base)
    }
    catalogRoute("POST", "$base/groups/(\\d+)") { req ->
        val z = size(req.groupInt())
        if (req.method == "DELETE") store.pizza().sizes.remove(z) else apply(req, z)
        redirect(base)
    }
    fun applyFlavor(req: Req, f: PizzaFlavor) {
        f.name = req.required("name", "nome"); f.ingredients = req.form("ingredients")?.trim().orEmpty()
        f.sortOrder = intField(req.form("sort_order"), "ordem") ?: 0; f.active = req.checked("is_active")
    }
    catalogRoute("POST", "$base/flavors") { req ->
        val f = PizzaFlavor(store.nextId(), "", "")
        applyFlavor(req, f); store.pizza().flavors += f
        redirect(base)
    }
    catalogRoute("POST", "$base/flavors/(\\d+)") { req ->
        val f = store.pizza().flavors.firstOrNull { it.id == req.groupInt() } ?: fail(404, "Sabor não encontrado.")
        if (req.method == "DELETE") store.pizza().flavors.remove(f) else applyFlavor(req, f)
        redirect(base)
    }
}
