/*
 * Walks the waiter flow from the merchant's settings tab: login with phone and one-time code, the
 * tables grid, a table's tab, the catalog, checkout by each payment method, delivery orders and
 * notifications. Server state is arranged through GarcomApi, as another device would do it, and
 * through raw HTTP calls to the test server's /_stub paths. Those calls read a phone's code, place
 * QR orders, confirm Pix and terminal payments and inject an outage. A screen is followed by
 * taking the next started intent of a given class and starting it through AppHost. The used set
 * stops a test from taking the same seeded free table twice, because freeTable picks from fixed
 * seeded numbers instead of asking the server.
 */
package com.melrevio.store

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.melrevio.store.model.GarcomCartAddon
import com.melrevio.store.model.GarcomCartLine
import com.melrevio.store.model.GarcomTable
import com.melrevio.store.network.GarcomApi
import com.melrevio.store.network.MerchantApi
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 32-38 (waiter mode), from the app's start (Mais → "Modo garçom"), and the payment rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class GarcomJobsTest {
    /**
     * A getter, so the application of the current Robolectric run is fetched on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The waiter-side client, built from the current application on each use.
     */
    private val api get() = GarcomApi.get(app)
    /** Tables this test has taken (each test starts from the seeded store: AppHost.boot resets it). */
    private val used = mutableSetOf<Int>()

    @Test
    fun job32WaiterLogsInWithPhoneAndWhatsAppCode() {
        val login = openWaiterLogin()
        // Four digits are refused on the device with the field's error, before any code is sent.
        login.requireViewById<EditText>(R.id.phoneInput).setText("1198")
        login.requireViewById<View>(R.id.sendOtpButton).performClick()
        assertEquals("Informe um telefone válido", login.requireViewById<TextInputLayout>(R.id.phoneLayout).error)

        // The code is right, but this phone belongs to a waiter of another store, so no session
        // may be kept.
        sendCode(login, MARINA)
        enterCode(login, otp(MARINA))
        val error = login.requireViewById<TextView>(R.id.errorText)
        AppHost.waitFor { error.isShown }
        assertEquals("Este telefone está cadastrado como garçom de outra loja, não desta.", error.text.toString())
        assertFalse(api.hasSession())

        // Back to the phone step so that another number can be entered.
        login.requireViewById<View>(R.id.resendOtpButton).performClick()
        sendCode(login, RAFAEL)
        val code = otp(RAFAEL)
        // Picks a wrong code that surely differs from the real one: 111111 when the real code is
        // 000000, and 000000 otherwise.
        enterCode(login, if (code == "000000") "111111" else "000000")
        AppHost.waitFor { error.isShown }
        assertEquals("Código inválido.", error.text.toString())
        enterCode(login, code)
        AppHost.waitFor { login.isFinishing }
        nextOf<GarcomTablesActivity>()
        // A successful login stores the waiter's name in the session.
        assertEquals("Rafael", SessionManager(app).garcomWaiterName)
    }

    @Test
    fun job33TablesGridOpensAFreeTableAndLogsOut() {
        waiterTables()
        // Taken before the kiosk order; kioskOrder adds it to used, so the later freeTable call
        // gives another table.
        val kioskTable = freeTable()
        kioskOrder(kioskTable, 3)
        // Opened again so the grid shows the QR order that was placed after login.
        val tables = tablesScreen()
        val grid = tables.requireViewById<RecyclerView>(R.id.tablesGrid)
        assertEquals("Garçom: Rafael", tables.requireViewById<TextView>(R.id.waiterLabel).text.toString())
        api.tables().forEach { t ->
            val cell = rowWithText(grid, t.name)
            // getValue throws on any status other than these three.
            val status = mapOf("livre" to "LIVRE", "ocupada" to "OCUPADA", "aguardando" to "AGUARDANDO").getValue(t.status)
            assertTrue(t.name, AppHost.texts(cell).contains(status))
            // For example, 12570 cents formats as "R$ 125,70".
            if (t.currentTotalCents > 0) assertTrue(AppHost.texts(cell).contains("R$ %.2f".format(t.currentTotalCents / 100.0).replace('.', ',')))
            // The badge shows exactly when the table has new kiosk orders.
            assertEquals(t.newKioskOrdersCount > 0, cell.requireViewById<View>(R.id.tableBadge).isShown)
        }
        // A table that only has a QR order shows AGUARDANDO.
        assertEquals("AGUARDANDO", rowWithText(grid, kioskTable.name).requireViewById<TextView>(R.id.tableStatus).text.toString())

        val free = freeTable()
        used += free.id
        rowWithText(grid, free.name).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The client-name dialog holds exactly one text field; single() fails otherwise.
        findAll<EditText>(dialog.window!!.decorView).single().setText("Joana")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The mesa_id extra must name the table that was just opened.
        assertEquals(free.id, startedIntent(GarcomOrderActivity::class.java).getIntExtra("mesa_id", 0))
        val now = api.tables().first { it.id == free.id }
        assertEquals("ocupada" to "Joana", now.status to now.clientName)

        // Read before logout, so the old token can be tried against the server afterwards.
        val token = SessionManager(app).garcomToken
        tables.requireViewById<View>(R.id.logoutButton).performClick()
        AppHost.waitFor { tables.isFinishing }
        nextOf<GarcomLoginActivity>()
        // The server must refuse the old token with 401 once the waiter has logged out.
        assertEquals(401, stub("GET", "/garcom/api/tables", token = token).first)
    }

    @Test
    fun job34TabShowsItemsRemovesOneAndTransfers() {
        // Worked totals: the tab is 125,70, and removing the two pizzas leaves 25,90, so the
        // pizzas are 99,80 (49,90 each) and the burger with its zero-price addon is 25,90.
        val order = tabWith(GarcomCartLine(1, 1, "", listOf(AO_PONTO)), GarcomCartLine(3, 2))
        assertEquals(listOf("1x X-Burger", "2x Pizza Calabresa"), order.lines().map { it.first })
        assertEquals("Total: R$ 125,70", text(order, R.id.totalText))

        rowWithText(order.requireViewById(R.id.itemsList), "2x Pizza Calabresa").requireViewById<View>(R.id.removeButton).performClick()
        confirmDialog()
        AppHost.waitFor { text(order, R.id.totalText) == "Total: R$ 25,90" }
        // tabWith records this table's id by hand, because the table was opened outside the app.
        val from = api.lastOpenedMesaId!!
        assertEquals(2590, api.tableOrder(from).totalCents)

        val target = freeTable()
        used += target.id
        order.requireViewById<View>(R.id.mergeButton).performClick()
        AppHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker lists every table except the current one, in the server's order, so the
        // target's index is taken from that filtered list.
        val others = api.tables().filter { it.id != from }
        picker.listView.performItemClick(null, others.indexOfFirst { it.id == target.id }, 0)
        confirmDialog()
        AppHost.waitFor { order.isFinishing }
        // After the transfer the tab screen finishes and a new one opens on the target table with
        // the same total.
        val moved = nextOf<GarcomOrderActivity>()
        AppHost.waitFor { text(moved, R.id.totalText) == "Total: R$ 25,90" }
        assertTrue(api.tables().first { it.id == from }.isFree)
        // The transferred items now belong to the target table, and the source table is free.
        assertEquals(listOf("1x X-Burger"), api.tableOrder(target.id).items.map { "${it.qty}x ${it.name}" })
    }

    @Test
    fun job35AddsAnItemWithRequiredAddonAndNote() {
        val order = tabWith(GarcomCartLine(3, 1))
        order.requireViewById<View>(R.id.addItemButton).performClick()
        val catalog = nextOf<GarcomCatalogActivity>()
        val list = catalog.requireViewById<RecyclerView>(R.id.itemsList)
        // The catalog loads asynchronously; frame() then lays its rows out before they are
        // searched.
        AppHost.waitFor { list.childCount > 0 }
        frame()
        assertEquals(listOf("X-Burger", "X-Bacon"), findAll<TextView>(list).filter { it.id == R.id.itemName }.map { it.text.toString() })

        // Taps add on X-Burger, ticks each addon whose label starts with one of the given texts,
        // types the note and confirms.
        fun addXBurger(vararg checks: String, note: String = "") {
            rowWithText(list, "X-Burger").requireViewById<View>(R.id.addButton).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val root = dialog.window!!.decorView
            checks.forEach { label -> findAll<CheckBox>(root).first { it.text.startsWith(label) }.isChecked = true }
            findAll<EditText>(root).single().setText(note)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            AppHost.idle()
        }
        // Without "Ao ponto", the required group is refused with a message naming it, and the tab
        // keeps only its one line.
        addXBurger("Bacon")
        assertEquals(listOf("Confira: Ponto da carne"), snacks(catalog))
        assertEquals(1, api.tableOrder(api.lastOpenedMesaId!!).items.size)

        addXBurger("Bacon", "Ao ponto", note = "sem cebola")
        // frame() runs inside the wait so the snackbar can lay out before its text is read.
        AppHost.waitFor { frame(); "Item lançado." in snacks(catalog) }
        val added = api.tableOrder(api.lastOpenedMesaId!!).items.last()
        assertEquals(listOf("X-Burger", "sem cebola", "Bacon, Ao ponto"), listOf(added.name, added.obs, added.addons.joinToString { it.name }))
        // 2990 is the burger's 2590 plus a 400 Bacon addon and the zero-price Ao ponto, taking the
        // burger price from the earlier tab total.
        assertEquals(2990, added.subtotalCents)
    }

    @Test
    fun job36CashCheckoutShowsChangeAndFreesTheTable() {
        val checkout = checkoutOf(tabWith(GarcomCartLine(1, 1, "", listOf(AO_PONTO)), GarcomCartLine(3, 1)))
        val mesa = api.lastOpenedMesaId!!
        val received = checkout.requireViewById<EditText>(R.id.cashReceivedInput)
        // The received field starts at the total: 25,90 + 49,90 = 75,80.
        assertEquals("75,80", received.text.toString())
        received.setText("50,00")
        checkout.requireViewById<View>(R.id.cashConfirmButton).performClick()
        AppHost.waitFor { snacks(checkout).isNotEmpty() }
        // A payment below the total is refused with a snackbar, and the checkout stays open.
        assertEquals(listOf("O valor recebido (R$ 50,00) é menor que o total (R$ 75,80)."), snacks(checkout))

        received.setText("100,00")
        // Change is 100,00 − 75,80 = 24,20; the preview puts two spaces on each side of the
        // bullet.
        assertEquals("A pagar: R$ 75,80  •  Troco: R$ 24,20", text(checkout, R.id.changePreview))
        checkout.requireViewById<View>(R.id.cashConfirmButton).performClick()
        AppHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // plain() turns the non-breaking space after "R$" into an ordinary one before comparing.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).map(::plain).contains("Troco: R$ 24,20"))
        confirmDialog()
        // Confirming the change dialog closes the checkout, shows a toast and frees the table.
        assertTrue(checkout.isFinishing)
        assertEquals("Pagamento confirmado! Mesa liberada.", ShadowToast.getTextOfLatestToast())
        assertTrue(api.tables().first { it.id == mesa }.isFree)
    }

    @Test
    fun pixShowsQrAndIsPaidWhenTheBankConfirms() {
        val checkout = checkoutOf(tabWith(GarcomCartLine(3, 1)))
        val mesa = api.lastOpenedMesaId!!
        checkout.requireViewById<View>(R.id.methodPix).performClick()
        checkout.requireViewById<View>(R.id.pixGenerateButton).performClick()
        val code = checkout.requireViewById<TextView>(R.id.pixCodeText)
        AppHost.waitFor { code.isShown }
        // Another method and back: the wait stopped with the panel, so the code is made anew.
        val first = code.text.toString()
        checkout.requireViewById<View>(R.id.methodCash).performClick()
        checkout.requireViewById<View>(R.id.methodPix).performClick()
        assertTrue(checkout.requireViewById<View>(R.id.pixGenerateButton).isEnabled)
        checkout.requireViewById<View>(R.id.pixGenerateButton).performClick()
        // Waits for a code that differs from the first, which shows a new charge was made.
        AppHost.waitFor { code.text.toString() != first }
        assertTrue(checkout.requireViewById<ImageView>(R.id.pixQrImage).let { it.isShown && it.drawable != null })
        assertTrue(code.text.contains("br.gov.bcb.pix") && code.text.contains("5405" + "49.90"))
        // One poll period passes and the payment is not yet confirmed.
        tick()
        assertEquals("Aguardando pagamento…", text(checkout, R.id.pixStatusText))

        // The stub marks this exact code as paid at the bank; the screen learns of it only through
        // its next polls.
        assertEquals(200, stub("POST", "/_stub/garcom/pix/pay", """{"pix_code":"${code.text}"}""").first)
        // tick() runs inside the wait so each poll can fire until the screen finishes.
        AppHost.waitFor { tick(); checkout.isFinishing }
        assertEquals("Pago!", text(checkout, R.id.pixStatusText))
        assertTrue(api.tables().first { it.id == mesa }.isFree)
    }

    @Test
    fun tefWaitsForTheTerminalThenTakesTheManualResult() {
        val checkout = checkoutOf(tabWith(GarcomCartLine(3, 1)))
        // The order id is read before checkout so the paid order can be fetched from the merchant
        // side.
        val orderId = api.tableOrder(api.lastOpenedMesaId!!).id
        // A discount of "1,50" must reach the server as 1.5.
        checkout.requireViewById<EditText>(R.id.discountInput).setText("1,50")
        checkout.requireViewById<View>(R.id.methodTef).performClick()
        val charge = checkout.requireViewById<View>(R.id.tefChargeButton)
        charge.performClick()
        AppHost.waitFor { text(checkout, R.id.tefStatusText) == "Aguardando confirmação na maquininha…" }
        tick()
        // While the terminal has not answered, the screen stays open and charging again is
        // disabled.
        assertFalse(checkout.isFinishing || charge.isEnabled)

        // The stub makes the terminal report a refusal; after that, charging is enabled again and
        // the manual button stays hidden.
        assertEquals(200, stub("POST", "/_stub/garcom/tef", """{"result":"failed"}""").first)
        AppHost.waitFor { tick(); text(checkout, R.id.tefStatusText) == "Pagamento recusado. Tente novamente." }
        assertTrue(charge.isEnabled && !checkout.requireViewById<View>(R.id.tefManualButton).isShown)

        charge.performClick()
        // On the second charge, the manual-result button appears while the screen waits for the
        // terminal.
        AppHost.waitFor { checkout.requireViewById<View>(R.id.tefManualButton).isShown }
        checkout.requireViewById<View>(R.id.tefManualButton).performClick()
        confirmDialog()
        AppHost.waitFor { tick(); checkout.isFinishing }
        val paid = MerchantApi.get(app).order(orderId)
        assertEquals("webtef" to 1.5, paid.paymentMethod to paid.discount)
    }

    @Test
    fun splitMustAddUpToTheTotalLessTheDiscount() {
        // Two pizzas at 49,90 give a total of 99,80.
        val checkout = checkoutOf(tabWith(GarcomCartLine(3, 2)))
        val orderId = api.tableOrder(api.lastOpenedMesaId!!).id
        checkout.requireViewById<View>(R.id.methodSplit).performClick()
        val rows = checkout.requireViewById<LinearLayout>(R.id.splitLinesContainer)
        // Sets the amount and the payment-method spinner index of split row i.
        fun part(i: Int, amount: String, method: Int) = rows.getChildAt(i).apply {
            requireViewById<EditText>(R.id.splitAmountInput).setText(amount)
            requireViewById<Spinner>(R.id.splitMethodSpinner).setSelection(method)
        }
        // 50,00 + 49,80 = 99,80, which matches the total while there is no discount.
        part(0, "50,00", 0)
        part(1, "49,80", 1)
        assertEquals("Soma: R$ 99,80 de R$ 99,80", text(checkout, R.id.splitSummaryText))
        // A discount of 9,80 lowers the target to 90,00, so the same parts no longer match it.
        checkout.requireViewById<EditText>(R.id.discountInput).setText("9,80")
        assertEquals("Soma: R$ 99,80 de R$ 90,00", text(checkout, R.id.splitSummaryText))
        checkout.requireViewById<View>(R.id.splitConfirmButton).performClick()
        AppHost.waitFor { snacks(checkout).isNotEmpty() }
        assertEquals(listOf("A soma das partes (R$ 99,80) não bate com o total (R$ 90,00)."), snacks(checkout))

        // 50,00 + 40,00 = 90,00, which matches the total after the discount.
        part(1, "40,00", 1)
        checkout.requireViewById<View>(R.id.splitConfirmButton).performClick()
        AppHost.waitFor { checkout.isFinishing }
        val paid = MerchantApi.get(app).order(orderId)
        // The server keeps the discount separately from the discounted total.
        assertEquals(Triple("split", 9.8, 90.0), Triple(paid.paymentMethod, paid.discount, paid.total))
    }

    @Test
    fun cardDebitClosesTheBill() {
        val checkout = checkoutOf(tabWith(GarcomCartLine(3, 1)))
        val orderId = api.tableOrder(api.lastOpenedMesaId!!).id
        checkout.requireViewById<View>(R.id.methodCard).performClick()
        checkout.requireViewById<View>(R.id.cardDebit).performClick()
        checkout.requireViewById<View>(R.id.cardConfirmButton).performClick()
        AppHost.waitFor { checkout.isFinishing }
        assertEquals("card_debit" to 5, MerchantApi.get(app).order(orderId).let { it.paymentMethod to it.statusId })
    }

    @Test
    fun job37DeliveryOrderFindsCustomerPricesFeeAndGoesToPixCheckout() {
        val tables = waiterTables()
        // One 503 on the catalog makes the form's first load fail with a snackbar; tapping its
        // action below loads it again.
        stub("POST", "/_stub/outage", """{"path":"/garcom/api/catalog","status":503,"times":1}""")
        tables.requireViewById<View>(R.id.deliveryOrderButton).performClick()
        val form = nextOf<GarcomDeliveryOrderActivity>()
        AppHost.waitFor { snacks(form).isNotEmpty() }
        form.requireViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        form.requireViewById<EditText>(R.id.phoneInput).setText("(11) 99123-4567")
        form.requireViewById<View>(R.id.lookupButton).performClick()
        // Looking up the phone fills the name and neighborhood from the customer's record.
        AppHost.waitFor { text(form, R.id.nameInput) == "Ana Souza" }
        assertEquals("Centro", text(form, R.id.neighborhoodInput))
        form.requireViewById<View>(R.id.calcFeeButton).performClick()
        // Without a map link, the fee is R$ 5,00 and no distance is shown.
        AppHost.waitFor { text(form, R.id.feeText) == "Taxa de entrega: R$ 5,00" }

        // The coordinates after "@" in the link, -22.87 and -47.05, are passed to calculateFee so
        // the test gets the same fee the form should show.
        form.requireViewById<EditText>(R.id.mapsLinkInput).setText("https://www.google.com/maps/place/x/@-22.8700,-47.0500,17z")
        form.requireViewById<View>(R.id.calcFeeButton).performClick()
        val fee = api.calculateFee(-22.87, -47.05, "Centro")
        assertEquals("distance", fee.methodUsed)
        // A distance fee also shows the kilometres with one decimal, formatted here the same way
        // as on the screen.
        val feeText = "Taxa de entrega: R$ " + "%.2f".format(fee.fee).replace('.', ',') + " (%.1f km)".format(fee.distanceKm)
        AppHost.waitFor { text(form, R.id.feeText) == feeText }

        form.requireViewById<View>(R.id.addItemButton).performClick()
        AppHost.idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the list entry whose plain text matches; first throws if the catalog has no such
        // entry.
        picker.listView.performItemClick(null, (0 until picker.listView.count).first { plain(picker.listView.adapter.getItem(it).toString()) == "Pizza Calabresa - R$ 49,90" }, 0)
        AppHost.idle()
        val addons = ShadowDialog.getLatestDialog() as AlertDialog
        findAll<CheckBox>(addons.window!!.decorView).first { it.text.startsWith("Catupiry") }.isChecked = true
        addons.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        // 4990 for the pizza plus 800 for Catupiry plus the fee in cents; Math.round keeps a fee
        // such as 7.35 from truncating to 734.
        val total = 4990 + 800 + Math.round(fee.fee * 100).toInt()
        assertTrue(text(form, R.id.cartTotalText).startsWith("Total (com entrega): R$ %.2f".format(total / 100.0).replace('.', ',')))

        form.requireViewById<View>(R.id.whenNow).performClick()
        form.requireViewById<View>(R.id.methodPix).performClick()
        form.requireViewById<View>(R.id.submitButton).performClick()
        AppHost.waitFor { form.isFinishing }
        val checkout = startedIntent(GarcomCheckoutActivity::class.java)
        // The checkout is started with the same total in cents that the form showed.
        assertEquals(total, checkout.getIntExtra("total_cents", 0))
        val created = MerchantApi.get(app).order(checkout.getIntExtra("order_id", 0))
        assertEquals(listOf("delivery", "Ana Souza", "pix_online"), listOf(created.type, created.customerName, created.paymentMethod))
        assertEquals(fee.fee, created.deliveryFee, 0.001)
        // The toast's start varies, so only its ending is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("criado! Agora finalize o pagamento."))
    }

    @Test
    fun job38NotificationsListTheSalonAndOpenTheTables() {
        val tables = waiterTables()
        val table = freeTable()
        // A QR order on a free table should produce a notification row naming the ordered item.
        kioskOrder(table, 4)
        tables.requireViewById<View>(R.id.notificationsButton).performClick()
        val screen = nextOf<GarcomNotificationsActivity>()
        val list = screen.requireViewById<RecyclerView>(R.id.list)
        AppHost.waitFor { list.childCount > 0 }
        frame()
        val row = rowWithText(list, "Novo pedido pelo QR Code: 1x Pizza Margherita")
        // The row names the table, followed by " • " and more text.
        assertTrue(AppHost.texts(row).any { it.startsWith(table.name + " • ") })
        // Tapping the notification leads to the tables screen.
        row.performClick()
        nextOf<GarcomTablesActivity>()
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** From the app's start: the merchant is signed in, Mais → "Modo garçom". */
    private fun openWaiterLogin(): GarcomLoginActivity {
        val main = AppHost.signIn()
        // Waits until the merchant session holds a store id before waiter mode is opened.
        AppHost.waitFor { SessionManager(app).storeId > 0 }
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSettings
        frame()
        rowWithText(main.requireViewById(R.id.featuresList), "Modo garçom").performClick()
        return nextOf<GarcomLoginActivity>()
    }

    private fun sendCode(login: GarcomLoginActivity, phone: String) {
        login.requireViewById<EditText>(R.id.phoneInput).setText(phone)
        login.requireViewById<View>(R.id.sendOtpButton).performClick()
        // The code step showing means the server accepted the phone and sent a code.
        AppHost.waitFor { login.requireViewById<View>(R.id.otpStep).isShown }
    }

    private fun enterCode(login: GarcomLoginActivity, code: String) {
        login.requireViewById<EditText>(R.id.otpInput).setText(code)
        // Does not wait; each caller waits for the outcome it expects.
        login.requireViewById<View>(R.id.verifyOtpButton).performClick()
    }

    /** The waiter's login from the app's start, up to the tables grid. */
    private fun waiterTables(): GarcomTablesActivity {
        val login = openWaiterLogin()
        sendCode(login, RAFAEL)
        enterCode(login, otp(RAFAEL))
        AppHost.waitFor { login.isFinishing }
        // The grid loads asynchronously; frame() lays out its cells so they can be found by text.
        return nextOf<GarcomTablesActivity>().also { t ->
            AppHost.waitFor { t.requireViewById<RecyclerView>(R.id.tablesGrid).childCount > 0 }
            frame()
        }
    }

    /** The tables screen opened again (as a notification does), showing what others changed meanwhile. */
    private fun tablesScreen(): GarcomTablesActivity =
        (AppHost.start(Intent(app, GarcomTablesActivity::class.java)) as GarcomTablesActivity).also { t ->
            AppHost.waitFor { t.requireViewById<RecyclerView>(R.id.tablesGrid).childCount > 0 }
            frame()
        }

    /** A free table opened with [lines] on it (as another device would), then its tab opened from the tables grid. */
    private fun tabWith(vararg lines: GarcomCartLine): GarcomOrderActivity {
        waiterTables()
        val table = freeTable()
        used += table.id
        // The table is opened and filled through the API, as another device would do it, so the
        // app only sees the result.
        val orderId = api.openTable(table.id)
        // Recorded by hand because the app did not open this table, and the tests later read its
        // id from here.
        api.lastOpenedMesaId = table.id
        api.addItems(orderId, lines.toList())
        rowWithText(tablesScreen().requireViewById(R.id.tablesGrid), table.name).performClick()
        val order = nextOf<GarcomOrderActivity>()
        // Waits until every line given has been bound in the tab's list.
        AppHost.waitFor { order.lines().size == lines.size }
        return order
    }

    private fun checkoutOf(order: GarcomOrderActivity): GarcomCheckoutActivity {
        order.requireViewById<View>(R.id.closeBillButton).performClick()
        return nextOf<GarcomCheckoutActivity>()
    }

    private fun GarcomOrderActivity.lines(): List<Pair<String, String>> {
        // frame() first, so the rows reflect the latest data before they are read.
        frame()
        val list = requireViewById<RecyclerView>(R.id.itemsList)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.requireViewById<TextView>(R.id.lineTitle).text.toString() to plain(it.requireViewById<TextView>(R.id.lineTotal).text.toString()) }
    }

    /** A table of the seeded store that is free and not yet taken by this test. */
    private fun freeTable(): GarcomTable = (SEED_FREE - used).first().let { GarcomTable(it, "Mesa $it", "livre", "", null, 0, "", "", 0) }

    /** A customer orders [productId] at [table] through its QR menu (outside the app). */
    private fun kioskOrder(table: GarcomTable, productId: Int) {
        // Marked as used because the table is no longer free after the order.
        used += table.id
        assertEquals(200, stub("POST", "/_stub/tables/${table.id}/order", """{"items":[{"product_id":$productId,"quantity":1}]}""").first)
    }

    /**
     * Asks the stub server for the code last sent to the phone.
     */
    private fun otp(phone: String): String = JSONObject(stub("GET", "/_stub/garcom/otp?phone=$phone").second).getString("code")

    /**
     * Returns the status code and the body; the body is read from the error stream when the status
     * is 400 or more.
     */
    private fun stub(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        val c = URL(AppHost.server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Accept", "application/json")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = c.responseCode
        // A missing stream gives an empty body instead of null.
        return status to ((if (status < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText().orEmpty())
    }

    /** The intent of the [cls] screen the app asked for next (other requests, as for a permission, are passed over). */
    private fun startedIntent(cls: Class<*>): Intent {
        // Each try drains started intents until it finds one of the class; intents of other
        // classes taken along the way are dropped.
        var found: Intent? = null
        AppHost.waitFor {
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    /** The [T] screen the app asked for next, started. */
    private inline fun <reified T : android.app.Activity> nextOf(): T = AppHost.start(startedIntent(T::class.java)) as T

    /** Lets the 3 s payment poll fire once. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /**
     * plain() is applied, so expected money texts use an ordinary space after "R$".
     */
    private fun text(activity: android.app.Activity, id: Int) = plain(activity.requireViewById<TextView>(id).text.toString())

    /** The texts of the snackbars on screen. */
    private fun snacks(activity: android.app.Activity): List<String> =
        findAll<TextView>(activity.window.decorView).filter { it.id == com.google.android.material.R.id.snackbar_text }.map { plain(it.text.toString()) }

    /** Money as pt-BR formats it, with a plain space after "R$". */
    private fun plain(s: String) = s.replace('\u00a0', ' ')

    /**
     * The reified form passes T's class to the recursive search below.
     */
    private inline fun <reified T : View> findAll(root: View): List<T> = findAll(root, T::class.java)

    /**
     * Searches depth first and includes the root itself, so the results keep the order of the view
     * tree.
     */
    private fun <T : View> findAll(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { findAll(g.getChildAt(it), type) } } ?: emptyList())

    private companion object {
        // The waiter of this store, whose login succeeds.
        const val RAFAEL = "11988887777"
        // A waiter phone registered to another store, so its login is refused.
        const val MARINA = "11977776666"
        // The zero-price addon the X-Burger needs when it is put on a tab through the API.
        val AO_PONTO = GarcomCartAddon(22, "Ao ponto", 0)
        /** Tables 2 and 5 of the seeded store have open orders. */
        val SEED_FREE = listOf(1, 3, 4, 6)
    }
}
