/*
 * Closes a table's bill: it loads the table's orders, shows the total in Brazilian real format,
 * and previews one of three payment modes. The modes are full payment, an equal split by people,
 * or a split by items. onCreate checks the extras, wires the listeners and calls load. load stores
 * the fetched orders and calls render, which rebuilds one checkbox per item into itemChecks.
 * updateBreakdown then refreshes the preview whenever the mode, the people count or a checkbox
 * changes. closeTable reads that same state to build (label, amount, method) splits in whole cents
 * and send them.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityTableCloseBinding
import com.melrevio.store.model.MerchantOrder
import com.melrevio.store.model.MerchantOrderItem
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TableCloseActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_TABLE_ID = "table_id"
        const val EXTRA_ORDER_ID = "order_id"
        const val EXTRA_TABLE_NAME = "table_name"
    }

    private lateinit var binding: ActivityTableCloseBinding
    private var tableId = 0
    private var referenceOrderId = 0
    private val api by lazy { MerchantApi.get(this) }

    private var orders: List<MerchantOrder> = emptyList()
    /**
     * Each item is paired with its checkbox in the order of the flattened order items. render
     * rebuilds this list, and updateBreakdown and closeTable read it, so its indices match those
     * of the list reconcileParts returns.
     */
    private val itemChecks = mutableListOf<Pair<MerchantOrderItem, CheckBox>>()
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTableCloseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        tableId = intent.getIntExtra(EXTRA_TABLE_ID, 0)
        referenceOrderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        // 0 is the default when an extra is missing, so a screen without both ids finishes before
        // any listener or network call is set up.
        if (tableId <= 0 || referenceOrderId <= 0) {
            finish()
            return
        }

        binding.toolbar.title = intent.getStringExtra(EXTRA_TABLE_NAME).orEmpty().ifBlank { "Fechar mesa" }
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.payment.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("Dinheiro", "PIX", "Crédito", "Débito")
        )

        // The listener also fires when a button is unchecked; returning early means each mode
        // switch updates visibility and the breakdown once, from the newly checked button.
        binding.splitMode.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            binding.peopleLayout.isVisible = checkedId == R.id.modePeople
            binding.itemsContainer.isVisible = checkedId == R.id.modeItems
            updateBreakdown()
        }
        binding.peopleCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // Every keystroke recomputes the preview; empty or non-numeric text is treated as one
            // person in updateBreakdown.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = updateBreakdown()
            override fun afterTextChanged(s: Editable?) = Unit
        })

        binding.closeButton.setOnClickListener { closeTable() }
        binding.orderButton.setOnClickListener {
            startActivity(Intent(this, OrderDetailActivity::class.java).putExtra(EXTRA_ORDER_ID, referenceOrderId))
        }
        load()
    }

    private fun load() {
        binding.progress.isVisible = true
        binding.closeButton.isEnabled = false
        lifecycleScope.launch {
            // runCatching also catches a failure of the fallback detailedOrder call, so either
            // fetch failing ends in the retry snackbar.
            runCatching {
                // Without open orders for the table, fall back to the reference order alone
                withContext(Dispatchers.IO) { api.openTableOrders(tableId).ifEmpty { listOf(api.detailedOrder(referenceOrderId)) } }
            }.onSuccess { tableOrders ->
                orders = tableOrders
                render()
            }.onFailure {
                Snackbar.make(binding.root, it.message ?: "Não foi possível carregar a comanda", Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry) { load() }.show()
            }
            // This runs after both success and failure. The close button is enabled only when
            // orders is non-empty, so a failed first load leaves it disabled until a retry
            // succeeds.
            binding.progress.isVisible = false
            binding.closeButton.isEnabled = orders.isNotEmpty()
        }
    }

    private fun render() {
        // The total comes from each order's payable, not from item totals, so the items mode shows
        // any gap between the two as the remaining balance.
        val total = orders.sumOf { it.payable }
        binding.total.text = brl.format(total)
        // The first non-blank customer name among the orders wins; if there is none, a generic
        // label is shown.
        binding.customer.text = orders.map { it.customerName }.firstOrNull { it.isNotBlank() } ?: "Cliente da mesa"
        binding.orderInfo.text = orders.joinToString("  •  ") { it.displayId } +
            "  •  ${orders.sumOf { o -> o.items.sumOf { it.quantity } }} itens"

        // Clearing both the views and the pairs first keeps a re-render from duplicating
        // checkboxes.
        binding.itemsContainer.removeAllViews()
        itemChecks.clear()
        val allItems = orders.flatMap { it.items }
        allItems.forEach { item ->
            val check = CheckBox(this).apply {
                text = "${item.quantity}x ${item.name}\n${brl.format(item.calculatedTotal)}"
                setTextColor(getColor(R.color.text_primary))
                textSize = 14f
                // Every item starts selected, so the items mode can be submitted without touching
                // any checkbox.
                isChecked = true
                setPadding(4.dp(), 7.dp(), 4.dp(), 7.dp())
                setOnCheckedChangeListener { _, _ -> updateBreakdown() }
            }
            itemChecks += item to check
            binding.itemsContainer.addView(check)
        }
        updateBreakdown()
    }

    private fun updateBreakdown() {
        val total = orders.sumOf { it.payable }
        binding.breakdown.text = when (binding.splitMode.checkedButtonId) {
            R.id.modePeople -> {
                // The count is clamped to 1..30: "45" becomes 30, "0" becomes 1, and blank text
                // gives 1.
                val people = binding.peopleCount.text?.toString()?.toIntOrNull()?.coerceIn(1, 30) ?: 1
                val parts = equalParts(total, people)
                "Divisão por $people pessoas\n" + parts.mapIndexed { i, value ->
                    "Pessoa ${i + 1}: ${brl.format(value)}"
                }.joinToString("\n")
            }
            R.id.modeItems -> {
                val selected = itemChecks.filter { it.second.isChecked }.sumOf { it.first.calculatedTotal }
                // The remaining amount is floored at zero when the selected item totals exceed the
                // payable total.
                val remaining = (total - selected).coerceAtLeast(0.0)
                "Itens selecionados: ${brl.format(selected)}\nRestante da mesa: ${brl.format(remaining)}\nTodos os itens precisam estar selecionados para concluir."
            }
            else -> "Pagamento integral\nTotal a receber: ${brl.format(total)}"
        }
    }

    private fun closeTable() {
        val total = orders.sumOf { it.payable }
        val method = binding.payment.selectedItem.toString()
        val splitMode = binding.splitMode.checkedButtonId
        // Full payment sends an empty split list, and the person count passed to the API is then
        // 1.
        val splits = when (splitMode) {
            R.id.modePeople -> {
                val people = binding.peopleCount.text?.toString()?.toIntOrNull()?.coerceIn(1, 30) ?: 1
                equalParts(total, people).mapIndexed { index, amount ->
                    Triple("Pessoa ${index + 1}", amount, method)
                }
            }
            R.id.modeItems -> {
                // The items mode refuses to close while any item is unchecked, so no part of the
                // bill is left unpaid.
                if (itemChecks.any { !it.second.isChecked }) {
                    Snackbar.make(binding.root, "Selecione todos os itens para fechar a mesa sem deixar saldo pendente.", Snackbar.LENGTH_LONG).show()
                    return
                }
                // The item amounts are rounded and adjusted so that their sum matches the payable
                // total rather than the raw item totals.
                val amounts = reconcileParts(itemChecks.map { it.first.calculatedTotal }, total)
                itemChecks.mapIndexed { index, pair ->
                    Triple("${index + 1}. ${pair.first.name}", amounts[index], method)
                }
            }
            else -> emptyList()
        }

        binding.progress.isVisible = true
        binding.closeButton.isEnabled = false
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    api.closeTable(
                        tableId,
                        referenceOrderId,
                        method,
                        if (splitMode == R.id.modePeople) splits.size else 1,
                        splits
                    )
                }
            }.onSuccess {
                Snackbar.make(binding.root, "Mesa fechada e pagamento registrado.", Snackbar.LENGTH_SHORT).show()
                // The short delay lets the success snackbar appear before the screen finishes.
                binding.root.postDelayed({ finish() }, 700)
            }.onFailure {
                // On failure, the button is re-enabled so the user can submit again with the same
                // choices.
                binding.progress.isVisible = false
                binding.closeButton.isEnabled = true
                Snackbar.make(binding.root, it.message ?: "Não foi possível fechar a mesa", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    // Splits the total in cents; the first parts take the leftover cents
    private fun equalParts(total: Double, people: Int): List<Double> {
        // Example: a total of 100.00 split among 3 people gives 10000 cents, a base of 3333 and a
        // remainder of 1. The parts are 33.34, 33.33 and 33.33, which sum back to 100.00.
        val cents = Math.rint(total * 100).toInt()
        val base = cents / people
        val remainder = cents % people
        return List(people) { index -> (base + if (index < remainder) 1 else 0) / 100.0 }
    }

    // Rounds each value to cents and lets the last one absorb the difference to the total
    private fun reconcileParts(values: List<Double>, total: Double): List<Double> {
        // An empty list is returned as is, since there is no last element to absorb the
        // difference.
        if (values.isEmpty()) return values
        val rounded = values.map { Math.rint(it * 100) / 100.0 }.toMutableList()
        // Example: values 10.00 and 5.50 with a total of 16.00 give a last part of 5.50 + 16.00 −
        // 15.50 = 6.00. The last part never drops below 0.01.
        rounded[rounded.lastIndex] = (rounded.last() + total - rounded.sum()).coerceAtLeast(0.01)
        return rounded
    }

    /**
     * The result is truncated: at a density of 2.625, 7 becomes 18.375, which is stored as 18
     * pixels.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density).toInt()
}
