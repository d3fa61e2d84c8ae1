/*
 * Runs a point-of-sale screen where staff browse active products, build a cart and submit an order
 * for table, pickup or delivery service. When the view is created, the catalog of categories,
 * products and tables is fetched off the main thread and fills the category chips, the table list
 * and the product grid; search text and chip taps re-filter the product list held in memory.
 * Tapping a product fetches its customization and either adds it to the cart at once or opens a
 * full-screen step dialog for quantity, addon choices, a note and a review. The cart map is shared
 * by that flow, the bottom bar, the order summary dialog and order submission, and each change to
 * it is followed by renderCart so the count, total and checkout button stay in step. Checkout
 * checks the customer, address and table by sale type, then submits the order and on success
 * clears the cart, reloads the catalog and shows either the Pix screen or a confirmation.
 */
package com.melrevio.store.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.PixPaymentActivity
import com.melrevio.store.R
import com.melrevio.store.TableManagementActivity
import com.melrevio.store.databinding.DialogItemFlowBinding
import com.melrevio.store.databinding.DialogOrderSummaryBinding
import com.melrevio.store.databinding.DialogTablePickerBinding
import com.melrevio.store.databinding.FragmentQuickSaleBinding
import com.melrevio.store.databinding.ItemOrderSummaryLineBinding
import com.melrevio.store.databinding.ItemTablePickCellBinding
import com.melrevio.store.model.CartLine
import com.melrevio.store.model.ProductAddonGroup
import com.melrevio.store.model.SelectedAddon
import com.melrevio.store.model.StoreCategory
import com.melrevio.store.model.StoreProduct
import com.melrevio.store.model.StoreTable
import com.melrevio.store.model.int
import com.melrevio.store.model.obj
import com.melrevio.store.model.string
import com.melrevio.store.network.MerchantApi
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds all sale state in fields rather than in saved instance state, so the cart, sale type and
 * chosen table last only as long as this fragment instance.
 */
