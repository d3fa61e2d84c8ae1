/*
 * Hosts the signed-in merchant shell: a bottom navigation that swaps fragments, a top bar of
 * status dots, and a side drawer of feature links. On creation it checks the session and sends the
 * user to login if there is none. Otherwise it inflates the views, prepares the notification
 * channel, asks for notification permission, stores and syncs the push token, wires the navigation
 * and acts on launch extras. While resumed, a main-looper handler refreshes the status dots every
 * 20 seconds, and onPause stops it. Drawer rows are routed by key either to dedicated screens or
 * to the generic feature screen.
 */
package com.melrevio.store

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityMainBinding
import com.melrevio.store.model.DashboardSnapshot
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.printing.BluetoothPrinter
import com.melrevio.store.service.StoreFcmService
import com.melrevio.store.ui.CatalogFragment
import com.melrevio.store.ui.DrawerAdapter
import com.melrevio.store.ui.DrawerMenu
import com.melrevio.store.ui.DrawerRow
import com.melrevio.store.ui.MoreFragment
import com.melrevio.store.ui.OrdersFragment
import com.melrevio.store.ui.QuickSaleFragment
import com.melrevio.store.util.SessionManager
import com.melrevio.store.worker.StoreFcmTokenWorker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * The result callback is empty, so a denial is ignored and nothing retries. The launcher is a
     * field initializer because it must be registered before the activity starts.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    private val statusHandler = Handler(Looper.getMainLooper())
    /**
     * Each run posts itself again, so a single post keeps a 20-second refresh chain going until
     * removeCallbacks breaks it.
     */
    private val statusPoll = object : Runnable {
        override fun run() {
            loadStatus()
            statusHandler.postDelayed(this, 20_000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before binding is inflated relies on Android skipping onStart and onResume
        // when finish() is called inside onCreate, because onResume touches binding.
        if (!SessionManager(this).loggedIn) {
            routeToLogin(); return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StoreFcmService.ensureChannel(this)
        requestNotificationPermission()
        syncFcmToken()
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            // Suporte é uma ação, não uma tela: a aba abre a tela do assistente
            // e não fica selecionada.
            if (item.itemId == R.id.navSupport) {
                startActivity(Intent(this, AiAssistantActivity::class.java))
                return@setOnItemSelectedListener false
            }
            // Every selection builds a new fragment instance, so the fragment's state is not kept
            // across tab switches.
            showFragment(when (item.itemId) {
                R.id.navCatalog -> CatalogFragment()
                R.id.navSell -> QuickSaleFragment()
                R.id.navSettings -> MoreFragment()
                else -> OrdersFragment()
            })
            true
        }
        // This runs only on first creation, and setting the id fires the listener above to show
        // the orders fragment. After recreation, the fragment manager restores the fragment that
        // was showing.
        if (savedInstanceState == null) binding.bottomNavigation.selectedItemId = R.id.navOrders
        setupTopBar()
        handleIntent(intent)
    }

    /**
     * Removing pending callbacks before posting keeps repeated resumes from starting a second
     * chain. The immediate loadStatus refreshes at once, and the posted runnable refreshes again
     * after 20 seconds.
     */
    override fun onResume() { super.onResume(); statusHandler.removeCallbacks(statusPoll); statusHandler.postDelayed(statusPoll, 20_000); loadStatus() }
    override fun onPause() { statusHandler.removeCallbacks(statusPoll); super.onPause() }

    /**
     * setIntent makes later getIntent calls return this newest intent rather than the one that
     * launched the activity.
     */
    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); setIntent(intent); handleIntent(intent) }

    fun openOrders() { binding.bottomNavigation.selectedItemId = R.id.navOrders }

    fun openQuickSale() { binding.bottomNavigation.selectedItemId = R.id.navSell }

    fun openOrder(orderId: Int) {
        startActivity(Intent(this, OrderDetailActivity::class.java).putExtra(OrderDetailActivity.EXTRA_ORDER_ID, orderId))
    }

    /**
     * The logout call runs on the IO dispatcher, and navigation to login happens only after it
     * returns, back on the main thread.
     */
    fun logout() { lifecycleScope.launch { withContext(Dispatchers.IO) { MerchantApi.get(this@MainActivity).logout() }; routeToLogin() } }
    fun sessionExpired() = routeToLogin()

    private fun showFragment(fragment: Fragment) {
        // replace discards the current fragment and is not added to the back stack, so Back leaves
        // the activity instead of stepping through tabs.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    /**
     * This must run after the navigation listener is set, so that changing selectedItemId actually
     * swaps the fragment.
     */
    private fun handleIntent(intent: Intent) {
        // Pedido para abrir direto a aba de venda; o extra é consumido.
        if (intent.getBooleanExtra("open_sale", false)) {
            binding.bottomNavigation.selectedItemId = R.id.navSell
            // Removing the extra stops a recreation, which calls handleIntent again with the same
            // intent, from forcing the sale tab a second time.
            intent.removeExtra("open_sale")
        }
        // The id may arrive as a string or as an int, so "42" gives 42. A non-numeric string falls
        // through to getIntExtra, which returns the default 0 for a key holding a String, and the
        // order is then not opened.
        val orderId = intent.getStringExtra("order_id")?.toIntOrNull() ?: intent.getIntExtra("order_id", 0)
        if (orderId > 0) openOrder(orderId)
    }

    private fun requestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older devices skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun syncFcmToken() {
        // The token arrives asynchronously on the main thread. A blank token is ignored; otherwise
        // it is saved in the session before the upload worker is scheduled.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token.isNotBlank()) {
                SessionManager(this).fcmToken = token
                StoreFcmTokenWorker.schedule(this)
            }
        }
    }

    private fun routeToLogin() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing Back on the login screen
        // cannot return to this shell.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    // ── Top bar + drawer ────────────────────────────────────────────────────

    private fun setupTopBar() {
        binding.menuButton.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        binding.statusPos.setOnClickListener { openQuickSale() }
        binding.statusPrinter.setOnClickListener {
            startActivity(Intent(this, PrinterSetupActivity::class.java))
        }
        binding.statusRobot.setOnClickListener {
            startActivity(Intent(this, RoboSettingsActivity::class.java))
        }
        binding.statusStore.setOnClickListener { openOrders() }

        // Drawer content: set up the embedded views on its root.
        val drawerView = binding.drawerContent
        // A row click closes the drawer first and then routes the row through openDrawerItem.
        val drawerAdapter = DrawerAdapter { item ->
            binding.drawerLayout.closeDrawers()
            openDrawerItem(item)
        }
        drawerView.drawerFeaturesList.layoutManager = LinearLayoutManager(this)
        drawerView.drawerFeaturesList.adapter = drawerAdapter
        drawerAdapter.submit(DrawerMenu.build(0))

        drawerView.drawerSearchInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The filter runs on every keystroke, and a null text is passed as an empty
                // string.
                drawerAdapter.filter(s?.toString().orEmpty())
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        drawerView.drawerNotificationsRow.setOnClickListener {
            binding.drawerLayout.closeDrawers()
            openOrders()
        }

        // Drawer header — store name from session + open pill (filled in renderStatus).
        drawerView.drawerStoreName.text = SessionManager(this).storeName.ifBlank { getString(R.string.app_name) }
        drawerView.drawerLogout.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("Sair da conta")
                .setMessage("Você deixará de receber alertas nesta conta até entrar novamente.")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("Sair") { _, _ -> logout() }
                .show()
        }

        // PDV dot starts green.
        binding.statusPosDot.setBackgroundResource(R.drawable.dot_status_green)
    }

    /**
     * Keys are matched exactly. Several keys share a target; for example, "delivery_drivers" and
     * "delivery" both open the delivery feature. Any key not listed goes to the generic feature
     * screen with the row's own key and title.
     */
    private fun openDrawerItem(item: DrawerRow.Item) {
        when (item.key) {
            "scheduled_orders" -> openOrders()
            "orders_hall", "tables_management" -> startActivity(
                Intent(this, TableManagementActivity::class.java)
            )
            "performance", "reports" -> startActivity(
                Intent(this, PerformanceActivity::class.java)
            )
            "tables_settings" -> openFeature("tables", "Mesas e comandas")
            "delivery_drivers" -> openFeature("delivery", "Delivery")
            "campaigns" -> openFeature("campaigns", "CRM e campanhas")
            "plans" -> openFeature("plans", "Plano e assinatura")
            "buy_get" -> openFeature("buy_get", "Compre e ganhe")
            "loyalty" -> openFeature("loyalty", "Fidelidade")
            "delivery_tracking" -> startActivity(
                Intent(this, DeliveryTrackingActivity::class.java)
            )
            "delivery" -> openFeature("delivery", "Delivery")
            "coupons" -> openFeature("coupons", "Cupons")
            "reviews" -> startActivity(Intent(this, ReviewsActivity::class.java))
            "online_payment" -> openFeature("finance", "Carteira e caixa")
            "advanced_management", "my_account" -> startActivity(
                Intent(this, EstabelecimentoActivity::class.java)
            )
            "whatsapp" -> startActivity(
                Intent(this, RoboSettingsActivity::class.java)
            )
            else -> openFeature(item.key, item.title)
        }
    }

    /**
     * The feature screen receives only a key and a display title, and which content it shows
     * depends on that key.
     */
    private fun openFeature(key: String, title: String) {
        startActivity(
            Intent(this, FeatureActivity::class.java)
                .putExtra(FeatureActivity.EXTRA_FEATURE_KEY, key)
                .putExtra(FeatureActivity.EXTRA_FEATURE_TITLE, title)
        )
    }

    private fun loadStatus() {
        // Printer dot is local — bind quickly without round-tripping.
        val printer = BluetoothPrinter(this)
        // The printer counts as ready only when Bluetooth is enabled and at least one device is
        // paired. This check runs synchronously on the main thread.
        val printerReady = printer.isEnabled && printer.paired().isNotEmpty()
        binding.statusPrinterDot.setBackgroundResource(
            if (printerReady) R.drawable.dot_status_green else R.drawable.dot_status_red
        )
        lifecycleScope.launch {
            // Failures are swallowed by runCatching, so on a network error the store and robot
            // dots keep their last state. onSuccess runs on the main thread because lifecycleScope
            // dispatches on Main.
            runCatching { withContext(Dispatchers.IO) { MerchantApi.get(this@MainActivity).dashboard() } }
                .onSuccess { renderStatus(it) }
        }
    }

    private fun renderStatus(data: DashboardSnapshot) {
        binding.statusStoreDot.setBackgroundResource(
            if (data.isOpen) R.drawable.dot_status_green else R.drawable.dot_status_red
        )
        binding.statusRobotDot.setBackgroundResource(
            if (data.botOn) R.drawable.dot_status_green else R.drawable.dot_status_red
        )

        val drawerView = binding.drawerContent
        drawerView.drawerStoreStatus.apply {
            text = if (data.isOpen) "ABERTO" else "FECHADO"
            setBackgroundResource(
                if (data.isOpen) R.drawable.bg_pill_open_solid else R.drawable.bg_pill_closed_solid
            )
        }
        drawerView.drawerNotificationsBadge.apply {
            // The badge is hidden for zero or negative counts, but its text is still set. For
            // example, 3 new orders shows a visible "3".
            visibility = if (data.newOrders > 0) View.VISIBLE else View.GONE
            text = data.newOrders.toString()
        }
    }
}
