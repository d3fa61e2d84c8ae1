/*
 * Loads a table's open tab from GarcomApi off the main thread and renders its items, total and
 * empty state, keeping the last response in currentOrder. The remove, add-item and checkout
 * actions depend on that stored order, so they do nothing or show a warning until a load has
 * succeeded. Transferring the tab fetches the tables, asks for a target, opens that table if it is
 * free, merges this table into it, then starts this screen for the target and finishes. Network
 * calls run in lifecycleScope inside runCatching, so a failure ends in a Snackbar or, for silent
 * reloads, is dropped.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityGarcomOrderBinding
import com.melrevio.store.model.GarcomOrderDetail
import com.melrevio.store.model.GarcomOrderItem
import com.melrevio.store.model.GarcomTable
import com.melrevio.store.model.centsToReais
import com.melrevio.store.network.GarcomApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Waiter screen for a table's tab: shows the order, lets the waiter remove items, jump to the
 * catalog to add more, transfer the tab to another table and continue to checkout.
 * Requires a table id passed via [EXTRA_MESA_ID].
 */
class GarcomOrderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGarcomOrderBinding
    private val api by lazy { GarcomApi.get(this) }
    /**
     * Row callbacks go to confirmRemove, so every removal passes through a confirmation dialog
     * first.
     */
    private val adapter = OrderLineAdapter(::confirmRemove)
    /**
     * Brazilian real formatter for the total; cent amounts are converted by centsToReais before
     * they are formatted.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    private var mesaId: Int = 0
    /**
     * Null until the first successful load and set only in render, so it always holds the last
     * order returned by tableOrder or removeItem.
     */
    private var currentOrder: GarcomOrderDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 0, and any id of 0 or less finishes the screen before the
        // layout is inflated, which leaves binding uninitialized.
        mesaId = intent.getIntExtra(EXTRA_MESA_ID, 0)
        if (mesaId <= 0) { finish(); return }
        api.lastOpenedMesaId = mesaId

        binding = ActivityGarcomOrderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.itemsList.layoutManager = LinearLayoutManager(this)
        binding.itemsList.adapter = adapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        // Pull-to-refresh uses the spinner path, so a failed refresh shows an error.
        binding.swipeRefresh.setOnRefreshListener { load() }

        binding.addItemButton.setOnClickListener { openCatalog() }
        binding.mergeButton.setOnClickListener { openMergeDialog() }
        binding.closeBillButton.setOnClickListener { openCheckout() }

        load()
    }

    /**
     * onResume also runs right after onCreate, so opening the screen starts two loads, and
     * whichever finishes last is the one rendered.
     */
    override fun onResume() {
        super.onResume()
        // Silent reload when coming back to this screen.
        if (::binding.isInitialized) load(showSpinner = false)
    }

    /**
     * With showSpinner false, no progress bar or error is shown and a failure keeps the previous
     * render; the refresh indicator is cleared in both cases.
     */
    private fun load(showSpinner: Boolean = true) {
        if (showSpinner) binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.tableOrder(mesaId) } }
                .onSuccess { render(it) }
                .onFailure { if (showSpinner) Snackbar.make(binding.root, it.message ?: "Não foi possível carregar a comanda", Snackbar.LENGTH_LONG).show() }
            if (showSpinner) binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun render(order: GarcomOrderDetail) {
        currentOrder = order
        binding.toolbar.title = order.mesaName.ifBlank { "Comanda" }
        binding.totalText.text = "Total: ${brl.format(centsToReais(order.totalCents))}"
        adapter.submit(order.items)
        val hasItems = order.items.isNotEmpty()
        binding.emptyText.visibility = if (hasItems) View.GONE else View.VISIBLE
        // Checkout is gated on the total rather than the item count, so a non-empty tab whose
        // items sum to 0 cents cannot be closed.
        binding.closeBillButton.isEnabled = order.totalCents > 0
    }

    private fun confirmRemove(item: GarcomOrderItem) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Remover item")
            .setMessage("Remover ${item.qty}x ${item.name} da comanda?")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Remover") { _, _ -> removeItem(item.id) }
            .show()
    }

    private fun removeItem(orderItemId: Int) {
        // Does nothing until an order has loaded, because the removal needs the order id, not the
        // table id.
        val orderId = currentOrder?.id ?: return
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching {
                // The call returns the updated order, which is rendered directly without another
                // load.
                withContext(Dispatchers.IO) { api.removeItem(orderId, orderItemId) }
            }.onSuccess { render(it) }
             .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível remover o item", Snackbar.LENGTH_LONG).show() }
            binding.progress.visibility = View.GONE
        }
    }

    private fun openCatalog() {
        val orderId = currentOrder?.id ?: run {
            Snackbar.make(binding.root, "Aguarde a comanda carregar.", Snackbar.LENGTH_SHORT).show(); return
        }
        startActivity(Intent(this, GarcomCatalogActivity::class.java).putExtra(GarcomCatalogActivity.EXTRA_ORDER_ID, orderId))
    }

    private fun openCheckout() {
        val order = currentOrder ?: return
        // The total passed on is the one from the last render, not a fresh read.
        startActivity(Intent(this, GarcomCheckoutActivity::class.java)
            .putExtra(GarcomCheckoutActivity.EXTRA_ORDER_ID, order.id)
            .putExtra(GarcomCheckoutActivity.EXTRA_MESA_ID, mesaId)
            .putExtra(GarcomCheckoutActivity.EXTRA_TOTAL_CENTS, order.totalCents))
    }

    private fun openMergeDialog() {
        lifecycleScope.launch {
            // A failed table fetch becomes an empty list, so a network error shows the "no other
            // table" message.
            val tables = runCatching { withContext(Dispatchers.IO) { api.tables() } }.getOrDefault(emptyList())
            // Any other table can receive this tab; occupied ones are marked in the list.
            val others = tables.filter { it.id != mesaId }
            if (others.isEmpty()) {
                Snackbar.make(binding.root, "Nenhuma outra mesa disponível.", Snackbar.LENGTH_SHORT).show()
                return@launch
            }
            // Labels keep the order of others, so the index that setItems passes back selects the
            // matching table.
            val labels = others.map { it.name + if (it.isFree) "" else " (ocupada)" }.toTypedArray()
            MaterialAlertDialogBuilder(this@GarcomOrderActivity)
                .setTitle("Transferir esta mesa para…")
                .setItems(labels) { _, which -> confirmMerge(others[which]) }
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun confirmMerge(target: GarcomTable) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Transferir para ${target.name}")
            .setMessage("Todos os itens desta comanda serão movidos para ${target.name}. Esta mesa ficará livre. Confirma?")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Transferir") { _, _ -> doMerge(target.id) }
            .show()
    }

    private fun doMerge(targetMesaId: Int) {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Free target ⇒ open it first, then move this table's order onto it.
                    val target = api.tables().firstOrNull { it.id == targetMesaId }
                    // The target is opened before the merge when it is free.
                    if (target != null && target.isFree) api.openTable(targetMesaId)
                    api.mergeTables(targetMesaId, listOf(mesaId))
                }
            }.onSuccess {
                Snackbar.make(binding.root, "Mesa transferida.", Snackbar.LENGTH_SHORT).show()
                // Open the target table's tab and close this one.
                startActivity(Intent(this@GarcomOrderActivity, GarcomOrderActivity::class.java)
                    .putExtra(EXTRA_MESA_ID, targetMesaId))
                // This screen closes because this table's tab has been moved onto the target.
                finish()
            }.onFailure {
                Snackbar.make(binding.root, it.message ?: "Não foi possível transferir a mesa", Snackbar.LENGTH_LONG).show()
            }
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * Intent key for the table id; a value that is absent or 0 or less makes onCreate finish at
     * once.
     */
    companion object { const val EXTRA_MESA_ID = "mesa_id" }
}
