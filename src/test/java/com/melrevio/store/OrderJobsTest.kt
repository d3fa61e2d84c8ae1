/*
 * Drives the signed-in app's order screens under Robolectric and checks them against what
 * MerchantApi reports: the board's status pills, list filtering, search and refresh, the
 * auto-accept switch, the order detail screen and its action buttons. Each test signs in through
 * AppHost and places orders through a stub endpoint, as a customer would. It then polls with
 * AppHost.waitFor until the views, which load asynchronously, match the server. The private
 * helpers at the bottom read text out of rows, buttons and dialogs, so assertions compare plain
 * strings.
 */
package com.melrevio.store

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.materialswitch.MaterialSwitch
import com.melrevio.store.network.MerchantApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 6-9: order board, auto-accept, order detail, order actions. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    /**
     * A getter, so each access reads the application Robolectric holds for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun boardListsByStatusWithCountsSearchAndRefresh() {
        val main = AppHost.signIn()
        val api = MerchantApi.get(app)
        val list = main.requireViewById<RecyclerView>(R.id.ordersList)
        // Expected pill labels are built from the server's own counts, so the check holds whatever
        // orders already exist.
        val counts = listOf("Análise ${api.orders("new").size}", "Produção ${api.orders("preparing").size}", "Pronto ${api.orders("ready").size}")
        // The board opens on the new-status pill, so once rows and all three pills have loaded,
        // every row must read "Novo".
        AppHost.waitFor { customers(list).isNotEmpty() && listOf(R.id.pillNew, R.id.pillPreparing, R.id.pillReady).map { text(main, it) } == counts }
        assertTrue(statuses(list).all { it == "Novo" })

        main.requireViewById<View>(R.id.pillReady).performClick()
        // The ready pill lists orders in either of two statuses, so both labels are accepted.
        AppHost.waitFor { statuses(list).isNotEmpty() && statuses(list).all { it == "Pronto" || it == "Saiu para entrega" } }
        assertEquals("Pronto", text(main, R.id.statusHeaderTitle))
        assertEquals(api.orders("ready").size.toString(), text(main, R.id.statusHeaderCount))

        // Switching back to the new pill first means the order placed next belongs to the list
        // that the refresh reloads.
        main.requireViewById<View>(R.id.pillNew).performClick()
        val placed = placeOrder("""{"customer_id":3,"type":"pickup","items":[{"product_id":2}]}""")
        refresh(main)
        // The list and the pill counts are loaded by separate calls: either may arrive first.
        val newCount = "Análise ${api.orders("new").size}"
        AppHost.waitFor { AppHost.texts(list).contains(placed) && text(main, R.id.pillNew) == newCount }

        main.requireViewById<View>(R.id.searchButton).performClick()
        main.requireViewById<EditText>(R.id.searchInput).setText("Carla")
        frame()
        // Typing "Carla" must narrow the visible rows to exactly one customer.
        AppHost.waitFor { customers(list) == listOf("Carla Mendes") }
    }

    @Test
    fun autoAcceptSwitchIsSavedAndShownAfterReload() {
        val main = AppHost.signIn()
        val api = MerchantApi.get(app)
        // The starting value is read from the server so the test works whichever way the switch
        // was left.
        val before = api.dashboard().autoAcceptable
        val switch = main.requireViewById<MaterialSwitch>(R.id.autoAcceptSwitch)
        AppHost.waitFor { switch.isChecked == before }
        // Tapping must save the flipped value on the server, not just change the view.
        tap(switch)
        AppHost.waitFor { api.dashboard().autoAcceptable == !before }

        val nav = main.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Leaving for settings and coming back rebuilds the orders screen, so the new switch's
        // state must come from a reload (checked below by identity).
        nav.selectedItemId = R.id.navSettings
        nav.selectedItemId = R.id.navOrders
        AppHost.idle()
        val reloaded = main.requireViewById<MaterialSwitch>(R.id.autoAcceptSwitch)
        assertTrue(reloaded !== switch)
        AppHost.waitFor { reloaded.isChecked == !before }
        // Tapping again restores the server's original value for later tests.
        tap(reloaded)
        AppHost.waitFor { api.dashboard().autoAcceptable == before }
    }

    @Test
    fun tappingAnOrderShowsItsFullDetail() {
        val main = AppHost.signIn()
        // Two items, one with quantity, note and one addon, plus order notes, so every detail row
        // kind appears.
        val uid = placeOrder("""{"customer_id":1,"type":"delivery","payment_method":"card_credit","notes":"Portão azul",
            "items":[{"product_id":1,"quantity":2,"note":"sem cebola","addons":[11]},{"product_id":5}]}""")
        refresh(main)
        val list = main.requireViewById<RecyclerView>(R.id.ordersList)
        AppHost.waitFor { AppHost.texts(list).contains(uid) }
        rowWithText(list, uid).performClick()
        // AppHost.next returns the activity that the row click started.
        val detail = AppHost.next() as OrderDetailActivity
        val root = detail.requireViewById<View>(R.id.itemsContainer)
        AppHost.waitFor { (root as ViewGroup).childCount == 2 }
        // Non-breaking spaces are replaced with plain ones so the expected strings can use
        // ordinary spaces.
        val shown = AppHost.texts(detail.window.decorView).map { it.replace('\u00A0', ' ') }
        assertTrue(shown.contains(uid) && shown.contains("Novo"))
        assertTrue(shown.contains("2x  X-Burger\nR$ 59,80\n   + 2x Bacon  R$ 8,00\nObs.: sem cebola"))
        assertTrue(shown.contains("1x  Refrigerante lata\nR$ 6,00"))
        assertTrue(shown.containsAll(listOf("Ana Souza", "11991234567", "Rua das Flores, 10, Centro, Campinas",
            "Observações: Portão azul", "R$ 70,80")))
        val payment = text(detail, R.id.payment)
        // The payment line must show a readable label, not the raw method code; the text itself is
        // the failure message.
        assertTrue(payment, payment.startsWith("Pagamento: ") && payment.contains("rédito") && !payment.contains("card_credit"))
        assertTrue(text(detail, R.id.financialBreakdown).replace('\u00A0', ' ')
            .contains("Subtotal: R$ 65,80\nTaxa de entrega: R$ 5,00"))
    }

    @Test
    fun actionsMoveTheOrderAndTheButtonsFollow() {
        // A delivery order, because only that type reaches the dispatch step in the list below.
        val (detail, id) = openNewOrder("delivery")
        val api = MerchantApi.get(app)
        // Each pair is a button label and the status both screen and server must show after
        // confirming it.
        listOf("Aceitar pedido" to "Em preparo", "Marcar como pronto" to "Pronto", "Chamar entregador" to "Saiu para entrega",
            "Concluir pedido" to "Entregue").forEach { (label, status) ->
            button(detail, label).performClick()
            confirmDialog()
            // Waiting for buttons as well as status ensures the row of actions has been rebuilt
            // before the next label is looked up.
            AppHost.waitFor { text(detail, R.id.status) == status && buttons(detail).isNotEmpty() }
            assertEquals(status, api.order(id).status)
        }
        // A delivered order keeps only the print button.
        assertEquals(listOf("Imprimir nota"), buttons(detail))
        // An accepted pickup order gets four buttons and no dispatch step; wait = 4 polls until
        // all four are present.
        assertEquals(listOf("Imprimir nota", "Marcar como pronto", "Concluir pedido", "Cancelar pedido"),
            buttons(openNewOrder("pickup").first.also { button(it, "Aceitar pedido").performClick(); confirmDialog() }, wait = 4))
    }

    @Test
    fun rejectNeedsAReason() {
        val (detail, id) = openNewOrder("pickup")
        button(detail, "Recusar").performClick()
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val reason = findEditText(dialog.window!!.decorView)
        // With the reason empty, the positive button must leave the dialog open and mark the field
        // with an error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertTrue(dialog.isShowing)
        assertEquals("Informe o motivo", reason.error)
        reason.setText("Sem ingredientes")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // With a reason it closes, and a separate confirmation dialog follows.
        assertFalse(dialog.isShowing)
        confirmDialog()
        val api = MerchantApi.get(app)
        // Waits until the server's status id changes and the actions shrink to printing only.
        AppHost.waitFor { api.order(id).statusId == 6 && buttons(detail) == listOf("Imprimir nota") }
        assertEquals("Cancelado", text(detail, R.id.status))
    }

    @Test
    fun aRefusedMoveShowsTheServersMessage() {
        val (detail, id) = openNewOrder("pickup")
        MerchantApi.get(app).orderAction(id, "accept") // accepted meanwhile on another device
        button(detail, "Aceitar pedido").performClick()
        confirmDialog()
        // The server's refusal text must reach the screen.
        AppHost.waitFor { AppHost.texts(detail.window.decorView).contains("Só pedidos novos podem ser aceitos.") }
        // The button stays enabled so the user can try again.
        assertTrue(button(detail, "Aceitar pedido").isEnabled)
    }

    /** Signs in and opens the detail of a new order placed by a customer; waits for its buttons. */
    private fun openNewOrder(type: String): Pair<OrderDetailActivity, Int> {
        AppHost.signIn()
        // Uses place rather than placeOrder because the numeric id is needed for the intent extra
        // and for MerchantApi.order.
        val json = place("""{"customer_id":2,"type":"$type","items":[{"product_id":3}]}""")
        val id = json.getInt("id")
        val detail = AppHost.start(Intent(app, OrderDetailActivity::class.java).putExtra(OrderDetailActivity.EXTRA_ORDER_ID, id)) as OrderDetailActivity
        // A new order shows three buttons; this waits until all are built.
        buttons(detail, wait = 3)
        return detail to id
    }

    /**
     * With wait > 0 it blocks until exactly that many children exist; every child is cast to
     * Button, so any other view throws.
     */
    private fun buttons(detail: OrderDetailActivity, wait: Int = 0): List<String> {
        val box = detail.requireViewById<ViewGroup>(R.id.actionsContainer)
        if (wait > 0) AppHost.waitFor { box.childCount == wait }
        return (0 until box.childCount).map { (box.getChildAt(it) as Button).text.toString() }
    }

    private fun button(detail: OrderDetailActivity, label: String): Button {
        val box = detail.requireViewById<ViewGroup>(R.id.actionsContainer)
        // first throws if no button carries the label, failing the test at the lookup.
        return (0 until box.childCount).map { box.getChildAt(it) as Button }.first { it.text == label }
    }

    /** Pull to refresh (the gesture's listener). */
    private fun refresh(main: android.app.Activity) {
        // A list reply still in flight would land after the refreshed one and overwrite it.
        AppHost.waitFor { main.requireViewById<View>(R.id.progress).visibility != View.VISIBLE }
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // running the gesture's code without simulating a drag.
        val swipe = main.requireViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Depth-first search; runCatching turns a branch with no EditText into null so the next child
     * is tried, and firstNotNullOf throws when none has one.
     */
    private fun findEditText(view: View): EditText = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { findEditText(view.getChildAt(it)) }.getOrNull() }
        else -> error("no EditText")
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Reads only rows currently attached to the RecyclerView, not every item in its adapter.
     */
    private fun column(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(id).text.toString() }

    private fun customers(list: RecyclerView) = column(list, R.id.customer)
    private fun statuses(list: RecyclerView) = column(list, R.id.status)

    /** A customer places an order on the online menu (outside the app); returns its display id. */
    private fun placeOrder(body: String): String = place(body).getString("unique_order_id")

    /**
     * The stub's JSON reply wraps the created order under "order".
     */
    private fun place(body: String): JSONObject = JSONObject(AppHost.stub("/_stub/orders", body)).getJSONObject("order")
}
