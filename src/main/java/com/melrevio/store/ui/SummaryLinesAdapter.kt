/*
 * Shows the cart's lines in the order-summary dialog, one row each with quantity, name, subtotal
 * and add-ons. Tapping a row removes that line from the fragment's cart, redraws the cart and the
 * dialog's items, refreshes the dialog total, and closes the dialog once the cart is empty.
 */
package com.melrevio.store.ui

import android.app.Dialog
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.melrevio.store.databinding.DialogOrderSummaryBinding
import com.melrevio.store.databinding.ItemOrderSummaryLineBinding
import com.melrevio.store.ui.QuickSaleFragment.SummaryLineHolder

internal class SummaryLinesAdapter(
    private val fragment: QuickSaleFragment,
    private val summary: DialogOrderSummaryBinding,
    private val dialog: Dialog,
) : RecyclerView.Adapter<SummaryLineHolder>() {
    /**
     * A copy taken when the adapter is built, so removals change fragment.cart but not this list;
     * the click handler therefore calls renderItems after each removal.
     */
    val lines = fragment.cart.values.toList()

    override fun getItemCount(): Int = lines.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryLineHolder {
        val binding = ItemOrderSummaryLineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SummaryLineHolder(binding)
    }

    override fun onBindViewHolder(holder: SummaryLineHolder, position: Int) {
        val item = lines[position]
        holder.binding.lineTitle.text = "${item.quantity}x ${item.product.name}"
        holder.binding.lineTotal.text = fragment.currency(item.subtotal)
        // Example: add-ons of 2 bacon and 1 cheese give "2x Bacon, 1x Cheese", while no add-ons
        // give an empty string and hide the add-on text.
        val addonsText = item.addons.joinToString { "${it.quantity}x ${it.addon.name}" }
        holder.binding.lineAddons.isVisible = addonsText.isNotBlank()
        holder.binding.lineAddons.text = addonsText
        holder.binding.root.setOnClickListener {
            fragment.cart.remove(item.signature)
            fragment.renderCart()
            fragment.renderItems(summary, dialog)
            // The total is summed again over what remains in the cart, so an empty cart shows the
            // currency text for 0.
            summary.summaryTotal.text = fragment.currency(fragment.cart.values.sumOf { line -> line.subtotal })
            if (fragment.cart.isEmpty()) {
                dialog.dismiss()
            }
        }
    }
}
