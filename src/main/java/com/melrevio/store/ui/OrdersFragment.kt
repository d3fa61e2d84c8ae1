/*
 * Shows the merchant's orders for one chosen status, with a search box, per-status counts on the
 * pills and an auto-accept switch. selectStatus sets the shared activeStatus and reloads the list
 * through loadActive. loadCounts relabels the pills from separate requests. One main-looper
 * Handler runs both the search debounce and a 20-second poll: onResume starts the poll, onPause
 * stops it, and onDestroyView clears both before dropping the binding. Every coroutine checks
 * _binding before it touches views, and failures go through handleFailure.
 */
package com.melrevio.store.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.MainActivity
import com.melrevio.store.R
import com.melrevio.store.databinding.FragmentOrdersBinding
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrdersFragment : Fragment() {
    private var _binding: FragmentOrdersBinding? = null
    /**
     * This getter throws once onDestroyView has nulled _binding, so code that runs after a network
     * reply reads _binding first.
     */
    private val binding get() = _binding!!
    private val api by lazy { MerchantApi.get(requireContext()) }
    /**
     * A tapped order's id goes to MainActivity.openOrder; under any other host activity the tap
     * does nothing.
     */
    private val adapter = OrderAdapter { (activity as? MainActivity)?.openOrder(it.id) }
    /**
     * Holds one of "new", "preparing", "ready" or "done". Both loaders read it again when a reply
     * arrives, to tell whether that reply is still current.
     */
    private var activeStatus = "new"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as a single instance so removeCallbacks can cancel a debounced reload that is still
     * pending.
     */
    private val searchRunnable = Runnable { loadActive() }
    // Refreshes counts and the active list periodically while the fragment is resumed.
    private val poll = object : Runnable {
        // Each run posts itself again, so the poll repeats every 20 seconds until its callbacks
        // are removed.
        override fun run() { loadCounts(); loadActive(); handler.postDelayed(this, 20_000) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOrdersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.ordersList.layoutManager = LinearLayoutManager(requireContext())
        binding.ordersList.adapter = adapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        // Only loadActive clears the refreshing spinner when it finishes.
        binding.swipeRefresh.setOnRefreshListener { loadCounts(); loadActive() }

        binding.pillNew.setOnClickListener { selectStatus("new") }
        binding.pillPreparing.setOnClickListener { selectStatus("preparing") }
        binding.pillReady.setOnClickListener { selectStatus("ready") }
        // Selects "done", which has no pill and is left out of loadCounts.
        binding.filterButton.setOnClickListener { selectStatus("done") }
        binding.searchButton.setOnClickListener {
            binding.searchInput.isVisible = !binding.searchInput.isVisible
            // Hiding the box clears the query, so the list goes back to showing the whole status.
            if (!binding.searchInput.isVisible) {
                binding.searchInput.setText("")
                loadActive()
            }
        }
        // Debounces typing before reloading the list.
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(searchRunnable)
                // Restarting the delay on each keystroke means typing three characters 100 ms
                // apart triggers one reload, 450 ms after the last one.
                handler.postDelayed(searchRunnable, 450)
            }
        })
        binding.autoAcceptSwitch.setOnCheckedChangeListener { button, checked ->
            if (button.isPressed) saveAutoAccept(checked)
        }
        // selectStatus already loads the list for "new", so only the counts and settings are
        // requested here.
        selectStatus("new")
        loadCounts()
        loadSettings()
    }

    override fun onResume() {
        super.onResume()
        // Removing the pending poll first stops a second resume from starting a second, parallel
        // poll chain.
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, 20_000)
    }

    override fun onPause() {
        handler.removeCallbacks(poll)
        super.onPause()
    }

    override fun onDestroyView() {
        // Pending runnables would otherwise run after the view is gone, and searchRunnable would
        // call loadActive against a null binding.
        handler.removeCallbacks(searchRunnable)
        handler.removeCallbacks(poll)
        _binding = null
        super.onDestroyView()
    }

    private fun selectStatus(status: String) {
        activeStatus = status
        // Any status that is not matched, "new" included, falls back to the "Em análise" header in
        // the error color.
        val (label, color) = when (status) {
            "preparing" -> "Em produção" to R.color.warning
            "ready" -> "Pronto" to R.color.success
            "done" -> "Finalizados" to R.color.text_secondary
            else -> "Em análise" to R.color.error
        }
        binding.statusHeaderTitle.text = label
        binding.statusHeader.setBackgroundColor(requireContext().getColor(color))
        loadActive()
    }

    private fun loadActive() {
        val currentBinding = _binding ?: return
        currentBinding.progress.isVisible = true
        // Status and query are captured before the launch so the staleness check compares the
        // reply with what was actually requested.
        val requestedStatus = activeStatus
        val query = currentBinding.searchInput.text?.toString()
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.orders(requestedStatus, query) }
            }.onSuccess {
                // A response is applied only if the user has not switched status or edited the
                // search while it was in flight and the view still exists; otherwise a slow reply
                // could overwrite the newer list.
                if (activeStatus == requestedStatus && _binding != null && binding.searchInput.text?.toString() == query) {
                    adapter.submit(it)
                    binding.emptyText.isVisible = it.isEmpty()
                    binding.statusHeaderCount.text = it.size.toString()
                }
            }.onFailure { handleFailure(it, "Erro ao carregar pedidos") }
            // The spinners stop after a success, a stale reply or a failure, unless the view has
            // been destroyed.
            if (_binding == null) return@launch
            binding.progress.isVisible = false
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun loadCounts() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The three requests run one after another in one coroutine. A failed status is
            // skipped silently, leaving its pill text unchanged, and the later statuses still
            // load.
            listOf("new", "preparing", "ready").forEach { status ->
                runCatching { withContext(Dispatchers.IO) { api.orders(status, null) } }
                    .onSuccess {
                        val currentBinding = _binding ?: return@onSuccess
                        when (status) {
                            "new" -> currentBinding.pillNew.text = "Análise ${it.size}"
                            "preparing" -> currentBinding.pillPreparing.text = "Produção ${it.size}"
                            "ready" -> currentBinding.pillReady.text = "Pronto ${it.size}"
                        }
                        // Keeps the header count in step when polling refreshes the active status;
                        // with a search the header counts the filtered list instead.
                        if (activeStatus == status && currentBinding.searchInput.text.isNullOrBlank()) currentBinding.statusHeaderCount.text = it.size.toString()
                    }
            }
        }
    }

    private fun loadSettings() {
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.dashboard() } }
                .onSuccess { snapshot -> _binding?.autoAcceptSwitch?.isChecked = snapshot.autoAcceptable }
        }
    }

    private fun saveAutoAccept(checked: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    // Sends auto_acceptable as a JSON property. If the save fails, a snackbar
                    // appears but the switch keeps the new position.
                    api.featureAction("settings", "", "save_settings", JsonObject().apply { addProperty("auto_acceptable", checked) })
                }
            }.onFailure { handleFailure(it, "Não foi possível salvar") }
        }
    }

    private fun handleFailure(error: Throwable, fallback: String) {
        // Errors that arrive after the view is destroyed are dropped.
        if (_binding == null) return
        // A 401 or 419 status hands control to MainActivity.sessionExpired; any other error shows
        // its own message, or the fallback text when it has none.
        if (error is MerchantApi.ApiException && (error.statusCode == 401 || error.statusCode == 419)) {
            (activity as? MainActivity)?.sessionExpired()
        } else {
            Snackbar.make(binding.root, error.message ?: fallback, Snackbar.LENGTH_LONG).show()
        }
    }
}
