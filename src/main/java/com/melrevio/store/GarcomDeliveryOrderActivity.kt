/*
 * Builds a delivery order on one screen: the attendant looks up or types in a customer, works out
 * a delivery fee, picks catalog items with add-ons into an in-memory cart, chooses a payment
 * option, and posts everything to the API as one map. All state lives in activity fields: the
 * active catalog keyed by id, the cart lines, coordinates from a customer lookup or a pasted maps
 * link, and the last fee in reais. Each action changes those fields, and updateCartUi then redraws
 * the cart and total from them. Network calls run on Dispatchers.IO inside lifecycleScope, and
 * their errors are shown in a Snackbar. The catalog loads at startup, and items cannot be picked
 * until that load succeeds, because cart names and prices are read from it.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityGarcomDeliveryOrderBinding
import com.melrevio.store.model.GarcomCartAddon
import com.melrevio.store.model.GarcomCartLine
import com.melrevio.store.model.GarcomCatalogItem
import com.melrevio.store.model.centsToReais
import com.melrevio.store.model.reaisToCents
import com.melrevio.store.network.GarcomApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.NumberFormat
import java.util.Locale

/**
 * Lança um pedido de delivery pelo atendente. Com pagamento agora via pix,
 * segue para GarcomCheckoutActivity para finalizar o pagamento.
 */
class GarcomDeliveryOrderActivity : AppCompatActivity() {

    private val api by lazy { GarcomApi.get(this) }
    private val brl: NumberFormat = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    private lateinit var binding: ActivityGarcomDeliveryOrderBinding

    /**
     * Lines are only appended by the add-on dialog and removed by a long press. Each line stores
     * an item id, not a price, so its price always comes from catalogItemsById.
     */
    private val cart = mutableListOf<GarcomCartLine>()
    private var catalogItemsById: Map<Int, GarcomCatalogItem> = emptyMap()
    /**
     * lat and lng are written by both lookupCustomer and calculateFee, whichever runs last. submit
     * sends them only when they are non-null.
     */
    private var lat: Double? = null
    private var lng: Double? = null
    /**
     * This is the fee from the last successful calculateFee, and it stays 0.0 until then. It is
     * added to the displayed total, to the cash fallback and to the payload.
     */
    private var feeReais: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGarcomDeliveryOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.lookupButton.setOnClickListener { lookupCustomer() }
        binding.calcFeeButton.setOnClickListener { calculateFee() }
        binding.addItemButton.setOnClickListener { pickItem() }
        binding.submitButton.setOnClickListener { submit() }