class QuickSaleFragment : Fragment() {
    private var _binding: FragmentQuickSaleBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!
    /**
     * Lazy because requireContext only works once the fragment is attached, which a property
     * initializer would run before.
     */
    internal val api: MerchantApi by lazy { MerchantApi.get(requireContext()) }
    /**
     * Each product tap in the grid goes to addProduct, which decides between a direct add and the
     * addon dialog.
     */
    private val adapter = QuickProductAdapter(::addProduct)
    private var products: List<StoreProduct> = emptyList()
    private var categories: List<StoreCategory> = emptyList()
    private var tables: List<StoreTable> = emptyList()
    /**
     * Keyed by each line's signature, so a second add with an equal signature raises the quantity
     * of the existing line. Insertion order is kept, and the summary dialog lists lines in that
     * order.
     */
    internal val cart = linkedMapOf<String, CartLine>()
    /**
     * Null means no category filter; configureCategories resets it to null each time the catalog
     * loads, to match the preselected first chip.
     */
    private var categoryId: Int? = null
    /**
     * One of "table", "pickup" or "delivery". It decides whether a table is required, which
     * delivery fields are shown, which payment options are offered and the mode passed to the Pix
     * screen.
     */
    internal var type = "table"
    /**
     * Survives between openings of the summary dialog and is cleared only after an order succeeds.
     */
    internal var selectedTable: StoreTable? = null
    /**
     * Brazilian real formatting, so currency(26.0) gives R$ 26,00 with a comma as the decimal
     * separator.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentQuickSaleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.productList.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.productList.adapter = adapter
        binding.checkoutButton.setOnClickListener { showOrderSummary() }
        // The toggle group also fires for the button being unchecked; only the newly checked id is
        // used, and any id not matched falls back to table.
        binding.saleTypeGroup.addOnButtonCheckedListener { _, id, checked ->
            if (!checked) return@addOnButtonCheckedListener
            type = when (id) {
                R.id.typePickup -> "pickup"
                R.id.typeDelivery -> "delivery"
                else -> "table"
            }
            binding.tableSelectorContainer.visibility = if (type == "table") View.VISIBLE else View.GONE
        }
        binding.manageTablesButton.setOnClickListener {
            startActivity(Intent(requireContext(), TableManagementActivity::class.java))
        }
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = filterProducts()
        })
        // Called last so every listener is set before the catalog arrives and the first
        // filterProducts runs.
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        // Tied to the view lifecycle, so the update is cancelled if the view is destroyed
        // mid-fetch and never reaches a null binding.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // The fragment is passed in and the result is taken as a triple of categories,
                    // products and tables.
                    fetchCatalog(this@QuickSaleFragment)
                }
            }.onSuccess { result ->
                categories = result.first
                // Inactive products are dropped here, so neither search nor the category chips can
                // show them.
                products = result.second.filter { it.active }
                tables = result.third
                // Tables come first so the spinner is rebuilt before filterProducts runs, and
                // configureCategories resets the category filter before that same call.
                configureTables()
                configureCategories()
                filterProducts()
            }.onFailure {
                // runCatching would also catch coroutine cancellation; rethrowing keeps a
                // cancelled load from showing an error snackbar.
                if (it is CancellationException) throw it
                Snackbar.make(binding.root, it.message ?: "Não foi possível carregar o catálogo", Snackbar.LENGTH_LONG).show()
            }
            // Runs after both success and failure, so the spinner is hidden either way.
            binding.progress.visibility = View.GONE
        }
    }

    private fun configureTables() {
        // An occupied table shows its running total, for example a table with total 57.5 reads as
        // its name followed by ocupada R$ 57,50.
        val items = tables.map { if (it.occupied) "${it.name} • ocupada ${currency(it.total)}" else "${it.name} • livre" }
            .ifEmpty { listOf("Nenhuma mesa cadastrada") }
        binding.tableSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, items)
    }

    private fun configureCategories() {
        // Chips are rebuilt from scratch on every load, so reloads do not stack duplicate chips.
        binding.categoryChips.removeAllViews()
        categoryId = null
        // A synthetic category with id 0 is placed first and acts as the all filter.
        val all = listOf(StoreCategory(0, "Todos")) + categories
        all.forEachIndexed { index, category ->
            val chip = Chip(requireContext()).apply {
                text = category.name
                isCheckable = true
                // Only the first chip, the all option, starts checked, matching categoryId being
                // reset to null above.
                isChecked = index == 0
                setOnClickListener {
                    // Any id that is not positive maps to null, so the all chip, or any category
                    // with such an id, clears the filter.
                    categoryId = category.id.takeIf { it > 0 }
                    filterProducts()
                }
            }
            binding.categoryChips.addView(chip)
        }
        binding.categoryChips.isSingleSelection = true
    }

    private fun filterProducts() {
        // The query is trimmed, so text made only of spaces shows every product in the current
        // category.
        val query = binding.searchInput.text?.toString()?.trim().orEmpty()
        val filtered = products.filter { product ->
            (categoryId == null || product.categoryId == categoryId) &&
                (query.isBlank() || product.name.contains(query, true) || product.description.contains(query, true))
        }
        adapter.submit(filtered)
        // The empty message shows whenever the filter leaves nothing, whether from the query, the
        // category or an empty catalog.
        binding.emptyText.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Internal and wired to the product grid; the spinner stays visible from the tap until the
     * customization answer arrives.
     */
    internal fun addProduct(product: StoreProduct) {
        binding.progress.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    fetchCustomization(this@QuickSaleFragment, product)
                }
            }.onSuccess { customization ->
                binding.progress.visibility = View.GONE
                // Combos and products with no addon groups skip the dialog and go in as one line
                // built from the product alone.
                if (customization.type == "combo" || customization.addonGroups.isEmpty()) {
                    addLine(CartLine(product))
                } else {
                    showItemFlow(product, customization.addonGroups)
                }
            }.onFailure {
                if (it is CancellationException) throw it
                binding.progress.visibility = View.GONE
                Snackbar.make(binding.root, it.message ?: "Não foi possível abrir os adicionais", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Builds a full-screen wizard whose state lives in local variables captured by the closures
     * below. Step 0 is quantity, steps 1 to groups.size are one addon group each, and the last
     * step is the review.
     */
    private fun showItemFlow(product: StoreProduct, groups: List<ProductAddonGroup>) {
        val flowBinding = DialogItemFlowBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog = Dialog(requireContext(), R.style.Theme_MelrevioStore_FullScreenDialog).apply {
            setContentView(flowBinding.root)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(true)
        }

        var step = 0
        var quantity = 1
        var note = ""
        // Group id to a map of addon id to count. Every group gets an entry up front, so getValue
        // in renderGroupStep cannot fail for a listed group.
        val selections = linkedMapOf<Int, LinkedHashMap<Int, Int>>()
        groups.forEach { selections[it.id] = linkedMapOf() }
        // Quantity and review add two steps, so two addon groups give steps 0 to 3.
        val totalSteps = groups.size + 2

        // Product price plus each chosen addon's price times its count. With a product at 20.00,
        // addon A at 3.00 chosen twice and a free addon B once, the result is 26.00.
        fun unitPrice(): Double {
            val addons = selections.entries.sumOf { (groupId, choices) ->
                choices.entries.sumOf { (addonId, n) -> (addonById(groups, groupId, addonId)?.price ?: 0.0) * n }
            }
            return product.price + addons
        }

        // Sums the counts of every addon in the group, so two units of one addon count the same as
        // one unit each of two addons.
        fun groupCount(group: ProductAddonGroup): Int = selections[group.id]?.values?.sum() ?: 0

        fun groupSatisfied(group: ProductAddonGroup): Boolean {
            val n = groupCount(group)
            // A required group needs at least one choice even when its min is 0; an optional group
            // uses its min as given.
            val min = if (group.required) group.min.coerceAtLeast(1) else group.min
            // A max of 0 or less means no upper limit. For a required group with min 0 and max 2,
            // counts of 1 and 2 pass while 0 and 3 fail.
            return n >= min && (group.max <= 0 || n <= group.max)
        }

        fun allSatisfied() = groups.all { groupSatisfied(it) }

        fun addLabel(container: LinearLayout, text: String) {
            container.addView(TextView(requireContext()).apply {
                this.text = text
                textSize = 12f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(requireContext().getColor(R.color.text_secondary))
                setPadding(0, 0, 0, dp(8))
            })
        }

        fun stepperButton(text: String, onClick: () -> Unit) = TextView(requireContext()).apply {
            this.text = text
            textSize = 18f
            gravity = android.view.Gravity.CENTER
            setTextColor(requireContext().getColor(R.color.text_primary))
            background = requireContext().getDrawable(R.drawable.bg_toggle_card)
            layoutParams = LinearLayout.LayoutParams(dp(44), dp(44)).apply { marginEnd = dp(4) }
            setOnClickListener { onClick() }
        }

        // Declared before the step renderers because their click handlers call it, and assigned
        // further down once those renderers exist. Clicks only happen after that assignment.
        lateinit var renderStep: () -> Unit

        fun renderQuantityStep(container: LinearLayout) {
            addLabel(container, "QUANTIDADE")
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
            }
            // The minus button is built before the quantity text, so its handler needs a late
            // reference; it only runs on a click, when qtyText is set.
            lateinit var qtyText: TextView
            // Quantity never drops below 1. The text is updated in place instead of re-rendering
            // the whole step.
            row.addView(stepperButton("−") { if (quantity > 1) { quantity--; qtyText.text = quantity.toString() } })
            qtyText = TextView(requireContext()).apply {
                text = quantity.toString()
                textSize = 18f
                gravity = android.view.Gravity.CENTER
                setTextColor(requireContext().getColor(R.color.text_primary))
                layoutParams = LinearLayout.LayoutParams(dp(48), dp(44))
            }
            row.addView(qtyText)
            row.addView(stepperButton("+") { quantity++; qtyText.text = quantity.toString() })
            container.addView(row)
            container.addView(View(requireContext()).apply { layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(16)) })
            addLabel(container, "PREÇO (UN)")
            container.addView(TextView(requireContext()).apply {
                // Shows only the base product price; addon prices appear in the review step.
                text = currency(product.price)
                textSize = 16f
                setTextColor(requireContext().getColor(R.color.success))
                setTypeface(typeface, Typeface.BOLD)
            })
        }

        fun renderGroupStep(container: LinearLayout, group: ProductAddonGroup) {
            // Edits go straight into the shared selections map, so a choice survives moving back
            // and forward between steps.
            val chosen = selections.getValue(group.id)
            group.addons.forEach { addon ->
                val selected = chosen.containsKey(addon.id)
                val row = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setPadding(dp(12), dp(10), dp(12), dp(10))
                    // The highlight comes from the map each time the step is drawn, so a row looks
                    // right only after renderStep runs.
                    setBackgroundResource(if (selected) R.drawable.bg_row_highlight else R.drawable.bg_toggle_card)
                    layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(8) }
                }
                row.addView(TextView(requireContext()).apply {
                    text = if (addon.price > 0) "${addon.name}\n+ ${currency(addon.price)}" else addon.name
                    setTextColor(requireContext().getColor(if (selected) R.color.white else R.color.text_primary))
                    textSize = 14f
                    layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
                })
                if (selected && group.allowQuantity) {
                    // addonCount is captured at render time. Every stepper click re-renders, so the
                    // captured value stays current.
                    val addonCount = chosen.getValue(addon.id)
                    // Minus stops at 1; taking an addon out of the group is done by tapping the
                    // row.
                    row.addView(stepperButton("−") { if (addonCount > 1) { chosen[addon.id] = addonCount - 1; renderStep() } })
                    row.addView(TextView(requireContext()).apply {
                        text = addonCount.toString(); gravity = android.view.Gravity.CENTER
                        setTextColor(requireContext().getColor(R.color.white)); layoutParams = LinearLayout.LayoutParams(dp(34), dp(34))
                    })
                    // The limit is checked against the whole group. With max 3, A at 2 and B at 1,
                    // the count is 3 and plus does nothing.
                    row.addView(stepperButton("+") { if (group.max <= 0 || groupCount(group) < group.max) { chosen[addon.id] = addonCount + 1; renderStep() } })
                }
                row.setOnClickListener {
                    // Tapping a chosen row always removes it, whatever its count.
                    if (selected) chosen.remove(addon.id) else {
                        // Without quantities and with max 1 the group acts like a radio list: the
                        // old choice is cleared so the tap replaces it.
                        if (!group.allowQuantity && group.max == 1) chosen.clear()
                        // If the group is already full, the tap is ignored and the row stays
                        // unselected after the re-render.
                        if (group.max <= 0 || groupCount(group) < group.max) chosen[addon.id] = 1
                    }
                    renderStep()
                }
                container.addView(row)
            }
        }

        fun renderReviewStep(container: LinearLayout) {
            container.addView(TextView(requireContext()).apply {
                this.text = product.name
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(requireContext().getColor(R.color.text_primary))
            })
            container.addView(TextView(requireContext()).apply {
                // unitPrice already includes every chosen addon times its count, so this line
                // shows the price of one item with its extras.
                this.text = "$quantity x ${currency(unitPrice())}"
                textSize = 14f
                setTextColor(requireContext().getColor(R.color.text_secondary))
                setPadding(0, dp(4), 0, dp(10))
            })
            selections.forEach { (groupId, chosen) ->
                chosen.forEach { (addonId, n) ->
                    val addon = addonById(groups, groupId, addonId) ?: return@forEach
                    container.addView(TextView(requireContext()).apply {
                        // Shows each addon's total for its count, for example 2 of an addon at
                        // 3.00 read 2x name followed by R$ 6,00.
                        this.text = "${n}x ${addon.name}" + if (addon.price > 0) "  •  ${currency(n * addon.price)}" else ""
                        setTextColor(requireContext().getColor(R.color.text_primary))
                        setPadding(0, dp(3), 0, dp(3))
                    })
                }
            }
            container.addView(View(requireContext()).apply {
                setBackgroundColor(requireContext().getColor(R.color.divider))
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dp(1)).apply { topMargin = dp(14); bottomMargin = dp(10) }
            })
            container.addView(TextView(requireContext()).apply {
                // For the 26.00 unit price with quantity 3, the subtotal reads R$ 78,00.
                text = "Subtotal: ${currency(unitPrice() * quantity)}"
                textSize = 16f
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(requireContext().getColor(R.color.success))
            })
        }

        // The whole step is rebuilt on every call, which is why stepper and row clicks can read
        // state at render time and still stay current.
        renderStep = {
            flowBinding.stepContent.removeAllViews()
            val content = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
            flowBinding.stepContent.addView(content)
            flowBinding.flowTitle.text = product.name

            if (step == 0) {
                flowBinding.breadcrumbBar.visibility = View.GONE
                renderQuantityStep(content)
            } else if (step in 1..groups.size) {
                val group = groups[step - 1]
                flowBinding.breadcrumbBar.visibility = View.VISIBLE
                flowBinding.breadcrumbText.text = "${product.name}  →  ${group.name}"
                flowBinding.breadcrumbBadge.text = if (group.required) "obrigatório" else "opcional"
                flowBinding.breadcrumbBadge.setBackgroundResource(if (group.required) R.drawable.bg_badge_pill_red else R.drawable.bg_badge_pill_green)
                renderGroupStep(content, group)
            } else {
                flowBinding.breadcrumbBar.visibility = View.GONE
                renderReviewStep(content)
            }

            flowBinding.btnBack.visibility = if (step > 0) View.VISIBLE else View.GONE
            flowBinding.btnNext.visibility = if (step < totalSteps - 1) View.VISIBLE else View.GONE
            flowBinding.btnNext.isEnabled = if (step in 1..groups.size) groupSatisfied(groups[step - 1]) else true
            flowBinding.btnFinish.isEnabled = allSatisfied()
        }

        flowBinding.flowClose.setOnClickListener { dialog.dismiss() }
        // Back is hidden on step 0 and Next on the last step, which keeps step within 0 to
        // totalSteps minus 1.
        flowBinding.btnBack.setOnClickListener { step--; renderStep() }
        flowBinding.btnNext.setOnClickListener { step++; renderStep() }
        flowBinding.btnNote.setOnClickListener {
            val input = android.widget.EditText(requireContext()).apply {
                setText(note); hint = "Observação deste item"
                setPadding(dp(16), dp(12), dp(16), dp(12))
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Observação")
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("Salvar") { _, _ -> note = input.text.toString() }
                .show()
        }
        flowBinding.btnFinish.setOnClickListener {
            if (!allSatisfied()) {
                // Reports only the first failing group, then stops.
                groups.forEach { g -> if (!groupSatisfied(g)) {
                    Snackbar.make(flowBinding.root, "Escolha as opções obrigatórias em ${g.name}", Snackbar.LENGTH_LONG).show()
                    return@setOnClickListener
                } }
            }
            // Flattens the choices into one list in insertion order, tagging each addon with its
            // group name and count.
            val chosen = buildList {
                selections.forEach { (groupId, choices) ->
                    val group = groups.first { it.id == groupId }
                    choices.forEach { (addonId, n) ->
                        addonById(groups, groupId, addonId)?.let { add(SelectedAddon(it, group.name, n)) }
                    }
                }
            }
            // The dialog closes before the line is added, so the confirmation snackbar shows on
            // the fragment.
            dialog.dismiss()
            addLine(CartLine(product, quantity, note, chosen))
        }

        renderStep()
        dialog.show()
    }

    /**
     * Returns null when the group or the addon id is not found in the given groups.
     */
    private fun addonById(groups: List<ProductAddonGroup>, groupId: Int, addonId: Int) =
        groups.firstOrNull { it.id == groupId }?.addons?.firstOrNull { it.id == addonId }

    private fun addLine(line: CartLine) {
        val existing = cart[line.signature]
        // On a signature match the new quantity is added to the stored line, which is changed in
        // place, and the new line object is dropped.
        if (existing != null) existing.quantity += line.quantity else cart[line.signature] = line
        renderCart()
        // Builds the plural ending, so one addon reads com 1 adicional and two read com 2
        // adicionais.
        val extra = if (line.addons.isNotEmpty()) " com ${line.addons.size} adicional${if (line.addons.size > 1) "is" else ""}" else ""
        Snackbar.make(binding.root, "${line.product.name}$extra adicionado", Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Every path that changes the cart calls this so the bar and the checkout button match the
     * map.
     */
    internal fun renderCart() {
        val qty = cart.values.sumOf { it.quantity }
        val total = cart.values.sumOf { it.subtotal }
        // A count of 0 shows the empty-cart text, and 1 uses the singular item.
        binding.cartCount.text = if (qty == 0) "Carrinho vazio" else "$qty ${if (qty == 1) "item" else "itens"}"
        binding.cartTotal.text = currency(total)
        // Checkout is possible only with at least one unit in the cart.
        binding.checkoutButton.isEnabled = qty > 0
    }

    /**
     * Shows every table, occupied or free, in a three-column grid; a tap passes the table to
     * onPicked and closes the picker.
     */
    private fun showTablePicker(onPicked: (StoreTable) -> Unit) {
        val pickerBinding = DialogTablePickerBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog = Dialog(requireContext(), R.style.Theme_MelrevioStore_FullScreenDialog).apply {
            setContentView(pickerBinding.root)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        pickerBinding.pickerClose.setOnClickListener { dialog.dismiss() }
        pickerBinding.tableGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        pickerBinding.tableGrid.adapter = object : RecyclerView.Adapter<TablePickHolder>() {
            // Reads the fragment's tables list at bind time, so the grid shows whatever the last
            // load stored.
            override fun getItemCount() = tables.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TablePickHolder {
                val b = ItemTablePickCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return TablePickHolder(b)
            }
            override fun onBindViewHolder(holder: TablePickHolder, position: Int) {
                val table = tables[position]
                holder.binding.cellName.text = table.name
                holder.binding.cellStatus.text = if (table.occupied) "OCUPADA" else "LIVRE"
                holder.binding.cellStatus.setTextColor(
                    requireContext().getColor(if (table.occupied) R.color.status_occupied else R.color.success)
                )
                holder.binding.root.setOnClickListener { onPicked(table); dialog.dismiss() }
            }
        }
        dialog.show()
    }

    private class TablePickHolder(val binding: ItemTablePickCellBinding) : RecyclerView.ViewHolder(binding.root)

    private fun showOrderSummary() {
        /**
         * Checkout is disabled while the cart is empty, so this also guards direct calls.
         */
        if (cart.isEmpty()) return
        /**
         * A table sale cannot go on without any tables, since there would be nothing to pick.
         */
        if (type == "table" && tables.isEmpty()) {
            Snackbar.make(binding.root, "Cadastre uma mesa antes de lançar a comanda.", Snackbar.LENGTH_LONG).show()
            return
        }
        val summary = DialogOrderSummaryBinding.inflate(LayoutInflater.from(requireContext()))
        val dialog = Dialog(requireContext(), R.style.Theme_MelrevioStore_FullScreenDialog).apply {
            setContentView(summary.root)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        summary.summaryTitle.text = when (type) {
            "pickup" -> "Finalizar retirada"
            "delivery" -> "Finalizar delivery"
            else -> "Resumo do pedido"
        }
        summary.summaryClose.setOnClickListener { dialog.dismiss() }

        // items list
        fun renderItems() {
            // Each call replaces the adapter instead of notifying changes, so the list is rebuilt
            // from the current cart after any edit.
            summary.summaryItemsList.layoutManager = LinearLayoutManager(requireContext())
            summary.summaryItemsList.adapter = object : RecyclerView.Adapter<SummaryLineHolder>() {
                override fun getItemCount() = cart.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryLineHolder {
                    val b = ItemOrderSummaryLineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    return SummaryLineHolder(b)
                }
                override fun onBindViewHolder(holder: SummaryLineHolder, position: Int) {
                    // Position maps to the map's insertion order; elementAt walks the values each
                    // time, which is linear in the cart size.
                    val line = cart.values.elementAt(position)
                    holder.binding.lineQty.text = "${line.quantity}x"
                    holder.binding.lineName.text = line.product.name
                    // Addon names come first and the note, when not blank, goes last, all joined
                    // by a bullet.
                    val subtitle = (line.addons.map { a -> "+ ${a.addon.name}" } + listOfNotNull(line.notes.takeIf { it.isNotBlank() }))
                        .joinToString("  •  ")
                    holder.binding.lineSub.text = subtitle
                    holder.binding.linePrice.text = currency(line.subtotal)
                    holder.binding.lineInc.setOnClickListener {
                        // The summary total and the main cart bar are refreshed after each change
                        // so both match the map.
                        line.quantity++; renderItems()
                        summary.summaryTotal.text = currency(cart.values.sumOf { it.subtotal })
                        renderCart()
                    }
                    holder.binding.lineDec.setOnClickListener {
                        // Decreasing a single-unit line removes it rather than leaving a line with
                        // zero units.
                        if (line.quantity <= 1) cart.remove(line.signature) else line.quantity--
                        renderItems()
                        summary.summaryTotal.text = currency(cart.values.sumOf { it.subtotal })
                        renderCart()
                    }
                    holder.binding.lineDel.setOnClickListener {
                        // Removing the last line leaves the dialog open; the create button then
                        // closes it without ordering.
                        cart.remove(line.signature); renderItems()
                        summary.summaryTotal.text = currency(cart.values.sumOf { it.subtotal })
                        renderCart()
                    }
                }
            }
        }
        renderItems()
        summary.summaryTotal.text = currency(cart.values.sumOf { it.subtotal })

        // table picker
        summary.pickTableButton.visibility = if (type == "table") View.VISIBLE else View.GONE
        /**
         * Shows a table chosen earlier, since selectedTable is kept across openings until an order
         * succeeds.
         */
        fun refreshTableButton() { summary.pickTableButton.text = selectedTable?.name ?: "Selecione uma mesa" }
        refreshTableButton()
        summary.pickTableButton.setOnClickListener {
            showTablePicker { picked ->
                selectedTable = picked
                refreshTableButton()
            }
        }

        // delivery visibility
        val showDelivery = type == "delivery"
        summary.addressLayout.visibility = if (showDelivery) View.VISIBLE else View.GONE
        summary.neighborhoodLayout.visibility = if (showDelivery) View.VISIBLE else View.GONE
        summary.cityLayout.visibility = if (showDelivery) View.VISIBLE else View.GONE

        // phone lookup
        if (showDelivery) {
            val handler = Handler(Looper.getMainLooper())
            // Holds the pending lookup so each new change can cancel it before scheduling another.
            var lookup: Runnable? = null
            summary.phoneInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Cancelling before the length check also drops a pending lookup when the
                    // phone is cut below 8 digits.
                    lookup?.let(handler::removeCallbacks)
                    // Only digits count, so formatting such as spaces or brackets is ignored for
                    // both the length check and the lookup.
                    val digits = s?.toString()?.filter(Char::isDigit).orEmpty()
                    if (digits.length < 8) return
                    val task = Runnable {
                        // The fragment's own scope: the view may be gone when the delay ends.
                        lifecycleScope.launch {
                            runCatching { withContext(Dispatchers.IO) { lookupCustomer(this@QuickSaleFragment, digits) } }
                                .onSuccess { customer ->
                                    if (!customer.found || !summary.nameInput.text.isNullOrBlank()) return@onSuccess
                                    summary.nameInput.setText(customer.name)
                                    summary.addressInput.setText(customer.address)
                                    summary.neighborhoodInput.setText(customer.neighborhood)
                                    summary.cityInput.setText(customer.city)
                                }
                        }
                    }
                    lookup = task
                    // Typing quickly keeps cancelling the last task, so only the value present 420
                    // ms after the last change is looked up.
                    handler.postDelayed(task, 420)
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }

        // payment options
        val paymentOptions = when (type) {
            "delivery" -> listOf("Dinheiro", "Pix online", "Pix maquininha", "Crédito", "Débito")
            "table" -> listOf("Dinheiro", "Pix online", "Crédito", "Débito", "Pagar depois")
            else -> listOf("Dinheiro", "Pix maquininha", "Crédito", "Débito", "Pagar depois")
        }
        /**
         * The dialog is inflated fresh each time, so this clear only ensures the chips start
         * empty.
         */
        summary.paymentChips.removeAllViews()
        paymentOptions.forEachIndexed { i, label ->
            val chip = Chip(requireContext()).apply {
                text = label; isCheckable = true; isChecked = i == 0
            }
            summary.paymentChips.addView(chip)
        }

        // create order
        summary.createOrderButton.setOnClickListener {
            // Editing in this dialog can empty the cart; then the dialog just closes without an
            // order.
            if (cart.isEmpty()) { dialog.dismiss(); return@setOnClickListener }
            val name = summary.nameInput.text?.toString().orEmpty()
            // A name is required for every sale type, not only delivery.
            if (name.isBlank()) { summary.nameInput.error = "Informe o nome do cliente"; return@setOnClickListener }
            // Only delivery asks for an address; the other fields are hidden for the other types
            // but are still sent below.
            if (showDelivery && summary.addressInput.text.isNullOrBlank()) {
                summary.addressInput.error = "Informe o endereço"; return@setOnClickListener
            }
            if (type == "table" && selectedTable == null) {
                Snackbar.make(summary.root, "Selecione uma mesa.", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Takes the first checked chip in display order and nothing more.
            val selectedPayment = (0 until summary.paymentChips.childCount)
                .map { summary.paymentChips.getChildAt(it) as Chip }
                .firstOrNull { it.isChecked }
            // Closes before the request starts; errors are then shown on the fragment's snackbar.
            dialog.dismiss()
            val customer = JsonObject().apply {
                addProperty("name", name)
                // Empty text fields are sent as empty strings rather than left out of the object.
                addProperty("phone", summary.phoneInput.text?.toString().orEmpty())
                addProperty("address", summary.addressInput.text?.toString().orEmpty())
                addProperty("neighborhood", summary.neighborhoodInput.text?.toString().orEmpty())
                addProperty("city", summary.cityInput.text?.toString().orEmpty())
            }
            // Falls back to the first option for the sale type when no chip is checked.
            placeOrder(
                customer,
                selectedPayment?.text?.toString() ?: paymentOptions.first(),
                summary.notesInput.text?.toString().orEmpty()
            )
        }

        dialog.show()
    }

    /**
     * Shows the cart lines through SummaryLinesAdapter, whose rows remove their line on a tap.
     */
    internal fun renderItems(summary: DialogOrderSummaryBinding, dialog: Dialog) {
        summary.summaryItemsList.adapter = SummaryLinesAdapter(this, summary, dialog)
    }

    internal class SummaryLineHolder(val binding: ItemOrderSummaryLineBinding) : RecyclerView.ViewHolder(binding.root)

    private fun placeOrder(customer: JsonObject, paymentMethod: String, notes: String) {
        // Prevents a second submission while one is in flight. The end of this launch enables
        // checkout again only if the cart still has items.
        binding.checkoutButton.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // The fragment itself is passed along with the customer, payment method and
                    // notes.
                    submitOrder(this@QuickSaleFragment, customer, paymentMethod, notes)
                }
            }.onSuccess { response ->
                val orderId = response.int("order_id", response.obj("order").int("id"))
                // The cart is cleared only on success, so after a failure the lines stay for
                // another try.
                cart.clear()
                renderCart()
                selectedTable = null
                // Reloads the catalog so the tables list reflects the new order.
                load()
                val pix = response.obj("pix")
                val copy = pix.string("copy_paste")
                val qr = pix.string("qr_base64")
                // The Pix screen opens only with a positive order id and at least one of the
                // copy-paste code or the QR image.
                if (orderId > 0 && (copy.isNotBlank() || qr.isNotBlank())) {
                    startActivity(
                        Intent(requireContext(), PixPaymentActivity::class.java)
                            .putExtra(PixPaymentActivity.EXTRA_ORDER_ID, orderId)
                            .putExtra(PixPaymentActivity.EXTRA_COPY_PASTE, copy)
                            .putExtra(PixPaymentActivity.EXTRA_QR_BASE64, qr)
                            .putExtra(PixPaymentActivity.EXTRA_WHATSAPP_SENT, pix.get("whatsapp_sent")?.asBoolean == true)
                            .putExtra(PixPaymentActivity.EXTRA_MODE, type),
                    )
                } else {
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle("Pedido criado!")
                        .setMessage(
                            if (orderId > 0) "Pedido #$orderId enviado para a operação."
                            else "O pedido foi enviado para a operação.",
                        )
                        .setPositiveButton("OK", null)
                        .show()
                }
            }.onFailure {
                // As in load, cancellation is rethrown so a destroyed view is not treated as a
                // failed order.
                if (it is CancellationException) throw it
                Snackbar.make(binding.root, it.message ?: "Não foi possível criar o pedido", Snackbar.LENGTH_LONG).show()
            }
            binding.checkoutButton.isEnabled = cart.isNotEmpty()
        }
    }

    internal fun currency(value: Double) = brl.format(value)
    /**
     * Converts dp to pixels and truncates: at density 2.625, dp(44) gives 115.5 and becomes 115.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        // Releases the view tree the binding holds while the fragment itself may live on; after
        // this, reading binding throws.
        _binding = null
        super.onDestroyView()
    }
}
