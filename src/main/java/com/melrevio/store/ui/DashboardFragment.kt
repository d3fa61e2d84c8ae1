/*
 * Shows a store dashboard. It fetches a snapshot from MerchantApi off the main thread and renders
 * store status, revenue, order counts and up to eight recent orders. The merchant can open or
 * close the store after a confirmation dialog. The last fetched snapshot is cached in a field, so
 * the dialog knows the current state and a successful toggle can re-render without refetching.
 * Loads come from view creation, pull-to-refresh and a 20-second main-thread poll that runs only
 * between onResume and onPause.
 */
package com.melrevio.store.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.MainActivity
import com.melrevio.store.R
import com.melrevio.store.databinding.FragmentDashboardBinding
import com.melrevio.store.model.DashboardSnapshot
import com.melrevio.store.network.MerchantApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DashboardFragment : Fragment() {
    private var _binding: FragmentDashboardBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, which is why load checks _binding
     * before touching it.
     */
    private val binding get() = _binding!!
    /**
     * Lazy because requireContext would fail if called before the fragment is attached.
     */
    private val api by lazy { MerchantApi.get(requireContext()) }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Clicks forward the order id to the host; if the host is not MainActivity, nothing happens.
     */
    private val adapter = OrderAdapter { order -> (activity as? MainActivity)?.openOrder(order.id) }

    /**
     * Holds the default snapshot until the first load succeeds, so an early toggle works from the
     * default's isOpen.
     */
    private var snapshot = DashboardSnapshot()

    /**
     * Each run reschedules itself, so a single post keeps polling until removeCallbacks stops it.
     */
    private val poll = object : Runnable {
        override fun run() {
            load(showSpinner = false)
            handler.postDelayed(this, 20_000)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.recentOrdersList.layoutManager = LinearLayoutManager(requireContext())
        binding.recentOrdersList.adapter = adapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        binding.swipeRefresh.setOnRefreshListener { load(showSpinner = false) }
        binding.quickSellButton.setOnClickListener { (activity as? MainActivity)?.openQuickSale() }
        binding.ordersButton.setOnClickListener { (activity as? MainActivity)?.openOrders() }
        binding.newOrdersBanner.setOnClickListener { (activity as? MainActivity)?.openOrders() }
        binding.storeStatusButton.setOnClickListener { confirmToggle() }
        load(showSpinner = true)
    }

    override fun onResume() {
        super.onResume()
        // Clearing first keeps at most one pending chain; the first poll fires 20 seconds after
        // resume.
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, 20_000)
    }

    override fun onPause() {
        handler.removeCallbacks(poll)
        super.onPause()
    }

    override fun onDestroyView() {
        // Stops the poll chain before the binding is released.
        handler.removeCallbacks(poll)
        _binding = null
        super.onDestroyView()
    }

    private fun load(showSpinner: Boolean) {
        // A refresh or poll arriving after the view is gone returns here instead of throwing from
        // binding.
        if (_binding == null) return
        if (showSpinner) binding.progress.isVisible = true
        viewLifecycleOwner.lifecycleScope.launch {
            // A failure keeps the previous snapshot and shows the exception message, or the
            // fallback text if it has none.
            runCatching { withContext(Dispatchers.IO) { api.dashboard() } }
                .onSuccess { snapshot = it; render(it) }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Erro ao atualizar o painel", Snackbar.LENGTH_LONG).show() }
            // Runs after both success and failure, clearing whichever indicator the caller
            // started.
            binding.progress.isVisible = false
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun render(data: DashboardSnapshot) = binding.apply {
        storeName.text = data.storeName
        storeStatusButton.text = if (data.isOpen) "Aberta" else "Fechada"
        storeStatusButton.setBackgroundColor(requireContext().getColor(if (data.isOpen) R.color.success else R.color.error))
        revenueValue.text = currency(data.revenue)
        ordersValue.text = data.orders.toString()
        ticketValue.text = currency(data.averageTicket)
        newOrdersBanner.text = when {
            // For example, 1 gives "1 pedido aguardando confirmação" and 3 gives "3 pedidos
            // aguardando confirmação".
            data.newOrders > 0 -> "${data.newOrders} pedido${if (data.newOrders > 1) "s" else ""} aguardando confirmação"
            else -> "Nenhum pedido novo agora"
        }
        // Only the first eight rows are shown, but the empty text checks the full list, which is
        // empty exactly when the shown list is.
        adapter.submit(data.recentOrders.take(8))
        emptyText.isVisible = data.recentOrders.isEmpty()
    }

    private fun confirmToggle() {
        // Inverts the cached state, which may be as old as the last successful load.
        val next = !snapshot.isOpen
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (next) "Abrir loja" else "Fechar loja")
            .setMessage(if (next) "Sua loja ficará disponível para receber pedidos." else "Novos pedidos online serão interrompidos até você abrir novamente.")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Confirmar") { _, _ -> toggleStore(next) }
            .show()
    }

    private fun toggleStore(open: Boolean) {
        // Disabled while the request runs so taps cannot start overlapping toggles; it is
        // re-enabled after either outcome.
        binding.storeStatusButton.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.toggleStore(open) } }
                .onSuccess { snapshot = snapshot.copy(isOpen = open); render(snapshot) }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível alterar a loja", Snackbar.LENGTH_LONG).show() }
            binding.storeStatusButton.isEnabled = true
        }
    }

    /**
     * Formats as Brazilian reais, for example 1234.5 becomes "R$ 1.234,50".
     */
    private fun currency(value: Double) = NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(value)
}
