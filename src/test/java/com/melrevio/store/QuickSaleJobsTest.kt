/*
 * Robolectric tests of the quick-sale screen, signed in against a stub back end. They use a tall
 * screen so every product row is laid out. Each test opens the sell tab, fills the cart through
 * product rows and the item-flow dialog, and checks the cart label and total after each step. Then
 * it goes through the summary dialog's checks, table picker, payment chips and Pix screen, and
 * confirms the created order through MerchantApi. The helpers advance the main looper's clock
 * between actions, so delayed posts, network replies and polls can land before the next assertion.
 */
package com.melrevio.store

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.melrevio.store.network.MerchantApi
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 17 and 18: the quick sale (PDV) and its Pix charge, and the add-on limits of the item flow. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class QuickSaleJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same client the app uses, so expected values come from the server's own catalog, tables
     * and orders.
     */
    private val api get() = MerchantApi.get(app)

    @Test
    fun tableSaleWithAddonsIsCreatedOnTheServer() {
        val main = sellTab()
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        assertEquals(listOf("Todos") + api.catalog().first.map { it.name }, chips(main).map { it.text.toString() })
        chip(main, "Bebidas")
        // The filtered grid holds a single product. plain() turns the currency formatter's
        // no-break space into a plain space.
        assertEquals(listOf("Refrigerante lata", "R$ 6,00"), AppHost.texts(list).map(::plain))
        // Each click must land before the next: the label reads "1 item" after the first and "2
        // itens" after the second.
        repeat(2) { rowWithText(list, "Refrigerante lata").performClick(); until<Boolean> { cart(main).first == "${it + 1} ite${if (it == 0) "m" else "ns"}" } }
        chip(main, "Todos")
        rowWithText(list, "X-Burger").performClick()
        // The flow dialog is recognised by its Next button, because the latest dialog may be
        // another one or may not be showing yet.
        val flow = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnNext) != null } }
        // Leaves the quantity step at 1. The following steps are the add-on group and then the
        // doneness group.
        click(flow, R.id.btnNext)
        pick(flow, "Bacon")
        click(flow, R.id.btnNext)
        pick(flow, "Ao ponto")
        click(flow, R.id.btnNext)
        // 25,90 for the X-Burger plus 4,00 for Bacon gives 29,90. "Ao ponto" adds nothing.
        assertTrue(texts(flow).contains("Subtotal: R$ 29,90"))
        click(flow, R.id.btnFinish)
        // 2 × 6,00 + 29,90 = 41,90 across 3 units.
        assertEquals("3 itens" to "R$ 41,90", cart(main))

        main.requireViewById<View>(R.id.checkoutButton).performClick()
        val summary = ShadowDialog.getLatestDialog()
        val lines = summary.requireViewById<RecyclerView>(R.id.summaryItemsList)
        // The two sodas form one line with quantity 2, so the summary has two lines.
        until { lines.childCount == 2 }
        assertEquals(listOf("2x", "Refrigerante lata", "R$ 12,00"), AppHost.texts(lines.getChildAt(0)).take(3).map(::plain))
        // The line's add-ons are joined by a bullet with two spaces on each side.
        assertEquals("+ Bacon  •  + Ao ponto", lines.getChildAt(1).requireViewById<TextView>(R.id.lineSub).text.toString())
        // The "+" on the soda line makes it 3 sodas. The cart behind the dialog updates too: 41,90
        // + 6,00 = 47,90.
        lines.getChildAt(0).requireViewById<View>(R.id.lineInc).performClick()
        frame()
        assertEquals("4 itens" to "R$ 47,90", cart(main))
        assertEquals("R$ 47,90", plain(summary.requireViewById<TextView>(R.id.summaryTotal).text))

        click(summary, R.id.createOrderButton)
        // Validation stops on the empty name before any request is sent.
        assertEquals("Informe o nome do cliente", summary.requireViewById<EditText>(R.id.nameInput).error)
        summary.requireViewById<EditText>(R.id.nameInput).setText("João")
        click(summary, R.id.createOrderButton)
        // After the name, a dine-in sale still needs a table, reported as text inside the dialog.
        until { texts(summary).contains("Selecione uma mesa.") }
        click(summary, R.id.pickTableButton)
        val picker = ShadowDialog.getLatestDialog()
        val grid = picker.requireViewById<RecyclerView>(R.id.tableGrid)
        val tables = api.tables()
        until { grid.childCount == tables.size }
        // Each cell shows the table's name and LIVRE or OCUPADA, in the order the server lists
        // them.
        assertEquals(tables.map { listOf(it.name, if (it.occupied) "OCUPADA" else "LIVRE") }, (0 until grid.childCount).map { AppHost.texts(grid.getChildAt(it)) })
        val free = tables.first { !it.occupied }
        rowWithText(grid, free.name).performClick()
        // The picker closes and the chosen table's name replaces the button's text.
        assertEquals(free.name, summary.requireViewById<TextView>(R.id.pickTableButton).text.toString())
        click(summary, R.id.createOrderButton)

        val done = until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        val message = done.requireViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(texts(done).contains("Pedido criado!"))
        assertEquals("Carrinho vazio" to "R$ 0,00", cart(main))
        // The order id is read from the "#<digits>" in the success message and loaded from the
        // server.
        val order = api.detailedOrder(Regex("#(\\d+)").find(message)!!.groupValues[1].toInt())
        // Dine-in and cash are the defaults, since neither was changed.
        assertEquals(listOf("dinein", "cash", "João"), listOf(order.type, order.paymentMethod, order.customerName))
        assertEquals(listOf("Refrigerante lata" to 3, "X-Burger" to 1), order.items.map { it.name to it.quantity })
        assertEquals(listOf("Bacon", "Ao ponto"), order.items[1].addons.map { it.name })
        assertEquals(47.9, order.total, 0.001)
        // Creating the order also marks its table as occupied on the server.
        assertTrue(api.tables().first { it.id == free.id }.occupied)
    }

    @Test
    fun deliverySaleFindsTheCustomerByPhoneAndNeedsAnAddress() {
        val main = sellTab()
        val summary = deliverySummary(main)
        // Choosing delivery hides the table selector on the main screen.
        assertFalse(main.requireViewById<View>(R.id.tableSelectorContainer).isShown)
        assertEquals(listOf("Dinheiro", "Pix online", "Pix maquininha", "Crédito", "Débito"),
            chips(summary.requireViewById(R.id.paymentChips)).map { it.text.toString() })
        assertFalse(summary.requireViewById<View>(R.id.pickTableButton).isShown)

        // Typing the phone number starts a lookup that fills the other fields when the server
        // answers.
        summary.requireViewById<EditText>(R.id.phoneInput).setText("(11) 99123-4567")
        val fields = listOf(R.id.nameInput, R.id.addressInput, R.id.neighborhoodInput, R.id.cityInput).map { summary.requireViewById<EditText>(it) }
        until { fields[0].text.isNotEmpty() }
        assertEquals(listOf("Ana Souza", "Rua das Flores, 10", "Centro", "Campinas"), fields.map { it.text.toString() })
        // The address is cleared to show that the check runs on the field's current text.
        fields[1].setText("")
        click(summary, R.id.createOrderButton)
        assertEquals("Informe o endereço", fields[1].error)
        fields[1].setText("Rua Nova, 5")
        chips(summary.requireViewById(R.id.paymentChips)).first { it.text == "Crédito" }.performClick()
        click(summary, R.id.createOrderButton)

        val done = until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        val id = Regex("#(\\d+)").find(done.requireViewById<TextView>(android.R.id.message).text)!!.groupValues[1].toInt()
        val order = api.detailedOrder(id)
        assertEquals(listOf("delivery", "card_credit", "Ana Souza"), listOf(order.type, order.paymentMethod, order.customerName))
        // 6,00 for the soda plus a 5,00 delivery fee gives 11,00.
        assertEquals(listOf(6.0, 5.0, 11.0), listOf(order.subtotal, order.deliveryFee, order.total))
        // Only the start is checked: the stored address begins with the street typed here.
        assertTrue(order.address.startsWith("Rua Nova, 5"))
        // After the sale the grid is reloaded unfiltered, with "Todos" checked.
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        // The grid is back to one row per active product.
        until { list.childCount == api.catalog().second.count { it.active } }
        assertTrue(chips(main).first().isChecked)
    }

    @Test
    fun leavingTheSaleWhileAPhoneLookupWaitsDropsIt() {
        val main = sellTab() as MainActivity
        deliverySummary(main).requireViewById<EditText>(R.id.phoneInput).setText("(11) 99123-4567")
        // Switches tabs while the phone lookup is still pending.
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navOrders
        // One second of clock time lets the pending lookup's reply run after the sale screen is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The orders tab is still the one shown, so the late reply did not bring the sale back.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is com.melrevio.store.ui.OrdersFragment)
    }

    @Test
    fun pixSaleShowsTheChargeUntilTheBankConfirmsIt() {
        val main = sellTab()
        chip(main, "Bebidas")
        rowWithText(main.requireViewById(R.id.productList), "Refrigerante lata").performClick()
        until { cart(main).first == "1 item" }
        main.requireViewById<View>(R.id.checkoutButton).performClick()
        val summary = ShadowDialog.getLatestDialog()
        summary.requireViewById<EditText>(R.id.nameInput).setText("Bia")
        click(summary, R.id.pickTableButton)
        val grid = ShadowDialog.getLatestDialog().requireViewById<RecyclerView>(R.id.tableGrid)
        until { grid.childCount > 0 }
        rowWithText(grid, "Mesa 1").performClick()
        chips(summary.requireViewById(R.id.paymentChips)).first { it.text == "Pix online" }.performClick()
        drainStarted()
        click(summary, R.id.createOrderButton)

        // Creating a Pix sale starts the payment screen, which carries the order id as an extra.
        val pix = until { AppHost.next() }
        assertTrue(pix is PixPaymentActivity)
        val orderId = pix.intent.getIntExtra("order_id", 0)
        assertEquals("Pedido #$orderId", text(pix, R.id.orderTitle))
        val code = text(pix, R.id.copyText)
        // Checks fixed pieces of the charge code, including its amount, rather than the whole
        // string.
        assertTrue(code.startsWith("000201") && code.contains("br.gov.bcb.pix") && code.contains("54046.00"))
        val qr = pix.requireViewById<ImageView>(R.id.qrImage)
        assertTrue(qr.isShown)
        assertNotNull(qr.drawable)
        pix.requireViewById<View>(R.id.copyButton).performClick()
        // Copying puts exactly the shown code on the clipboard.
        assertEquals(code, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        until { text(pix, R.id.statusText) == "Aguardando pagamento..." }
        // The close button stays hidden while the charge is unpaid.
        assertFalse(pix.requireViewById<View>(R.id.closeButton).isShown)

        // Marks the charge paid on the stub. The screen learns of it through its own polling,
        // which until() drives by advancing the clock.
        stubPost("/_stub/pix/$orderId/pay", "{}")
        until { text(pix, R.id.statusText) == "Pagamento confirmado. Pedido liberado." }
        assertTrue(pix.requireViewById<View>(R.id.closeButton).isShown)
        val order = api.detailedOrder(orderId)
        assertEquals("pix_online", order.paymentMethod)
        // The server records the order as paid online.
        assertTrue(order.isOnlinePaid)
    }

    @Test
    fun itemFlowKeepsEachGroupWithinItsLimits() {
        val main = sellTab()
        rowWithText(main.requireViewById(R.id.productList), "X-Burger").performClick()
        val flow = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnNext) != null } }
        // "+" on the quantity step raises it from 1 to 2.
        tapText(flow, "+")
        assertTrue(texts(flow).contains("2"))
        click(flow, R.id.btnNext)
        // "Adicionais": optional, at most 3 in all; a chosen option gets its own − / + stepper.
        assertTrue(flow.requireViewById<View>(R.id.btnNext).isEnabled)
        pick(flow, "Bacon")
        // Bacon starts at 1 when picked, and the three taps try to raise it to 4.
        repeat(3) { tapText(flow, "+") }
        pick(flow, "Ovo")
        // The group allows 3 in all, so Bacon stops at 3 and Ovo cannot be added.
        assertFalse(texts(flow).contains("4"))
        click(flow, R.id.btnNext)
        // "Ponto da carne": required, one at most and no repeats, so a new pick replaces the old.
        assertEquals("obrigatório", flow.requireViewById<TextView>(R.id.breadcrumbBadge).text.toString())
        // A required group with nothing picked blocks both moving on and finishing.
        assertFalse(flow.requireViewById<View>(R.id.btnNext).isEnabled)
        assertFalse(flow.requireViewById<View>(R.id.btnFinish).isEnabled)
        pick(flow, "Mal passado")
        // The second pick replaces the first, since the group allows one option.
        pick(flow, "Ao ponto")
        assertTrue(flow.requireViewById<View>(R.id.btnNext).isEnabled)
        click(flow, R.id.btnNext)
        // Each unit costs 25,90 + 3 × 4,00 = 37,90, and two units come to 75,80. The steps after
        // quantity are summed per unit.
        assertEquals(listOf("X-Burger", "2 x R$ 37,90", "3x Bacon  •  R$ 12,00", "1x Ao ponto", "Subtotal: R$ 75,80"),
            AppHost.texts(flow.requireViewById(R.id.stepContent)).map(::plain))
        click(flow, R.id.btnFinish)
        // The cart counts units, so one line of two burgers shows "2 itens".
        assertEquals("2 itens" to "R$ 75,80", cart(main))
    }

    // ---- helpers --------------------------------------------------------------------------------

    private fun sellTab(): Activity {
        val main = AppHost.signIn()
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSell
        frame()
        val list = main.requireViewById<RecyclerView>(R.id.productList)
        val active = api.catalog().second.count { it.active }
        until { list.childCount == active }
        return main
    }

    /** Waits for [value] to be non-null (or true) while the app's clock runs: delayed posts and polls fire. */
    private fun <T> until(value: () -> T?): T {
        // A 15 s limit in real time, independent of the clock advanced below.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            // Moves the main looper forward 100 ms each pass, so posted and delayed tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // false counts as not yet met, so a Boolean condition works the same way as a nullable
            // result.
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) { "condition not met in 15 s" }
            // Real time passes too, so background threads such as network calls can finish.
            Thread.sleep(20)
        }
    }

    /**
     * Currency text uses a no-break space after "R$". This maps it to a plain space so it can be
     * compared with literals.
     */
    private fun plain(text: CharSequence) = text.toString().replace('\u00A0', ' ')

    private fun chips(root: Activity): List<Chip> = chips(root.requireViewById<ChipGroup>(R.id.categoryChips))
    /**
     * The chips in the group's child order, which is the order shown.
     */
    private fun chips(group: ChipGroup): List<Chip> = (0 until group.childCount).map { group.getChildAt(it) as Chip }

    /** The sale set to delivery with one soda in the cart, its summary open. */
    private fun deliverySummary(main: Activity): Dialog {
        main.requireViewById<View>(R.id.typeDelivery).performClick()
        frame()
        chip(main, "Bebidas")
        rowWithText(main.requireViewById(R.id.productList), "Refrigerante lata").performClick()
        until { cart(main).first == "1 item" }
        main.requireViewById<View>(R.id.checkoutButton).performClick()
        return ShadowDialog.getLatestDialog()
    }

    private fun chip(main: Activity, name: String) {
        // Matches the whole chip text, then lets the grid refresh.
        chips(main).first { it.text == name }.performClick()
        frame()
    }

    /**
     * The cart's unit label paired with its total, for example "3 itens" to "R$ 41,90".
     */
    private fun cart(main: Activity) = text(main, R.id.cartCount) to plain(text(main, R.id.cartTotal))

    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Collects text from the dialog's whole window, not only its content view.
     */
    private fun texts(dialog: Dialog) = AppHost.texts(dialog.window!!.decorView).map(::plain)

    private fun click(dialog: Dialog, id: Int) {
        dialog.requireViewById<View>(id).performClick()
        frame()
    }

    /**
     * Flattens a view tree depth-first, with each parent placed before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Taps the first view of the step showing exactly [label]. */
    private fun tapText(dialog: Dialog, label: String) {
        // The first match in that depth-first order is tapped, so "+" reaches the first stepper in
        // the step.
        views(dialog.requireViewById(R.id.stepContent)).filterIsInstance<TextView>().first { it.text.toString() == label }.performClick()
        frame()
    }

    /** Taps the option row of the step whose label starts with [name]. */
    private fun pick(dialog: Dialog, name: String) {
        // Matches by prefix, because the row's label can carry more text after the option's name.
        val label = views(dialog.requireViewById(R.id.stepContent)).filterIsInstance<TextView>().first { it.text.startsWith(name) }
        (label.parent as View).performClick()
        frame()
    }
}
