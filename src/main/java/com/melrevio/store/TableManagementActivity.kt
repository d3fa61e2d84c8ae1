/*
 * Shows a store's tables and comandas in two tabs, loading each list from the merchant API on the
 * IO dispatcher and passing the result to its RecyclerView adapter. The tab listener, swipe
 * refresh and onResume all go through loadActiveTab, which picks the list from the selected tab
 * position. Table actions come back from the adapter's callbacks (open, QR, rename, delete), call
 * the API and then reload the tables. Creating a table is handed to the feature editor, and a
 * RESULT_OK from it triggers a reload. currentTables holds the last successful table load and is
 * the only source for the bulk delete dialog.
 */
package com.melrevio.store

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityTableManagementBinding
import com.melrevio.store.databinding.DialogMesaQrBinding
import com.melrevio.store.model.StoreTable
import com.melrevio.store.network.MerchantApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TableManagementActivity : AppCompatActivity() {
    private lateinit var binding: ActivityTableManagementBinding
    /**
     * Created on first use, after onCreate, so the activity context passed to MerchantApi.get is
     * ready by then.
     */
    private val api: MerchantApi by lazy { MerchantApi.get(this) }
    private val tableAdapter: TableAdapter by lazy {
        // Passes the adapter the API, this lifecycle scope and four callbacks as function
        // references, so row taps and QR, rename and delete requests come back into this activity.
        TableAdapter(api, lifecycleScope, ::openTable, ::showQrDialog, ::renameTable, ::deleteOneTable)
    }
    private val comandaAdapter: ComandaAdapter by lazy { ComandaAdapter() }
    /**
     * Registered while the activity is constructed, before it starts; only a RESULT_OK from the
     * editor reloads the table list, and any other result leaves it unchanged.
     */
    private val editor = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == android.app.Activity.RESULT_OK) loadTables()
    }
    /**
     * Starts empty and is replaced only by a successful table load, so it keeps the previous list
     * when a later load fails.
     */
    private var currentTables: List<StoreTable> = emptyList()

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        binding = ActivityTableManagementBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.tablesList.layoutManager = LinearLayoutManager(this)
        binding.tablesList.adapter = tableAdapter
        binding.comandasList.layoutManager = LinearLayoutManager(this)
        binding.comandasList.adapter = comandaAdapter
        binding.swipeRefresh.setColorSchemeResources(R.color.orange_500)
        // Reloads whichever tab is selected; each load clears the swipe spinner when it finishes.
        binding.swipeRefresh.setOnRefreshListener { loadActiveTab() }
        binding.activateGarcomButton.setOnClickListener {
            startActivity(Intent(this, GarcomLoginActivity::class.java))
        }
        binding.salonTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Position 0 is the tables tab and position 1 is the comandas tab.
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        binding.newTableButton.setOnClickListener {
            // Describes the create form as JSON, with one required text field keyed "name", and
            // passes it to the editor as action_json.
            val action = JsonObject().apply {
                addProperty("action", "create_table")
                addProperty("label", "Criar mesa")
                add("fields", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("key", "name")
                        addProperty("label", "Nome ou número da mesa")
                        addProperty("type", "text")
                        addProperty("required", true)
                    })
                })
            }
            // Empty item_id: the editor creates a new table instead of editing one.
            val intent = Intent(this, FeatureEditorActivity::class.java)
                .putExtra(FeatureActivity.EXTRA_FEATURE_KEY, "tables")
                .putExtra("module_title", "Nova mesa")
                .putExtra("item_id", "")
                .putExtra(
                    "item_json",
                    com.google.gson.Gson().toJson(JsonObject()),
                )
                .putExtra(
                    "action_json",
                    com.google.gson.Gson().toJson(action),
                )
            // Goes through the result launcher so that a saved table triggers loadTables.
            editor.launch(intent)
        }
        binding.deleteTablesButton.setOnClickListener { showDeleteTablesDialog() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which covers the first display after onCreate and any return from
        // TableCloseActivity or MainActivity.
        loadActiveTab()
    }

    private fun showTab(position: Int) {
        // Only changes visibility; both lists keep their adapters and their last data.
        binding.mesasContent.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding.comandasList.visibility = if (position == 1) View.VISIBLE else View.GONE
        loadActiveTab()
    }

    private fun loadActiveTab() {
        // Any position other than 1 loads tables, including -1 when no tab is selected.
        if (binding.salonTabs.selectedTabPosition == 1) loadComandas() else loadTables()
    }

    private fun loadTables() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // runCatching turns any error thrown by the IO call into a failure result, so the
            // coroutine still reaches the spinner reset below.
            val result = runCatching { withContext(Dispatchers.IO) { api.tables() } }
            result.onSuccess { tables ->
                currentTables = tables
                tableAdapter.submit(tables)
                // Example: 5 tables with 2 occupied gives "2 ocupadas  •  3 livres", and 1
                // occupied with 1 free gives both words in the singular.
                val occupied = tables.count { it.occupied }
                val free = tables.size - occupied
                binding.summary.text = "$occupied ocupada${plural(occupied)}  •  $free livre${if (free == 1) "" else "s"}"
                binding.emptyText.visibility = if (tables.isEmpty()) View.VISIBLE else View.GONE
                // emptyText is shared by both tabs, so each load sets its own message.
                binding.emptyText.text = "Nenhuma mesa cadastrada"
            }.onFailure { e ->
                Snackbar.make(binding.root, e.message ?: "Não foi possível carregar as mesas", Snackbar.LENGTH_LONG).show()
            }
            // Runs after both success and failure and ends the progress bar and the swipe spinner.
            binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun loadComandas() {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { api.comandas() } }
            result.onSuccess { comandas ->
                comandaAdapter.submit(comandas)
                binding.emptyText.visibility = if (comandas.isEmpty()) View.VISIBLE else View.GONE
                binding.emptyText.text = "Nenhuma comanda cadastrada"
            }.onFailure { e ->
                Snackbar.make(binding.root, e.message ?: "Não foi possível carregar as comandas", Snackbar.LENGTH_LONG).show()
            }
            binding.progress.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }

    private fun openTable(table: StoreTable) {
        val orderId = table.orderId
        // An occupied table with an order goes to closing; an occupied table whose orderId is null
        // falls through to a new sale, the same as a free table.
        if (table.occupied && orderId != null) {
            startActivity(
                Intent(this, TableCloseActivity::class.java)
                    .putExtra(TableCloseActivity.EXTRA_TABLE_ID, table.id)
                    .putExtra(TableCloseActivity.EXTRA_TABLE_NAME, table.name)
                    .putExtra(TableCloseActivity.EXTRA_ORDER_ID, orderId),
            )
            return
        }
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and
        // delivers open_sale to it, instead of stacking a new instance.
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra("open_sale", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
        )
    }

    private fun showQrDialog(table: StoreTable) {
        // The dialog opens at once with only the table name; the coroutine keeps this binding and
        // fills in the QR image when the download finishes.
        val dialogBinding = DialogMesaQrBinding.inflate(LayoutInflater.from(this))
        dialogBinding.dialogMesaName.text = table.name
        MaterialAlertDialogBuilder(this)
            .setView(dialogBinding.root)
            .setPositiveButton("Fechar", null)
            .show()
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.mesaQrBytes(table.id) } }
                .onSuccess { bytes ->
                    val bitmap = runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
                    if (bitmap != null) {
                        dialogBinding.dialogQrImage.setImageBitmap(bitmap)
                    } else {
                        Snackbar.make(binding.root, "Não foi possível carregar o QR desta mesa", Snackbar.LENGTH_SHORT).show()
                    }
                }
                .onFailure {
                    Snackbar.make(binding.root, "Não foi possível carregar o QR desta mesa", Snackbar.LENGTH_SHORT).show()
                }
        }
    }

    private fun renameTable(table: StoreTable, newName: String) {
        val name = newName.trim()
        // A trimmed name that equals the current one or is outside 3 to 15 characters is not sent,
        // and the reload puts the server's name back in the row. Example: "  A1 " trims to "A1",
        // whose length of 2 is rejected.
        if (name == table.name || name.length < 3 || name.length > 15) {
            loadTables()
            return
        }
        lifecycleScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    // Sent as the rename_table feature action, with the table id as a string and
                    // the new name in the JSON body.
                    api.featureAction("tables", table.id.toString(), "rename_table", JsonObject().apply { addProperty("name", name) })
                }
            }
            // Success and failure both reload, so the row shows the server's name either way.
            if (result.isSuccess) loadTables()
            result.onFailure { e ->
                Snackbar.make(binding.root, e.message ?: "Não foi possível renomear a mesa", Snackbar.LENGTH_SHORT).show()
                loadTables()
            }
        }
    }

    private fun deleteOneTable(table: StoreTable) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Excluir mesa")
            .setMessage("Excluir \"${table.name}\"? Essa ação não pode ser desfeita.")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Excluir") { _, _ -> deleteTables(listOf(table.id)) }
            .show()
    }

    private fun showDeleteTablesDialog() {
        // Offers only free tables, taken from the cached list of the last successful load.
        val free = currentTables.filter { !it.occupied }
        if (free.isEmpty()) {
            Snackbar.make(binding.root, "Nenhuma mesa livre para excluir.", Snackbar.LENGTH_SHORT).show()
            return
        }
        val names = free.map { it.name }.toTypedArray()
        // Starts all false and is updated by the listener; it shares its index with free and
        // names.
        val checked = BooleanArray(free.size)
        MaterialAlertDialogBuilder(this)
            .setTitle("Excluir mesas")
            .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Excluir") { _, _ ->
                val ids = free.filterIndexed { index, _ -> checked[index] }.map { it.id }
                if (ids.isNotEmpty()) deleteTables(ids)
            }
            .show()
    }

    private fun deleteTables(ids: List<Int>) {
        lifecycleScope.launch {
            var failed = 0
            // Deletes one id at a time in order; a failure is counted and the loop goes on with
            // the next id.
            ids.forEach { id ->
                val result = runCatching {
                    withContext(Dispatchers.IO) { api.featureAction("tables", id.toString(), "delete_table") }
                }
                if (result.isFailure) failed += 1
            }
            // Example: 3 ids with one failure shows "1 mesa(s) não puderam ser excluídas."; the
            // reload runs whether or not any delete failed.
            if (failed > 0) Snackbar.make(binding.root, "$failed mesa(s) não puderam ser excluídas.", Snackbar.LENGTH_LONG).show()
            loadTables()
        }
    }

    /**
     * Returns "s" for every count except 1, including 0.
     */
    private fun plural(count: Int) = if (count == 1) "" else "s"
}
