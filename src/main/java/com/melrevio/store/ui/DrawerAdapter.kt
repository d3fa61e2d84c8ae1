/*
 * Shows the drawer list in a RecyclerView, with section headers and clickable item rows. submit
 * stores the full list and shows all of it. filter always rebuilds the shown list from that stored
 * list, so it has nothing to work on until submit has run. Both redraw every row through
 * notifyDataSetChanged. The view type of each shown row decides which binding is inflated, and
 * clicking an item row passes that item to onClick.
 */
package com.melrevio.store.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.R
import com.melrevio.store.databinding.ItemDrawerRowBinding
import com.melrevio.store.databinding.ItemDrawerSectionBinding

/**
 * Adapter do menu hambúrguer: cabeçalhos de seção e linhas clicáveis com
 * ícone, chevron e pílula de badge. Suporta filtragem por texto.
 */
class DrawerAdapter(private val onClick: (DrawerRow.Item) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the last list given to submit and is the source for every filter call.
     */
    private var all: List<DrawerRow> = emptyList()
    /**
     * Holds the rows actually shown; every position, count and view type is read from this list.
     */
    private var visible: List<DrawerRow> = emptyList()

    fun submit(rows: List<DrawerRow>) {
        all = rows
        visible = rows
        notifyDataSetChanged()
    }

    fun filter(query: String) {
        // A blank query brings back the whole list, sections included. Any other query keeps only
        // items whose title contains it, ignoring case, so "ENTREGA" keeps "Entregas".
        visible = if (query.isBlank()) all else all.filter { r ->
            when (r) {
                is DrawerRow.Section -> false // esconde seções enquanto filtra
                is DrawerRow.Item -> r.title.contains(query, ignoreCase = true)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) =
        if (visible[position] is DrawerRow.Section) TYPE_SECTION else TYPE_ROW

    override fun getItemCount() = visible.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inf = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_SECTION) {
            SectionHolder(ItemDrawerSectionBinding.inflate(inf, parent, false))
        } else {
            RowHolder(ItemDrawerRowBinding.inflate(inf, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType read the same shown row to choose the holder
        // type.
        when (val row = visible[position]) {
            is DrawerRow.Section -> (holder as SectionHolder).bind(row)
            is DrawerRow.Item -> (holder as RowHolder).bind(row)
        }
    }

    inner class SectionHolder(private val b: ItemDrawerSectionBinding) :
        RecyclerView.ViewHolder(b.root) {
        fun bind(s: DrawerRow.Section) {
            b.root.text = s.title
        }
    }

    inner class RowHolder(private val b: ItemDrawerRowBinding) :
        RecyclerView.ViewHolder(b.root) {
        fun bind(item: DrawerRow.Item): ItemDrawerRowBinding {
            b.rowIcon.setImageResource(item.icon)
            b.rowTitle.text = item.title
            // A null badgeText hides the pill, but its text and background are still set just
            // after.
            b.rowBadge.visibility = if (item.badgeText != null) View.VISIBLE else View.GONE
            b.rowBadge.text = item.badgeText
            b.rowBadge.setBackgroundResource(item.badgeBg)
            b.rowChevron.visibility = if (item.chevron) View.VISIBLE else View.GONE

            // Destaque opcional (ex.: linha do Robô)
            b.rowRoot.setBackgroundResource(
                if (item.highlighted) R.drawable.bg_row_highlight else 0
            )

            // The listener is set again on every bind, so a recycled view reports the item it now
            // shows.
            b.root.setOnClickListener { onClick(item) }
            return b
        }
    }

    companion object {
        /**
         * These values only need to differ, so each row maps to exactly one holder type.
         */
        private const val TYPE_SECTION = 0
        private const val TYPE_ROW = 1
    }
}
