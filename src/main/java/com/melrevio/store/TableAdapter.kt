/*
 * Shows an editable admin list of store tables in a RecyclerView, where each row has a name, an
 * occupancy status and a QR thumbnail loaded through MerchantApi. submit replaces the whole list
 * and redraws it. onBindViewHolder passes each entry to Holder.bind, which wires the rename, click
 * and action-menu callbacks and launches a coroutine in the shared scope to fetch and decode the
 * QR. onViewRecycled cancels that coroutine, so a pending load cannot land on a row that is being
 * reused.
 */
package com.melrevio.store

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ItemTableBinding
import com.melrevio.store.model.StoreTable
import com.melrevio.store.network.MerchantApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lista admin de mesas: nome editável + status + miniatura do QR.
 * Tap abre a mesa; o popup de ações amplia o QR ou exclui a mesa.
 */
class TableAdapter(
    val api: MerchantApi,
    private val scope: CoroutineScope,
    private val onClick: (StoreTable) -> Unit,
    private val onQrClick: (StoreTable) -> Unit,      // amplia o QR dessa mesa
    private val onRename: (StoreTable, String) -> Unit,
    private val onDelete: (StoreTable) -> Unit,       // exclui a mesa
) : RecyclerView.Adapter<TableAdapter.Holder>() {

    /**
     * Backing list for the rows, changed only by submit.
     */
    private val values = mutableListOf<StoreTable>()

    fun submit(items: List<StoreTable>) {
        // The full redraw means every visible row is rebound, which restarts its QR load.
        values.clear(); values.addAll(items); notifyDataSetChanged()
    }

    override fun getItemCount() = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemTableBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(values[position])
    }

    /**
     * Cancelling here stops an in-flight QR request from setting its bitmap on a view that is
     * about to show another table.
     */
    override fun onViewRecycled(holder: Holder) {
        holder.qrJob?.cancel()
        super.onViewRecycled(holder)
    }

    inner class Holder(private val binding: ItemTableBinding) : RecyclerView.ViewHolder(binding.root) {
        var qrJob: Job? = null

        fun bind(table: StoreTable) = binding.apply {
            name.setText(table.name)
            // Rename fires whenever the field loses focus, even if the text did not change, and
            // sends "" when the text is null.
            name.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) onRename(table, name.text?.toString().orEmpty())
            }
            status.text = if (table.occupied) "OCUPADA" else "LIVRE"
            status.setTextColor(root.context.getColor(
                if (table.occupied) R.color.status_occupied else R.color.success))
            actionsButton.setOnClickListener {
                // Index 0 means enlarge the QR and any other index means delete, so the order of
                // this array must match the check below.
                val opts = arrayOf("Ver QR ampliado", "Excluir mesa")
                MaterialAlertDialogBuilder(root.context)
                    .setTitle(table.name)
                    .setItems(opts) { _, which ->
                        if (which == 0) onQrClick(table) else onDelete(table)
                    }
                    .show()
            }
            // A tap anywhere on the row that is not the actions button opens the table.
            root.setOnClickListener { onClick(table) }

            // Miniatura do QR (decodifica em bitmap)
            qrThumb.setImageDrawable(null)
            // A holder can be rebound without being recycled, so the previous load is cancelled
            // before a new one starts.
            qrJob?.cancel()
            qrJob = scope.launch {
                // A failed request or decode gives null and leaves the thumbnail blank instead of
                // throwing.
                val bytes = runCatching { withContext(Dispatchers.IO) { api.mesaQrBytes(table.id) } }.getOrNull()
                val bmp = bytes?.let { runCatching { BitmapFactory.decodeByteArray(it, 0, it.size) }.getOrNull() }
                bmp?.let { qrThumb.setImageBitmap(it) }
            }
        }
    }
}
