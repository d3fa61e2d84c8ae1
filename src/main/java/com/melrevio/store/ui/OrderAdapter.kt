/*
 * Renders MerchantOrder rows with id, status, customer, a detail line, a type-and-time label and a
 * total in Brazilian reais, forwarding taps to onClick. submit replaces the whole list and redraws
 * every row.
 */
package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.R
import com.melrevio.store.databinding.ItemOrderBinding
import com.melrevio.store.model.MerchantOrder
import java.text.NumberFormat
import java.util.Locale

class OrderAdapter(
    private val onClick: (MerchantOrder) -> Unit
) : RecyclerView.Adapter<OrderAdapter.Holder>() {
    private val items = mutableListOf<MerchantOrder>()
    /**
     * One pt-BR currency formatter is made per adapter and reused for every row.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    /**
     * Matching is case-insensitive, so "PICKUP" gives "Retirada" and "Mesa" gives "Mesa"; any
     * other value, blank included, is shown as "Delivery".
     */
    private fun typeLabel(order: MerchantOrder) = when (order.type.lowercase()) {
        "pickup" -> "Retirada"
        "dinein", "table", "mesa" -> "Mesa"
        else -> "Delivery"
    }

    fun submit(values: List<MerchantOrder>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) { holder.bind(items[position]) }
    override fun getItemCount(): Int = items.size

    inner class Holder(private val binding: ItemOrderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(order: MerchantOrder) = binding.apply {
            orderId.text = order.displayId
            status.text = order.status
            customer.text = order.customerName
            // Falls back in order: address, then payment method, then "Pedido" plus the type
            // label. For example, a blank address and payment method on a "pickup" order give
            // "Pedido Retirada".
            details.text = order.address.ifBlank { order.paymentMethod.ifBlank { "Pedido ${typeLabel(order)}" } }
            // For a value shaped yyyy-MM-ddTHH:mm:ss, keeping 16 characters and swapping T for a
            // space leaves yyyy-MM-dd HH:mm. Shorter strings are kept whole.
            type.text = "${typeLabel(order)} • ${order.createdAt.take(16).replace('T',' ')}"
            total.text = brl.format(order.payable)
            status.setTextColor(root.context.getColor(
                when {
                    order.isNew -> R.color.error
                    order.isFinal -> R.color.text_secondary
                    else -> R.color.success
                }
            ))
            // The listener is set on every bind because holders are reused, and each new listener
            // captures the order now shown.
            root.setOnClickListener { onClick(order) }
        }
    }
}