        // Uncheck events are ignored, so the cash-received field follows the button that was
        // checked last.
        binding.methodGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                binding.cashReceivedLayout.visibility =
                    if (checkedId == R.id.methodCash) View.VISIBLE else View.GONE
            }
        }

        // This first draw runs before any catalog or fee exists, so it shows an empty cart and a
        // zero total.
        updateCartUi()
        preloadCatalog()
    }

    private fun preloadCatalog() {
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.catalog() }
            }.onSuccess {
                // Only active items are kept. Until a load succeeds the map stays empty, and
                // pickItem asks the user to wait.
                catalogItemsById = it.items.filter { item -> item.isActive }.associateBy { it.id }
            }.onFailure {
                // The Snackbar is indefinite and its retry action calls this method again. The
                // attendant can keep retrying until the catalog loads.
                Snackbar.make(binding.root, it.message ?: "Não foi possível carregar o cardápio.", Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry) { preloadCatalog() }.show()
            }
        }
    }

    private fun lookupCustomer() {
        val phone = binding.phoneInput.text?.toString()?.trim().orEmpty()
        // The phone is checked after trimming. For example, "1234567" has 7 characters and is
        // rejected without any network call.
        if (phone.length < 8) {
            Snackbar.make(binding.root, "Informe um telefone válido.", Snackbar.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.deliveryCustomer(phone) }
            }.onSuccess { customer ->
                if (customer == null) {
                    Snackbar.make(binding.root, "Cliente não encontrado. Preencha os dados abaixo.", Snackbar.LENGTH_SHORT).show()
                } else {
                    binding.nameInput.setText(customer.name)
                    binding.addressInput.setText(customer.address)
                    binding.neighborhoodInput.setText(customer.neighborhood)
                    // A blank city from the lookup does not overwrite what is already typed. The
                    // other fields are always replaced.
                    if (customer.city.isNotBlank()) binding.cityInput.setText(customer.city)
                    binding.referenceInput.setText(customer.addressReference)
                    lat = customer.lat
                    lng = customer.lng
                    Snackbar.make(binding.root, "Cliente encontrado: ${customer.name}", Snackbar.LENGTH_SHORT).show()
                }
            }.onFailure {
                Snackbar.make(binding.root, it.message ?: "Não foi possível buscar o cliente", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun calculateFee() {
        val mapsLink = binding.mapsLinkInput.text?.toString()?.trim().orEmpty()
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Se o usuário colou um link do Google Maps, resolve pra lat/lng primeiro
            if (mapsLink.isNotBlank()) {
                runCatching {
                    // A failed parse is ignored silently, and the fee request then uses whatever
                    // lat/lng were already set, such as those from a customer lookup.
                    withContext(Dispatchers.IO) { api.parseMapsLink(mapsLink) }
                }.onSuccess { (pLat, pLng) ->
                    lat = pLat
                    lng = pLng
                }
            }
            // The neighborhood and the raw link are sent along with the coordinates, so the fee
            // can be worked out even when lat and lng are still null.
            runCatching {
                withContext(Dispatchers.IO) {
                    api.calculateFee(
                        lat = lat,
                        lng = lng,
                        neighborhood = binding.neighborhoodInput.text?.toString()?.trim(),
                        mapsLink = mapsLink.takeIf { it.isNotBlank() },
                    )
                }
            }.onSuccess { result ->
                feeReais = result.fee
                val feeStr = brl.format(result.fee)
                // The distance is shown with one decimal in the default locale. For example, 3.46
                // km becomes " (3.5 km)". When the API returns no distance, nothing is appended.
                val distStr = result.distanceKm?.let { " (${String.format("%.1f", it)} km)" } ?: ""
                binding.feeText.text = "Taxa de entrega: $feeStr$distStr"
                updateCartUi()
            }.onFailure {
                Snackbar.make(binding.root, it.message ?: "Não foi possível calcular a taxa", Snackbar.LENGTH_LONG).show()
            }
            // This runs after either outcome, so the spinner is hidden whether the fee call
            // succeeds or fails.
            binding.progress.visibility = View.GONE
        }
    }

    private fun pickItem() {
        if (catalogItemsById.isEmpty()) {
            Snackbar.make(binding.root, "Aguarde o cardápio carregar.", Snackbar.LENGTH_SHORT).show()
            return
        }
        // The dialog's which index is applied to this sorted list. labels must therefore be built
        // from the same list in the same order.
        val items = catalogItemsById.values.sortedBy { it.name }
        val labels = items.map { "${it.name} - ${brl.format(centsToReais(it.priceCents))}" }.toTypedArray()
        MaterialAlertDialogBuilder(this)
            .setTitle("Escolha o item")
            .setItems(labels) { _, which -> openAddonsDialog(items[which]) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openAddonsDialog(item: GarcomCatalogItem) {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(20.dp, 12.dp, 20.dp, 4.dp)
        }
        // Each visible checkbox is paired with the add-on it stands for, so the positive button
        // can collect the checked add-ons without looking anything up again.
        val addonChecks = mutableListOf<Pair<CheckBox, GarcomCartAddon>>()

        item.addonCategories.forEach { category ->
            container.addView(TextView(this).apply {
                text = category.name
                setTextColor(getColor(R.color.navy_950))
                textSize = 14f
                setPadding(0, 10.dp, 0, 4.dp)
            })
            // Inactive add-ons are left out of the dialog. A category whose add-ons are all
            // inactive still shows its heading.
            category.addons.filter { it.isActive }.forEach { addon ->
                val check = CheckBox(this).apply {
                    text = addon.name + if (addon.priceCents > 0) "  (+${brl.format(centsToReais(addon.priceCents))})" else ""
                }
                container.addView(check)
                addonChecks += check to GarcomCartAddon(addon.id, addon.name, addon.priceCents)
            }
        }
        val obsInput = EditText(this).apply {
            hint = "Observação (opcional)"
            inputType = android.text.InputType.TYPE_CLASS_TEXT
        }
        container.addView(obsInput)

        MaterialAlertDialogBuilder(this)
            .setTitle(item.name)
            .setView(ScrollView(this).apply { addView(container) })
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Adicionar") { _, _ ->
                cart += GarcomCartLine(
                    itemId = item.id,
                    qty = 1,
                    obs = obsInput.text?.toString()?.trim().orEmpty(),
                    addons = addonChecks.filter { it.first.isChecked }.map { it.second },
                )
                updateCartUi()
            }
            .show()
    }

    /**
     * A line costs (item price plus its add-on prices) times qty, and a line whose item is not in
     * the catalog counts as 0. For example, an item of 2500 cents with add-ons of 300 and 200
     * cents and qty 1 gives 3000.
     */
    private fun cartTotalCents(): Int = cart.sumOf { line ->
        val item = catalogItemsById[line.itemId] ?: return@sumOf 0
        (item.priceCents + line.addons.sumOf { it.priceCents }) * line.qty
    }

    private fun updateCartUi() {
        // The list is rebuilt from scratch each time. Each row's long-press captures its index at
        // build time, so every change to cart must be followed by a call to this method to keep
        // those indexes valid.
        binding.cartContainer.removeAllViews()
        cart.forEachIndexed { index, line ->
            val item = catalogItemsById[line.itemId]
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, 6.dp, 0, 6.dp)
            }
            row.addView(TextView(this).apply {
                text = "${line.qty}x ${item?.name ?: "Item"}" +
                    if (line.addons.isEmpty()) "" else " (${line.addons.joinToString(", ") { it.name }})"
                setTextColor(getColor(R.color.text_primary))
                textSize = 13f
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(this).apply {
                // This uses the same formula as cartTotalCents, with a missing item priced at 0,
                // so the row amounts add up to the cart part of the total.
                val cents = ((item?.priceCents ?: 0) + line.addons.sumOf { it.priceCents }) * line.qty
                text = brl.format(centsToReais(cents))
                setTextColor(getColor(R.color.navy_950))
                textSize = 13f
            })
            row.setOnLongClickListener {
                cart.removeAt(index)
                updateCartUi()
                true
            }
            binding.cartContainer.addView(row)
        }
        // The fee is converted from reais to cents so that it can be added to the item total in
        // cents.
        val total = cartTotalCents() + reaisToCents(feeReais)
        binding.cartTotalText.text = "Total (com entrega): " + brl.format(centsToReais(total)) +
            if (cart.isEmpty()) "" else "  •  toque e segure um item pra remover"
    }

    private fun submit() {
        val name = binding.nameInput.text?.toString()?.trim().orEmpty()
        val phone = binding.phoneInput.text?.toString()?.trim().orEmpty()
        val address = binding.addressInput.text?.toString()?.trim().orEmpty()
        val neighborhood = binding.neighborhoodInput.text?.toString()?.trim().orEmpty()
        val city = binding.cityInput.text?.toString()?.trim().orEmpty()

        // The reference, notes and maps link are optional. The five fields checked here must all
        // be non-blank before anything is sent.
        if (name.isBlank() || phone.isBlank() || address.isBlank() || neighborhood.isBlank() || city.isBlank()) {
            Snackbar.make(binding.root, "Preencha nome, telefone, endereço, bairro e cidade.", Snackbar.LENGTH_LONG).show()
            return
        }
        if (cart.isEmpty()) {
            Snackbar.make(binding.root, "Adicione ao menos um item.", Snackbar.LENGTH_SHORT).show()
            return
        }
        // If no timing button is checked, the order is treated as paid on delivery. If no method
        // button is checked, the method falls back to cash.
        val paymentWhen = if (binding.whenGroup.checkedButtonId == R.id.whenNow) "now" else "delivery"
        val method = when (binding.methodGroup.checkedButtonId) {
            R.id.methodPix -> "pix"
            R.id.methodCredit -> "credito"
            R.id.methodDebit -> "debito"
            else -> "cash"
        }

        val mapsLink = binding.mapsLinkInput.text?.toString()?.trim().orEmpty()
        val payload = mutableMapOf<String, Any>(
            "customer_name" to name,
            "customer_phone" to phone,
            "address" to address,
            "neighborhood" to neighborhood,
            "city" to city,
        )
        // Optional fields are left out of the payload entirely when they are blank, instead of
        // being sent as empty strings.
        binding.referenceInput.text?.toString()?.trim()?.takeIf { it.isNotBlank() }?.let { payload["address_reference"] = it }
        lat?.let { payload["address_lat"] = it }
        lng?.let { payload["address_lng"] = it }
        if (mapsLink.isNotBlank()) payload["google_maps_link"] = mapsLink
        binding.notesInput.text?.toString()?.trim()?.takeIf { it.isNotBlank() }?.let { payload["notes"] = it }
        // The fee is sent in reais as a Double, while each add-on goes as a name with price_cents.
        // Add-on ids are not sent.
        payload["delivery_fee"] = feeReais
        payload["items"] = cart.map { line ->
            mutableMapOf<String, Any>(
                "item_id" to line.itemId,
                "qty" to line.qty,
            ).apply {
                if (line.obs.isNotBlank()) put("obs", line.obs)
                if (line.addons.isNotEmpty()) put("addons", line.addons.map { mapOf("name" to it.name, "price_cents" to it.priceCents) })
            }
        }
        payload["payment_when"] = paymentWhen
        payload["payment_method"] = method
        if (paymentWhen == "now" && method == "cash") {
            // A comma is accepted as the decimal separator, so "50,00" becomes 50.0. When the
            // input is empty or cannot be parsed, the full total is used instead. For example,
            // 3750 cents becomes 37.5.
            val received = binding.cashReceivedInput.text?.toString()?.replace(",", ".")?.toDoubleOrNull()
                ?: (cartTotalCents() + reaisToCents(feeReais)) / 100.0
            payload["cash_received_cents"] = reaisToCents(received)
        }

        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.createDeliveryOrder(payload) }
            }.onSuccess { result ->
                val orderId = result.get("order_id")?.asInt ?: 0
                val totalCents = result.get("total_cents")?.asInt ?: 0
                if (paymentWhen == "now" && (method == "pix" || method == "tef") && orderId > 0) {
                    Toast.makeText(this@GarcomDeliveryOrderActivity, "Pedido #$orderId criado! Agora finalize o pagamento.", Toast.LENGTH_LONG).show()
                    startActivity(
                        Intent(this@GarcomDeliveryOrderActivity, GarcomCheckoutActivity::class.java)
                            .putExtra(GarcomCheckoutActivity.EXTRA_ORDER_ID, orderId)
                            .putExtra(GarcomCheckoutActivity.EXTRA_TOTAL_CENTS, totalCents),
                    )
                } else {
                    Toast.makeText(this@GarcomDeliveryOrderActivity, "Pedido #$orderId criado com sucesso!", Toast.LENGTH_LONG).show()
                }
                // The form closes after success in both branches. On failure the screen stays open
                // with all its data, so the attendant can try again.
                finish()
            }.onFailure {
                Snackbar.make(binding.root, it.message ?: "Não foi possível criar o pedido", Snackbar.LENGTH_LONG).show()
            }
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * This converts dp to pixels with the screen density and truncates the result. For example,
     * 12.dp at density 1.5 gives 18 px.
     */
    private val Int.dp: Int get() = (this * resources.displayMetrics.density).toInt()
}
