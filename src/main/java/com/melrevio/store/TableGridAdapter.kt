/*
 * Renders GarcomTable entries as grid cards showing the name, a coloured status label, the current
 * total or the client name, and a badge for new kiosk orders. submit replaces the list wholesale
 * and redraws it. bind maps the values of each entry onto the views and forwards taps to the
 * onClick given at construction.
 */
package com.melrevio.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemGarcomTableBinding
import com.melrevio.store.model.GarcomTable

class TableGridAdapter(
    private val onClick: (GarcomTable) -> Unit,
) : RecyclerView.Adapter<TableGridAdapter.Holder>() {

    private val items = mutableListOf<GarcomTable>()

    fun submit(values: List<GarcomTable>) {
        items.clear(); items.addAll(values); notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemGarcomTableBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position], onClick)
    }

    class Holder(private val binding: ItemGarcomTableBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(table: GarcomTable, onClick: (GarcomTable) -> Unit) = binding.apply {
            tableName.text = table.name
            val ctx = root.context
            // Status matching is exact and case-sensitive, so any other string, including an empty
            // one, shows as LIVRE.
            when (table.status) {
                "ocupada" -> {
                    tableStatus.text = "OCUPADA"
                    tableStatus.setTextColor(ctx.getColor(R.color.error))
                }
                "aguardando" -> {
                    tableStatus.text = "AGUARDANDO"
                    tableStatus.setTextColor(ctx.getColor(R.color.orange_500))
                }
                else -> {
                    tableStatus.text = "LIVRE"
                    tableStatus.setTextColor(ctx.getColor(R.color.success))
                }
            }
            tableTotal.text = when {
                // For example, 1250 cents becomes 12.5, then "R$ 12.50", then "R$ 12,50". A total
                // of zero or below falls through to the client name, and then to an empty string.
                table.currentTotalCents > 0 -> "R$ %.2f".format(table.currentTotalCents / 100.0).replace('.', ',')
                table.clientName.isNotBlank() -> table.clientName
                else -> ""
            }
            // GONE instead of INVISIBLE lets the badge's space collapse when there are no new
            // orders.
            tableBadge.visibility = if (table.newKioskOrdersCount > 0) View.VISIBLE else View.GONE
            root.setOnClickListener { onClick(table) }
        }
    }
}
