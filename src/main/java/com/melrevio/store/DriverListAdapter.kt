/*
 * Renders a list of delivery drivers as tappable pill-shaped labels built entirely in code. submit
 * replaces the whole backing list and redraws every row. onCreateViewHolder styles each label
 * once, and Holder.bind sets the text, background and click handler for each driver. Taps are
 * reported through the callback given to the constructor.
 */
package com.melrevio.store

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.model.DeliveryTrackingDriver

class DriverListAdapter(
    private val onClick: (DeliveryTrackingDriver) -> Unit,
) : RecyclerView.Adapter<DriverListAdapter.Holder>() {
    /**
     * The adapter keeps its own list: submit copies the elements in, so later changes to the
     * caller's list only appear after submit runs again.
     */
    private val items = mutableListOf<DeliveryTrackingDriver>()

    fun submit(values: List<DeliveryTrackingDriver>) {
        items.clear()
        items.addAll(values)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context).apply {
            setPadding(dp(parent, 14), dp(parent, 10), dp(parent, 14), dp(parent, 10))
            setBackgroundResource(R.drawable.bg_pill_success)
            setTextColor(Color.WHITE)
            textSize = 13f
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
            ).apply { marginEnd = dp(parent, 8) }
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position], onClick)
    }

    /**
     * Converts density-independent units to pixels, truncating toward zero; for example, 14 at
     * density 2.75 gives 38.5, stored as 38.
     */
    private fun dp(parent: ViewGroup, value: Int): Int =
        (value * parent.resources.displayMetrics.density).toInt()

    class Holder(private val view: TextView) : RecyclerView.ViewHolder(view) {
        fun bind(driver: DeliveryTrackingDriver, onClick: (DeliveryTrackingDriver) -> Unit) {
            // A driver with three active orders reads "Name (3)"; a driver with none shows only
            // the name.
            view.text = driver.name + if (driver.activeOrders.isNotEmpty()) " (${driver.activeOrders.size})" else ""
            // The background is set on every bind because a recycled view may still carry the
            // previous driver's pill.
            view.setBackgroundResource(if (driver.activeOrders.isNotEmpty()) R.drawable.bg_pill_error else R.drawable.bg_pill_success)
            view.setOnClickListener { onClick(driver) }
        }
    }
}
