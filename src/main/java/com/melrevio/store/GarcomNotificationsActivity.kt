/*
 * Shows notifications from GarcomApi in a list and reloads them on pull-to-refresh. onCreate sets
 * up the views and calls load once. load fetches the list on the IO dispatcher, then fills the
 * adapter and toggles the empty message, or shows a Snackbar if the fetch fails. Tapping a row
 * goes through openOrder, which moves to the tables screen only when the notification has an
 * orderId.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityGarcomNotificationsBinding
import com.melrevio.store.model.GarcomNotification
import com.melrevio.store.network.GarcomApi
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GarcomNotificationsActivity : AppCompatActivity() {
    private val api by lazy { GarcomApi.get(this) }
    private val adapter = NotificationAdapter { notification -> openOrder(notification) }
    private lateinit var binding: ActivityGarcomNotificationsBinding
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); binding = ActivityGarcomNotificationsBinding.inflate(layoutInflater); setContentView(binding.root); binding.toolbar.setNavigationOnClickListener { finish() }; binding.list.layoutManager = LinearLayoutManager(this); binding.list.adapter = adapter; binding.swipeRefresh.setColorSchemeResources(R.color.orange_500); binding.swipeRefresh.setOnRefreshListener { load() }; load() }
    /**
     * Progress and refresh indicators are cleared after success or failure because those lines run
     * after runCatching in the same coroutine. A failure leaves the list and emptyText as they
     * were.
     */
    private fun load() { binding.progress.visibility = View.VISIBLE; lifecycleScope.launch { runCatching { withContext(Dispatchers.IO) { api.notifications() } }.onSuccess { items -> adapter.submit(items); binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE }.onFailure { error -> Snackbar.make(binding.root, error.message ?: "Não foi possível carregar as notificações", Snackbar.LENGTH_LONG).show() }; binding.progress.visibility = View.GONE; binding.swipeRefresh.isRefreshing = false } }
    private fun openOrder(notification: GarcomNotification) { if (notification.orderId != null) startActivity(Intent(this, GarcomTablesActivity::class.java)) }
}
