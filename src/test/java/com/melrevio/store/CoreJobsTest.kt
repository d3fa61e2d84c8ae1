/*
 * Checks the app's entry and navigation paths in Robolectric: login and logout against an HTTP
 * back end, the bottom tabs and launch extras, the top bar's status dots, the drawer and the Mais
 * tab. Tests start screens through AppHost and read the intents queued on the shadow application,
 * comparing an activity's simple name, with a FeatureActivity feature_key appended, against
 * expected tables. drainStarted empties that queue before such checks, so started and startedClass
 * then return the intent that the click just made. The top-level helpers after the class advance
 * the main looper, press dialogs and find list rows by their shown text.
 */
package com.melrevio.store

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.ui.CatalogFragment
import com.melrevio.store.ui.DrawerMenu
import com.melrevio.store.ui.DrawerRow
import com.melrevio.store.ui.MoreFragment
import com.melrevio.store.ui.OrdersFragment
import com.melrevio.store.ui.QuickSaleFragment
import com.melrevio.store.util.SessionManager
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

/** Jobs 1-5 and 20: log in, log out, main areas, top-bar status, drawer, settings hub. */
@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun logInChecksFieldsShowsServerErrorThenOpensMain() {
        val launcher = AppHost.launch()
        // Without a session the launcher activity finishes at once and starts the login screen,
        // taken next.
        assertTrue(launcher is MainActivity && launcher.isFinishing)
        val login = AppHost.next() as LoginActivity
        val email = login.requireViewById<EditText>(R.id.emailInput)
        val password = login.requireViewById<EditText>(R.id.passwordInput)
        val error = login.requireViewById<TextView>(R.id.errorText)

        email.setText("demo")
        login.requireViewById<View>(R.id.loginButton).performClick()
        AppHost.idle()
        // demo fails the e-mail check and the empty password is flagged too, both on the fields.
        assertEquals("Informe um e-mail válido", login.requireViewById<TextInputLayout>(R.id.emailLayout).error)
        assertEquals("Informe sua senha", login.requireViewById<TextInputLayout>(R.id.passwordLayout).error)
        // Local validation fails, so no request is sent: neither the spinner nor the server error
        // line is shown.
        assertFalse(login.requireViewById<View>(R.id.progress).isShown || error.isShown)

        email.setText(AppHost.EMAIL)
        password.setText("senha-errada")
        login.requireViewById<View>(R.id.loginButton).performClick()
        AppHost.waitFor { error.isShown }
        // The server's refusal is shown in the error line and the button is enabled again for
        // another try.
        assertEquals("E-mail ou senha inválidos.", error.text.toString())
        assertTrue(login.requireViewById<View>(R.id.loginButton).isEnabled)

        password.setText(AppHost.PASSWORD)
        // The IME done action on the password field submits just as the button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Waits until the login screen has started another activity.
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val main = AppHost.next()
        assertTrue(main is MainActivity && !main.isFinishing && login.isFinishing)

        // A 401, 419 or redirect cleared the local flag while the server still honours the cookie.
        SessionManager(app).loggedIn = false
        // Starting from the launcher intent with the flag cleared lands on login again; logging in
        // must still reach main although the server still knows the old cookie.
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val again = AppHost.next() as LoginActivity
        again.requireViewById<EditText>(R.id.emailInput).setText(AppHost.EMAIL)
        again.requireViewById<EditText>(R.id.passwordInput).setText(AppHost.PASSWORD)
        again.requireViewById<View>(R.id.loginButton).performClick()
        // Waits for either outcome, so a login failure shows up as a failed assertion rather than
        // a timeout.
        AppHost.waitFor { again.isFinishing || again.requireViewById<TextView>(R.id.errorText).isShown }
        assertTrue(AppHost.next() is MainActivity)
    }

    @Test
    fun logOutFromDrawerEndsServerSession() {
        val main = AppHost.signIn()
        // cookieJson is a JSON array; wrapping it under key c lets JSONObject parse it, then the
        // value of the cookie named melrevio_session is taken.
        val sessionCookie = JSONObject("{\"c\":" + SessionManager(app).cookieJson + "}").getJSONArray("c").let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("name") == "melrevio_session" }.getString("value")
        }
        // The raw cookie alone is accepted by the server before logout.
        assertEquals(200, bootstrapStatus(sessionCookie))

        main.requireViewById<View>(R.id.drawerLogout).performClick()
        confirmDialog()
        AppHost.waitFor { main.isFinishing }
        assertTrue(AppHost.next() is LoginActivity)
        assertFalse(SessionManager(app).loggedIn)
        // The same cookie now gets 401, so logout ended the session on the server, not only the
        // local flag.
        assertEquals(401, bootstrapStatus(sessionCookie))
    }

    @Test
    fun bottomNavigationAndExtrasOpenEachArea() {
        val main = AppHost.signIn() as MainActivity
        val nav = main.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(shown() is OrdersFragment)
        // Each tab must show its own fragment class; the map ends on Pedidos, the tab checked
        // afterwards.
        mapOf(R.id.navCatalog to CatalogFragment::class.java, R.id.navSell to QuickSaleFragment::class.java,
            R.id.navSettings to MoreFragment::class.java, R.id.navOrders to OrdersFragment::class.java).forEach { (item, cls) ->
            nav.selectedItemId = item
            AppHost.idle()
            assertTrue(cls.isInstance(shown()))
        }
        nav.selectedItemId = R.id.navSupport
        AppHost.idle()
        assertEquals(AiAssistantActivity::class.java.name, startedClass())
        // Suporte opens the assistant as a separate activity and leaves Pedidos selected.
        assertEquals(R.id.navOrders, nav.selectedItemId)
        // Tabs left before their lists arrive.
        listOf(R.id.navCatalog, R.id.navSell, R.id.navOrders).forEach { nav.selectedItemId = it }
        AppHost.idle()
        // Real time passes so work on other threads can finish; the next idle runs what it posted,
        // and the shown fragment must still be the last tab picked.
        Thread.sleep(500)
        AppHost.idle()
        assertTrue(shown() is OrdersFragment)

        val sale = AppHost.start(android.content.Intent(app, MainActivity::class.java).putExtra("open_sale", true)) as MainActivity
        // The open_sale extra opens Main on the Vender tab.
        assertEquals(R.id.navSell, sale.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertTrue(sale.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is QuickSaleFragment)
        // Clears queued intents so the next one read is the order detail started from the order_id
        // extra.
        drainStarted()
        AppHost.start(android.content.Intent(app, MainActivity::class.java).putExtra("order_id", "3"))
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        // The order id comes in as the string extra 3 and is passed on as the integer 3.
        assertEquals(3, detail.getIntExtra(OrderDetailActivity.EXTRA_ORDER_ID, 0))
    }

    @Test
    fun topBarDotsFollowStoreAndPrinterAndOpenTheirScreens() {
        // Granted so the app may read bonded Bluetooth devices for the printer dot.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val main = AppHost.signIn() as MainActivity
        val api = MerchantApi.get(app)
        // Dot colour is the solid colour of the view's GradientDrawable background.
        fun dot(id: Int) = (main.requireViewById<View>(id).background as GradientDrawable).color!!.defaultColor
        val green = app.getColor(R.color.success)
        val red = app.getColor(R.color.error)
        val pill = main.requireViewById<TextView>(R.id.drawerStoreStatus)

        api.toggleStore(false)
        poll()
        // The robot dot's colour follows botOn from the server's dashboard.
        val bot = if (api.dashboard().botOn) green else red
        // The layout starts red and "FECHADO": the robot dot tells that the server's answer was drawn.
        AppHost.waitFor { dot(R.id.statusStoreDot) == red && pill.text == "FECHADO" && dot(R.id.statusRobotDot) == bot }
        // No enabled adapter and no bonded device yet, so the printer dot is red.
        assertEquals(red, dot(R.id.statusPrinterDot))

        api.toggleStore(true)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")))
        poll()
        // Store opened and one bonded device on an enabled adapter: after the next poll all three
        // show green and the pill ABERTO.
        AppHost.waitFor { dot(R.id.statusStoreDot) == green && pill.text == "ABERTO" && dot(R.id.statusPrinterDot) == green }

        drainStarted()
        main.requireViewById<View>(R.id.statusPrinter).performClick()
        assertEquals(PrinterSetupActivity::class.java.name, startedClass())
        main.requireViewById<View>(R.id.statusRobot).performClick()
        assertEquals(RoboSettingsActivity::class.java.name, startedClass())
        val nav = main.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        main.requireViewById<View>(R.id.statusPos).performClick()
        // The PDV item switches to the Vender tab; the store item after it returns to Pedidos.
        assertEquals(R.id.navSell, nav.selectedItemId)
        main.requireViewById<View>(R.id.statusStore).performClick()
        assertEquals(R.id.navOrders, nav.selectedItemId)
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun drawerShowsStoreAndBadgeFiltersAndOpensEachItem() {
        val main = AppHost.signIn() as MainActivity
        val drawer = main.requireViewById<DrawerLayout>(R.id.drawerLayout)
        val newOrders = MerchantApi.get(app).orders("new").size
        // The drawer badge shows the number of new orders the server reports.
        AppHost.waitFor { main.requireViewById<TextView>(R.id.drawerNotificationsBadge).text == newOrders.toString() }
        assertEquals("Cantina da Praça", main.requireViewById<TextView>(R.id.drawerStoreName).text.toString())
        // frame with the activity draws the window, so the drawer's open animation runs to its
        // end.
        fun openDrawer() { main.requireViewById<View>(R.id.menuButton).performClick(); frame(main) }
        openDrawer()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val search = main.requireViewById<EditText>(R.id.drawerSearchInput)
        val list = main.requireViewById<RecyclerView>(R.id.drawerFeaturesList)
        val nav = main.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        search.setText("cupo")
        frame()
        // cupo matches part of a title, and only Cupom contains it.
        assertEquals(listOf("Cupom"), AppHost.texts(list))

        val expected = mapOf(
            "orders_hall" to "TableManagementActivity", "advanced_management" to "EstabelecimentoActivity",
            "delivery" to "FeatureActivity:delivery", "performance" to "PerformanceActivity",
            "online_payment" to "FeatureActivity:finance", "whatsapp" to "RoboSettingsActivity",
            "tables_management" to "TableManagementActivity", "tables_settings" to "FeatureActivity:tables",
            "campaigns" to "FeatureActivity:campaigns", "loyalty" to "FeatureActivity:loyalty",
            "coupons" to "FeatureActivity:coupons", "buy_get" to "FeatureActivity:buy_get",
            "reports" to "PerformanceActivity", "reviews" to "ReviewsActivity",
            "delivery_tracking" to "DeliveryTrackingActivity", "delivery_drivers" to "FeatureActivity:delivery",
            "my_account" to "EstabelecimentoActivity", "plans" to "FeatureActivity:plans",
        )
        drainStarted()
        // Every item of the menu is found by typing its full title into the search, then clicked.
        DrawerMenu.build(0).filterIsInstance<DrawerRow.Item>().forEach { item ->
            if (item.key == "scheduled_orders") nav.selectedItemId = R.id.navCatalog
            openDrawer()
            search.setText(item.title)
            frame()
            rowWithText(list, item.title).performClick()
            frame(main)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            if (item.key == "scheduled_orders") assertEquals(R.id.navOrders, nav.selectedItemId)
            else assertEquals(item.key, expected[item.key], started())
        }
        nav.selectedItemId = R.id.navCatalog
        openDrawer()
        main.requireViewById<View>(R.id.drawerNotificationsRow).performClick()
        AppHost.idle()
        // The notifications row also returns to the Pedidos tab.
        assertEquals(R.id.navOrders, nav.selectedItemId)
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun moreTabRowsOpenTheirScreensAndLogOut() {
        val main = AppHost.signIn() as MainActivity
        val nav = main.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        // A linked map keeps the rows in the order they are clicked.
        val expected = linkedMapOf(
            "Meus Clientes" to "MeusClientesActivity", "Meus pedidos" to "tab:orders", "Impressora" to "PrinterSetupActivity",
            "Integrações" to "FeatureActivity:ifood", "Cardápio Digital" to "CardapioDigitalActivity",
            "Redes Sociais" to "EstabelecimentoActivity", "Pedidos Balcão (PDV)" to "tab:sell", "Robô" to "RoboSettingsActivity",
            "Estabelecimento" to "EstabelecimentoActivity", "Pedidos agendados" to "tab:orders",
            "Meu salão" to "TableManagementActivity", "Modo garçom" to "GarcomLoginActivity",
        )
        drainStarted()
        expected.forEach { (title, target) ->
            nav.selectedItemId = R.id.navSettings
            frame()
            rowWithText(main.requireViewById<RecyclerView>(R.id.featuresList), title).performClick()
            AppHost.idle()
            when (target) {
                "tab:orders" -> assertEquals(R.id.navOrders, nav.selectedItemId)
                "tab:sell" -> assertEquals(R.id.navSell, nav.selectedItemId)
                else -> assertEquals(title, target, started())
            }
        }
        nav.selectedItemId = R.id.navSettings
        frame()
        rowWithText(main.requireViewById<RecyclerView>(R.id.featuresList), "Fechar loja temporariamente").performClick()
        AppHost.idle()
        // This row opens a dialog titled like the row instead of a screen; the dialog is then
        // dismissed.
        assertTrue(AppHost.texts((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView).contains("Fechar loja temporariamente"))
        ShadowDialog.getLatestDialog().dismiss()

        main.requireViewById<View>(R.id.logoutButton).performClick()
        confirmDialog()
        AppHost.waitFor { main.isFinishing }
        // Logout from the Mais tab also ends on the login screen.
        assertTrue(AppHost.next() is LoginActivity)
    }

    /**
     * Requests bootstrap directly with only the given session cookie; reading responseCode sends
     * the request, and the status is returned after disconnecting.
     */
    private fun bootstrapStatus(sessionCookie: String): Int =
        (URL(AppHost.server.baseUrl + "/painel/api/mobile/bootstrap").openConnection() as HttpURLConnection).run {
            setRequestProperty("Cookie", "melrevio_session=$sessionCookie")
            setRequestProperty("Accept", "application/json")
            responseCode.also { disconnect() }
        }

    /** The 20 s status poll comes round. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
}

// ---- helpers shared by the core and order tests --------------------------------------------

/**
 * Lets a few frames pass, so lists lay out their new rows; with [activity], its window is also
 * drawn each frame, which runs scroll animations (a drawer sliding open) to their end.
 */
internal fun frame(activity: Activity? = null) {
    // Without an activity nothing is drawn; only the looper is advanced.
    val root = activity?.window?.decorView
    // Width and height are at least 1, since Bitmap.createBitmap rejects zero sizes before the
    // window has been laid out.
    val canvas = root?.let { Canvas(Bitmap.createBitmap(it.width.coerceAtLeast(1), it.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)) }
    // Eight steps of 50 ms advance the main looper by 400 ms in total.
    repeat(8) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (canvas != null) root.draw(canvas)
    }
}

/** Presses the positive button of the dialog shown last. */
internal fun confirmDialog() {
    // Idles first so a dialog posted by the click is shown; idles again afterwards so the button's
    // reaction runs.
    AppHost.idle()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    AppHost.idle()
}

/** A finger tap (down, up): unlike performClick, the view is pressed while its listeners run. */
internal fun tap(view: View) {
    val t = SystemClock.uptimeMillis()
    // Down and up at point (1, 1), 40 ms apart, so the view sees a press and then a release.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1f, 1f, 0))
    AppHost.idle()
}

/** The list row (or any view) under [root] showing exactly [text]; its clickable ancestor row. */
internal fun rowWithText(root: RecyclerView, text: String): View {
    // Only the laid-out children of the list are searched; a row scrolled out of view is not
    // found.
    for (i in 0 until root.childCount) {
        val row = root.getChildAt(i)
        if (AppHost.texts(row).contains(text)) return row
    }
    // The failure lists every text in the list, to show what was there instead.
    error("no row '$text' in ${AppHost.texts(root)}")
}

internal fun drainStarted() {
    // Takes queued intents until none are left.
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
}

/** Simple name of the activity started last (and its feature_key extra, if any); null if none. */
internal fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { i ->
    i.component!!.className.substringAfterLast('.') + (i.getStringExtra("feature_key")?.let { ":$it" } ?: "")
}

/**
 * Full class name of the activity started next in the queue, without any feature key; null when
 * nothing was started.
 */
internal fun startedClass(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
