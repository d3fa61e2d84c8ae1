/*
 * Shows the menu for one order as category tabs and lets the user add one item at a time, with
 * optional add-ons and a note. onCreate reads the order id from the intent, wires the tab listener
 * and starts load. load fills `categories`, which showCategory indexes by tab position to feed the
 * adapter. Tapping an item opens a dialog built in code; its confirm button checks the add-on
 * selection limits, then hands a single cart line to addToOrder. Both network calls run on the IO
 * dispatcher inside lifecycleScope and share the progress view.
 */
package com.melrevio.store

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityGarcomCatalogBinding
import com.melrevio.store.model.GarcomCartAddon
import com.melrevio.store.model.GarcomCartLine
import com.melrevio.store.model.GarcomCatalogItem
import com.melrevio.store.model.GarcomCategory
import com.melrevio.store.model.centsToReais
import com.melrevio.store.network.GarcomApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GarcomCatalogActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGarcomCatalogBinding
    private val api by lazy { GarcomApi.get(this) }
    /**
     * Stays 0 when the intent carries no EXTRA_ORDER_ID extra; addToOrder sends whatever value is
     * here.
     */
    private var orderId = 0
    private val adapter = CatalogItemAdapter { openAddDialog(it) }
    /**
     * Holds only categories with at least one active item, in tab order, so a tab position is an
     * index into this list.
     */
    private var categories: List<GarcomCategory> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        binding = ActivityGarcomCatalogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.itemsList.layoutManager = LinearLayoutManager(this)
        binding.itemsList.adapter = adapter
        // Only selection swaps the list; reselecting the current tab does nothing.
        binding.categoryTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showCategory(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.catalog() } }
                .onSuccess { catalog ->
                    categories = catalog.getCategoriesWithItems().filter { it.items.any { item -> item.isActive } }
                    // Clearing first keeps the tabs aligned with the new list if load runs again.
                    binding.categoryTabs.removeAllTabs()
                    categories.forEach { category ->
                        binding.categoryTabs.addTab(binding.categoryTabs.newTab().setText(category.name))
                    }
                    // Shows the first category's items; with no categories the list is left as it
                    // was.
                    if (categories.isNotEmpty()) showCategory(0)
                }
                .onFailure { error ->
                    Snackbar.make(
                        binding.root,
                        error.message ?: "Não foi possível carregar o cardápio",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            // runCatching absorbs the error, so this runs after either branch and the spinner
            // hides on success and on failure.
            binding.progress.visibility = View.GONE
        }
    }

    private fun showCategory(position: Int) {
        // An out-of-range position returns without touching the list.
        val category = categories.getOrNull(position) ?: return
        adapter.submit(category.items.filter { it.isActive })
    }

    private fun openAddDialog(item: GarcomCatalogItem) {
        val money = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(12), dp(20), dp(4))
        }
        // Maps an add-on category id to its checkboxes, each paired with the cart add-on it stands
        // for; the confirm handler reads this to count and collect selections.
        val checkboxes = mutableMapOf<Int, MutableList<Pair<CheckBox, GarcomCartAddon>>>()
        item.addonCategories.forEachIndexed { index, category ->
            content.addView(TextView(this).apply {
                text = category.name + if (category.required) " (obrigatório)" else ""
                setTextColor(getColor(R.color.navy_950))
                textSize = 14f
                // The first heading gets 4dp of top space, later ones 14dp to separate groups.
                setPadding(0, dp(if (index == 0) 4 else 14), 0, dp(4))
            })
            // Created even when no add-on is active, so such a category counts as zero selected.
            checkboxes[category.id] = mutableListOf()
            // Inactive add-ons get no checkbox and cannot be chosen.
            category.addons.filter { it.isActive }.forEach { addon ->
                val checkbox = CheckBox(this).apply {
                    // The price suffix appears only for a positive price; free add-ons show the
                    // name alone.
                    text = addon.name + if (addon.priceCents > 0) "  (+${money.format(centsToReais(addon.priceCents))})" else ""
                }
                content.addView(checkbox)
                checkboxes[category.id]!!.add(checkbox to GarcomCartAddon(addon.id, addon.name, addon.priceCents))
            }
        }
        val note = EditText(this).apply {
            hint = "Observação (opcional)"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        content.addView(TextView(this).apply {
            text = "Observação"
            setTextColor(getColor(R.color.navy_950))
            textSize = 14f
            setPadding(0, dp(14), 0, dp(4))
        })
        content.addView(note)

        MaterialAlertDialogBuilder(this)
            .setTitle(item.name)
            .setView(ScrollView(this).apply { addView(content) })
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Adicionar") { _, _ ->
                // Categories whose selection count breaks the required/min/max rules
                val invalidCategories = item.addonCategories.filter { category ->
                    val selected = checkboxes[category.id].orEmpty().count { it.first.isChecked }
                    (category.required && selected < maxOf(category.minSelect, 1)) ||
                        (category.maxSelect > 0 && selected > category.maxSelect)
                }
                // A required category with minSelect 0 still needs one ticked box, and maxSelect 0
                // means no upper limit; with minSelect 2 and maxSelect 3, two or three ticks pass.
                // Non-required categories ignore minSelect.
                if (invalidCategories.isNotEmpty()) {
                    Snackbar.make(
                        binding.root,
                        "Confira: ${invalidCategories.joinToString(", ") { it.name }}",
                        Snackbar.LENGTH_LONG
                    ).show()
                    // Only the send is skipped; the dialog button has already dismissed the
                    // dialog.
                    return@setPositiveButton
                }
                // mutableMapOf keeps insertion order, so add-ons are listed by category, then in
                // checkbox order.
                val addons = checkboxes.values.flatten().filter { it.first.isChecked }.map { it.second }
                // Quantity is fixed at 1, and a blank or missing note becomes an empty string.
                addToOrder(GarcomCartLine(item.id, 1, note.text?.toString()?.trim().orEmpty(), addons))
            }
            .show()
    }

    private fun addToOrder(line: GarcomCartLine) {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Each confirmation sends a one-element list.
            runCatching { withContext(Dispatchers.IO) { api.addItems(orderId, listOf(line)) } }
                .onSuccess { Snackbar.make(binding.root, "Item lançado.", Snackbar.LENGTH_SHORT).show() }
                .onFailure {
                    Snackbar.make(
                        binding.root,
                        it.message ?: "Não foi possível lançar o item",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            // As in load, the spinner hides after either outcome.
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * Converts dp to pixels and truncates; 20 at density 2.75 gives 55.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    /**
     * Callers put the order id under this key in the launching intent.
     */
    companion object { const val EXTRA_ORDER_ID = "order_id" }
}
