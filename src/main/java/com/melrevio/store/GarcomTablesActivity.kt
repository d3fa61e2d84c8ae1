/*
 * Shows the store's tables in a three-column grid from GarcomApi.tables and routes each tap by the
 * table's state. A table that is not free opens its tab in GarcomOrderActivity at once. A free
 * table first asks for an optional client name, calls openTable, and opens the tab only after the
 * server accepts. The grid loads in onResume and on pull-to-refresh. load and openTable share one
 * progress indicator. Logout waits for the API call before going to GarcomLoginActivity and
 * closing this screen.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.melrevio.store.databinding.ActivityGarcomTablesBinding
import com.melrevio.store.model.GarcomTable
import com.melrevio.store.network.GarcomApi
import com.melrevio.store.util.SessionManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The waiter's home: the store's tables in a grid. A free table is opened (optionally with the
 * client's name) and its tab shown; an occupied one shows its tab. Leads to the notifications, the
 * delivery order and the waiter logout.
 */
class GarcomTablesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityGarcomTablesBinding
    private val api by lazy { GarcomApi.get(this) }
    /**
     * Built with the activity; taps on grid cells go to onTable.
     */
    private val adapter = TableGridAdapter { onTable(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGarcomTablesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        // The waiter's name comes from the stored session and fills the label's format argument.
        binding.waiterLabel.text = getString(R.string.garcom_waiter_label, SessionManager(this).garcomWaiterName)
        binding.tablesGrid.layoutManager = GridLayoutManager(this, 3)
        binding.tablesGrid.adapter = adapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        // A pull reuses load, which also clears the refreshing spinner when it ends.
        binding.swipeRefresh.setOnRefreshListener { load() }
        binding.notificationsButton.setOnClickListener {
            startActivity(Intent(this, GarcomNotificationsActivity::class.java))
        }
        binding.deliveryOrderButton.setOnClickListener {
            startActivity(Intent(this, GarcomDeliveryOrderActivity::class.java))
        }
        binding.logoutButton.setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so a tab just closed or transferred shows its new state.
        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.tables() } }
                .onSuccess { tables ->
                    adapter.submit(tables)
                    binding.emptyText.visibility = if (tables.isEmpty()) View.VISIBLE else View.GONE
                }
                .onFailure {
                    Snackbar.make(binding.root, it.message ?: "Não foi possível carregar as mesas", Snackbar.LENGTH_LONG).show()
                }
            // Runs after either outcome, so both the progress bar and the refresh spinner always
            // stop.
            binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun onTable(table: GarcomTable) {
        // A table that is not free skips the dialog and goes straight to its tab.
        if (!table.isFree) {
            openOrder(table.id)
            return
        }
        val clientInput = EditText(this).apply {
            hint = getString(R.string.garcom_open_table_hint)
            // CAP_WORDS starts each word of the client's name in upper case.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.garcom_open_table_title, table.name))
            .setView(clientInput)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.garcom_open_table) { _, _ ->
                openTable(table.id, clientInput.text?.toString()?.trim())
            }
            .show()
    }

    /**
     * The tab opens only after the server accepts; on failure the waiter stays on the grid with a
     * message.
     */
    private fun openTable(mesaId: Int, clientName: String?) {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.openTable(mesaId, clientName) } }
                .onSuccess { openOrder(mesaId) }
                .onFailure {
                    Snackbar.make(binding.root, it.message ?: "Não foi possível abrir a mesa", Snackbar.LENGTH_LONG).show()
                }
            binding.progress.visibility = View.GONE
        }
    }

    private fun openOrder(mesaId: Int) {
        // Only the table id travels; the order screen works from it alone.
        startActivity(Intent(this, GarcomOrderActivity::class.java).putExtra(GarcomOrderActivity.EXTRA_MESA_ID, mesaId))
    }

    private fun logout() {
        lifecycleScope.launch {
            // logout() clears the local session even when the server call fails.
            withContext(Dispatchers.IO) { api.logout() }
            // Starts only after api.logout has returned; finish removes the grid so back does not
            // return to it.
            startActivity(Intent(this@GarcomTablesActivity, GarcomLoginActivity::class.java))
            finish()
        }
    }
}
