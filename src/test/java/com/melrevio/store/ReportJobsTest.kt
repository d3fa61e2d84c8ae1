/*
 * Robolectric tests of three screens, each checked against figures read through MerchantApi from a
 * stub back end. The customers test creates a customer with one kept order and one cancelled
 * order. It opens the profile from the settings list and checks its totals and the link to the
 * order detail. The sales report test works out today's revenue, count, average ticket and
 * cancellations from the server's orders. It compares them with the performance screen, applies a
 * payment filter and a month period, and prints to a 58 mm test printer. The robot test toggles
 * the bot and saves its texts, then reads the store profile to confirm what reached the server.
 */
package com.melrevio.store

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.gson.JsonObject
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.util.SessionManager
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 19 (customers), 22 (sales report) and 23 (robot settings). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ReportJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Uses the Brazilian currency format, so expected amounts are written the same way the screens
     * write them.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    @Test
    fun customersListOpensAProfileWithItsTotalsAndAnOrderOpensItsDetail() {
        val main = AppHost.signIn()
        val api = MerchantApi.get(app)
        // A random suffix keeps the name unique among customers already on the shared back end, so
        // the lookups below find this one.
        val name = "Dora Teixeira ${Random.nextInt(1000, 9999)}"
        api.featureAction("customers", "", "create_customer", JsonObject().apply {
            addProperty("name", name); addProperty("phone", "1198${Random.nextInt(1000000, 9999999)}")
            addProperty("address", "Rua Barão de Jaguara, 900"); addProperty("city", "Campinas")
        })
        // The new customer's id is found by matching its name in the customers feature list.
        val id = api.feature("customers").second.first { it.title == name }.id
        // The order kept: two units of product 2. Its total is the profile's expected amount
        // spent.
        val kept = stubPost("/_stub/orders", """{"customer_id":$id,"type":"pickup","items":[{"product_id":2,"quantity":2}]}""").getJSONObject("order")
        val canceled = stubPost("/_stub/orders", """{"customer_id":$id,"type":"pickup","items":[{"product_id":3}]}""").getJSONObject("order").getInt("id")
        // Cancels the second order, so the profile must leave it out of the totals while still
        // listing it.
        api.orderAction(canceled, "cancel", "Cliente desistiu")

        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSettings
        frame()
        val clients = open(main, rowWithText(main.requireViewById(R.id.featuresList), "Meus Clientes")) as MeusClientesActivity
        val list = clients.requireViewById<RecyclerView>(R.id.clientsList)
        AppHost.waitFor { list.childCount > 0 }
        frame()
        val detail = open(clients, rowWithText(list, name)) as CustomerDetailActivity
        fun text(id: Int) = detail.requireViewById<TextView>(id).text.toString()
        val orders = detail.requireViewById<RecyclerView>(R.id.ordersList)
        // Both orders are listed, but the order count below is 1 because the cancelled one is
        // excluded.
        AppHost.waitFor { text(R.id.customerName) == name && orders.childCount == 2 }
        assertEquals("1", text(R.id.ordersCountValue))
        assertEquals(brl.format(kept.getDouble("total")), text(R.id.totalSpentValue))
        // The customer was created today, and "today" is taken in the São Paulo zone.
        assertEquals("Cliente desde " + DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now(ZoneId.of("America/Sao_Paulo"))), text(R.id.customerSince))
        assertEquals("Rua Barão de Jaguara, 900, Campinas", text(R.id.customerAddress))
        // A customer saved without an e-mail shows this placeholder.
        assertEquals("E-mail: não informado", text(R.id.customerEmail))
        frame()
        assertTrue(AppHost.texts(orders).contains("Cancelado"))

        drainStarted()
        rowWithText(orders, "#" + kept.getString("unique_order_id")).performClick()
        // The tap starts the detail screen, so the test reads Robolectric's record of the started
        // intent.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals(kept.getInt("id"), next.getIntExtra("order_id", 0))
    }

    @Test
    fun salesReportShowsTheServersFiguresPerPeriodAndFilterAndPrintsThem() {
        val printer = TestPrinter()
        // 58 mm paper, whose lines the final assertion limits to 32 columns.
        SessionManager(app).apply { printerAddress = printer.address; printerPaperWidthMm = 58; autoCut = true }
        val main = AppHost.signIn()
        // Makes sure today has at least one Pix order for the filter below.
        stubPost("/_stub/orders", """{"customer_id":1,"type":"pickup","payment_method":"pix_online","items":[{"product_id":4}]}""")
        val zone = ZoneId.of("America/Sao_Paulo")
        val today = LocalDate.now(zone).toString()
        // Today's orders, matched by the date prefix of createdAt in the São Paulo zone.
        val ofToday = MerchantApi.get(app).orders().filter { it.createdAt.startsWith(today) }
        // Orders with status 6 are the ones the screen counts as cancelled, and they are left out
        // of revenue and average.
        val valid = ofToday.filter { it.statusId != 6 }
        val sales = valid.sumOf { it.total }

        // A swipe opens the drawer (its animated opening does not settle under Robolectric).
        main.requireViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        frame()
        // The drawer search narrows the list so the wanted row is laid out.
        main.requireViewById<EditText>(R.id.drawerSearchInput).setText("Desempenho")
        frame()
        val perf = open(main, rowWithText(main.requireViewById(R.id.drawerFeaturesList), "Meu Desempenho")) as PerformanceActivity
        fun text(id: Int) = perf.requireViewById<TextView>(id).text.toString()
        AppHost.waitFor { text(R.id.revenue).isNotEmpty() }
        assertEquals(brl.format(sales), text(R.id.revenue))
        assertEquals(ofToday.size.toString(), text(R.id.orders))
        // The average is rounded to cents, as the screen shows it: 100,00 over 3 orders is 3333.33
        // cents, which rounds to 3333 and shows as 33,33.
        assertEquals(brl.format(Math.round(sales / valid.size * 100) / 100.0), text(R.id.average))
        // The order count includes cancelled orders; this field counts only those.
        assertEquals(ofToday.count { it.statusId == 6 }.toString(), text(R.id.canceled))
        assertTrue(text(R.id.periodLabel).startsWith("Hoje"))
        assertTrue(AppHost.texts(perf.requireViewById<LinearLayout>(R.id.paymentContainer)).any { it.startsWith("Pix (") })
        assertTrue(AppHost.texts(perf.requireViewById<LinearLayout>(R.id.productsContainer)).any { it.contains("Pizza Margherita") })
        // The filter summary stays hidden until a filter is chosen.
        assertFalse(perf.requireViewById<View>(R.id.filteredSummary).isShown)

        perf.requireViewById<MaterialButton>(R.id.paymentFilterButton).performClick()
        pick("Pix")
        // Every method whose name starts with "pix" falls under the Pix filter.
        val pix = valid.filter { it.paymentMethod.startsWith("pix") }
        AppHost.waitFor { perf.requireViewById<View>(R.id.filteredSummary).isShown }
        // Count, sum and rounded ticket of the filtered orders, joined with " · ".
        assertEquals("Filtro: ${pix.size} pedidos · ${brl.format(pix.sumOf { it.total })} · ticket ${brl.format(Math.round(pix.sumOf { it.total } / pix.size * 100) / 100.0)}", text(R.id.filteredSummary))
        assertEquals("Pix", text(R.id.paymentFilterButton))

        perf.requireViewById<MaterialButton>(R.id.periodMonth).performClick()
        val first = LocalDate.now(zone).withDayOfMonth(1)
        // The month's label starts with "Este mês · " and the first day of the current month.
        AppHost.waitFor { text(R.id.periodLabel).startsWith("Este mês · " + DateTimeFormatter.ofPattern("dd/MM/yyyy").format(first)) }

        perf.requireViewById<View>(R.id.printButton).performClick()
        AppHost.waitFor { printer.printed().endsWithCut() }
        val lines = printer.lines()
        // The printed text has no accents, so these labels are spelled without them.
        assertTrue(lines.containsAll(listOf("RELATORIO DE VENDAS", "Este mes", "FILTRO APLICADO", "Pagamento: Pix", "PRODUTOS MAIS VENDIDOS")))
        // Every line fits the 32 columns of 58 mm paper.
        assertTrue(lines.all { it.length <= 32 })
    }

    @Test
    fun robotScreenShowsTheBotFromTheServerTogglesItAndSavesItsTexts() {
        val main = AppHost.signIn()
        val api = MerchantApi.get(app)
        // Read first, so the test holds whichever bot state the server starts with.
        val before = api.storeProfile()
        val robot = open(main, main.requireViewById(R.id.statusRobot)) as RoboSettingsActivity
        fun text(id: Int) = robot.requireViewById<TextView>(id).text.toString()
        AppHost.waitFor { text(R.id.botNameInput) == before.botName && text(R.id.statusPill).isNotEmpty() }
        // The state shows right when the pill text and the banner agree: the banner is visible
        // only while the bot is off.
        fun showsState(on: Boolean) = text(R.id.statusPill) == (if (on) "Robô ligado" else "Robô desligado") &&
            robot.requireViewById<View>(R.id.disabledBanner).isShown == !on
        assertTrue(showsState(before.botOn))

        robot.requireViewById<MaterialButton>(R.id.toggleBotButton).performClick()
        AppHost.waitFor { showsState(!before.botOn) }
        // The toggle is saved on the server, not only on screen.
        assertEquals(!before.botOn, api.storeProfile().botOn)

        robot.requireViewById<TextView>(R.id.botNameInput).text = "Nina"
        robot.requireViewById<TextView>(R.id.botToneInput).text = "formal"
        robot.requireViewById<TextView>(R.id.botAboutInput).text = "Pizzas e massas desde 1998."
        robot.requireViewById<MaterialSwitch>(R.id.orderTakerSwitch).isChecked = true
        robot.requireViewById<MaterialButton>(R.id.saveInteracoesButton).performClick()
        // The save button becomes enabled again once the save request has ended.
        AppHost.waitFor { robot.requireViewById<MaterialButton>(R.id.saveInteracoesButton).isEnabled }
        api.storeProfile().run {
            // Saving the texts keeps the toggled bot state rather than restoring the earlier one.
            assertEquals(listOf("Nina", "formal", "Pizzas e massas desde 1998.", RoboSettingsActivity.MODE_ORDER_TAKER, !before.botOn),
                listOf(botName, botTone, botAbout, whatsappMode, botOn))
        }
    }

    /** Picks [label] in the list dialog shown last. */
    private fun pick(label: String) {
        // Lets the dialog finish showing before its list is read.
        AppHost.idle()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds the row whose item text equals [label] exactly.
        val index = (0 until list.count).first { list.getItemAtPosition(it).toString() == label }
        // Performs the item click with a view taken from the adapter, so the dialog's item
        // listener runs.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // Runs the reload the pick starts.
        AppHost.idle()
    }
}
