/*
 * Shows a fixed list of settings rows through SettingsListAdapter and routes each tap by the row's
 * key. A tap may start a separate activity, call a method on the host MainActivity, open the
 * generic FeatureActivity, or show a confirmation dialog. Closing the store calls
 * MerchantApi.toggleStore(false) in lifecycleScope and reports the result in a snackbar. The view
 * binding exists only between onCreateView and onDestroyView. Logout is also confirmed in a dialog
 * before it is handed to MainActivity.logout.
 */
package com.melrevio.store.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.CardapioDigitalActivity
import com.melrevio.store.EstabelecimentoActivity
import com.melrevio.store.FeatureActivity
import com.melrevio.store.GarcomLoginActivity
import com.melrevio.store.MainActivity
import com.melrevio.store.MeusClientesActivity
import com.melrevio.store.PrinterSetupActivity
import com.melrevio.store.R
import com.melrevio.store.RoboSettingsActivity
import com.melrevio.store.TableManagementActivity
import com.melrevio.store.databinding.FragmentMoreBinding
import com.melrevio.store.network.MerchantApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoreFragment : Fragment() {
    private var _binding: FragmentMoreBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only code running while the
     * view exists may use it.
     */
    private val binding get() = _binding!!
    /**
     * Lazy because requireContext only works once the fragment is attached, which a plain field
     * initializer at construction time cannot rely on; the client is first built when the store is
     * closed.
     */
    private val api by lazy { MerchantApi.get(requireContext()) }
    /**
     * List order is display order, and each key must match a branch in open(); a key with no
     * branch falls to the else case and is sent to FeatureActivity with its own key and title.
     */
    private val rows = listOf(
        SettingsRow("customers", "Meus Clientes", R.drawable.ic_drawer_person),
        SettingsRow("orders", "Meus pedidos", R.drawable.ic_cfg_pdv),
        SettingsRow("printing", "Impressora", R.drawable.ic_topbar_printer),
        SettingsRow("integrations", "Integrações", R.drawable.ic_drawer_refresh),
        SettingsRow("menu_digital", "Cardápio Digital", R.drawable.ic_cfg_menu_book),
        SettingsRow("social", "Redes Sociais", R.drawable.ic_cfg_social),
        SettingsRow("pdv", "Pedidos Balcão (PDV)", R.drawable.ic_cfg_pdv),
        SettingsRow("whatsapp", "Robô", R.drawable.ic_topbar_robot),
        SettingsRow("settings", "Estabelecimento", R.drawable.ic_drawer_storefront),
        SettingsRow("scheduled_orders", "Pedidos agendados", R.drawable.ic_drawer_calendar),
        SettingsRow("tables", "Meu salão", R.drawable.ic_topbar_store),
        SettingsRow("garcom", "Modo garçom", R.drawable.ic_cfg_waiter),
        SettingsRow("close_store", "Fechar loja temporariamente", R.drawable.ic_cfg_close_store)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.featuresList.layoutManager = LinearLayoutManager(requireContext())
        // Passing ::open makes every row tap go through the key switch below.
        val adapter = SettingsListAdapter(::open)
        binding.featuresList.adapter = adapter
        adapter.submit(rows)
        binding.logoutButton.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Sair da conta")
                .setMessage("Você deixará de receber alertas nesta conta até entrar novamente.")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("Sair") { _, _ -> (activity as? MainActivity)?.logout() }
                .show()
        }
    }

    private fun open(row: SettingsRow) {
        // "settings" and "social" open the same screen, and "orders" and "scheduled_orders" both
        // call openOrders. "pdv" and the order keys do nothing outside MainActivity.
        // "integrations" sends the fixed key "ifood" and title "iFood" rather than the row's own
        // values.
        when (row.key) {
            "settings", "social" -> startActivity(Intent(requireContext(), EstabelecimentoActivity::class.java))
            "tables" -> startActivity(Intent(requireContext(), TableManagementActivity::class.java))
            "pdv" -> (activity as? MainActivity)?.openQuickSale()
            "orders", "scheduled_orders" -> (activity as? MainActivity)?.openOrders()
            "customers" -> startActivity(Intent(requireContext(), MeusClientesActivity::class.java))
            "printing" -> startActivity(Intent(requireContext(), PrinterSetupActivity::class.java))
            "menu_digital" -> startActivity(Intent(requireContext(), CardapioDigitalActivity::class.java))
            "garcom" -> startActivity(Intent(requireContext(), GarcomLoginActivity::class.java))
            "close_store" -> confirmCloseStore()
            "whatsapp" -> startActivity(Intent(requireContext(), RoboSettingsActivity::class.java))
            "integrations" -> openFeature("ifood", "iFood")
            else -> openFeature(row.key, row.title)
        }
    }

    /**
     * FeatureActivity learns which feature to show only from these two extras, so both must be
     * set.
     */
    private fun openFeature(key: String, title: String) {
        startActivity(
            Intent(requireContext(), FeatureActivity::class.java)
                .putExtra(FeatureActivity.EXTRA_FEATURE_KEY, key)
                .putExtra(FeatureActivity.EXTRA_FEATURE_TITLE, title)
        )
    }

    /**
     * The network call runs only from the positive button; cancelling closes the dialog with no
     * request.
     */
    private fun confirmCloseStore() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Fechar loja temporariamente")
            .setMessage("Novos pedidos online serão interrompidos até você abrir novamente.")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Fechar loja") { _, _ ->
                lifecycleScope.launch {
                    // The store toggle runs on the IO dispatcher so the request stays off the main
                    // thread. Any exception becomes a long snackbar showing its message, or fixed
                    // text when the message is null. A reply after the view is gone (the screen was
                    // left) only ends the coroutine.
                    runCatching { withContext(Dispatchers.IO) { api.toggleStore(false) } }
                        .onSuccess { Snackbar.make(binding.root, "Loja fechada.", Snackbar.LENGTH_SHORT).show() }
                        .onFailure { if (it is CancellationException) throw it; Snackbar.make(binding.root, it.message ?: "Não foi possível fechar a loja", Snackbar.LENGTH_LONG).show() }
                }
            }.show()
    }

    /**
     * Nulling before super drops the view references held by the binding, so any later binding
     * access throws instead of touching dead views.
     */
    override fun onDestroyView() { _binding = null; super.onDestroyView() }
}
