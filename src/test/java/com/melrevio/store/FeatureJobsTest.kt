/*
 * Signs in, reaches each feature screen through the drawer or the settings tab, and checks what it
 * shows against what MerchantApi returns for the same area. MerchantApi is also used to arrange
 * server state before a step and to read back what a save changed. The top-level helpers stand in
 * for the system: open calls drainStarted before a tap and then takes AppHost.next, and returnTo
 * waits for the child to finish before handing its result code and intent to the caller. The
 * delivery tracking test also reaches its screen through fromDrawer.
 */
package com.melrevio.store

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.melrevio.store.network.MerchantApi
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

/** Jobs 12, 24-27 and 31: feature areas and their editor, digital menu, store profile, reviews, AI chat, closing the store. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class FeatureJobsTest {
    /**
     * A getter, so the application of the current Robolectric run is fetched on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built from the current application on each use, so every test talks to the server that
     * AppHost set up for it.
     */
    private val api get() = MerchantApi.get(app)

    @Test
    fun couponAreaListsServerItemsAndItsPrimaryActionCreatesOne() {
        // The cast fails the test if the drawer item opens anything other than a FeatureActivity.
        val area = fromDrawer(AppHost.signIn(), "Cupom") as FeatureActivity
        val list = area.requireViewById<RecyclerView>(R.id.itemsList)
        AppHost.waitFor { AppHost.texts(list).contains("BEMVINDO") }
        // The second member of the pair is the area's item list, so this is the coupon count
        // before one is added.
        val before = api.feature("coupons").second.size
        // Accepts both singular and plural forms, for example "1 cupom ativo de 3 • 0 usos" or "2
        // cupons ativos de 3 • 5 usos".
        assertTrue(text(area, R.id.summary).matches(Regex("\\d+ cupo(m ativo|ns ativos) de $before • \\d+ usos?")))

        val editor = open(area, area.requireViewById(R.id.primaryAction))
        // The fields() indexes below rely on the editor adding its text inputs in this order.
        assertEquals(listOf("Código", "Desconto (%)", "Pedido mínimo (R$)"), fields(editor).map { it.hint.toString() })
        // Entered as "natal 20" but expected in the list as "NATAL20", so the code is upper-cased
        // and its space removed on the way to the server.
        fields(editor)[0].editText!!.setText("natal 20")
        fields(editor)[1].editText!!.setText("20")
        editor.requireViewById<View>(R.id.submitButton).performClick()
        // The new coupon appears in the list only after the editor's result has been handed back
        // to the area.
        returnTo(area, editor)
        AppHost.waitFor { AppHost.texts(list).contains("NATAL20") }
        assertEquals(before + 1, api.feature("coupons").second.size)
        // The minimum-order field was left empty, so the row shows R$ 0,00; a new coupon starts
        // with 0 uses.
        assertTrue(AppHost.texts(list).contains("20% de desconto • pedido mínimo R$ 0,00 • 0 usos"))
    }

    @Test
    fun anItemOpensWithItsOwnActionsRequiredFieldsAndServerRefusals() {
        val area = fromDrawer(AppHost.signIn(), "Cupom") as FeatureActivity
        val list = area.requireViewById<RecyclerView>(R.id.itemsList)
        AppHost.waitFor { AppHost.texts(list).contains("PIZZA15") }
        val editor = open(area, rowWithText(list, "PIZZA15"))
        assertEquals("PIZZA15", text(editor, R.id.meta))
        val code = fields(editor)[0]
        // A blank code is refused on the device with the field's error, and no request is sent.
        code.editText!!.setText("")
        editor.requireViewById<View>(R.id.submitButton).performClick()
        assertEquals("Campo obrigatório", code.error)
        code.editText!!.setText("BEMVINDO")
        editor.requireViewById<View>(R.id.submitButton).performClick()
        // A duplicate code is refused by the server; the message appears on the editor, which must
        // stay open.
        waitForText(editor, "Já existe o cupom BEMVINDO.")
        assertFalse(editor.isFinishing)

        // The toggle's label depends on the coupon's current state, so it is found as the " cupom"
        // label that is not the delete one.
        val toggle = AppHost.texts(editor.requireViewById(R.id.formsContainer)).first { it.endsWith(" cupom") && it != "Excluir cupom" }
        val pausedBefore = toggle == "Ativar cupom"
        rowWithLabel(editor, toggle).performClick()
        returnTo(area, editor)
        // After the toggle, the row must show the state opposite to the one the label implied.
        AppHost.waitFor { AppHost.texts(rowWithText(list, "PIZZA15")).contains(if (pausedBefore) "Ativo" else "Pausado") }
    }

    @Test
    fun eachDrawerAreaAndIntegrationsShowTheirSummaryAndItems() {
        val main = AppHost.signIn() as MainActivity
        // Each pair is a drawer title and the feature key the server uses for that area.
        listOf("Recuperador de vendas" to "campaigns", "Cashback" to "loyalty", "Compre + Ganhe +" to "buy_get",
            "Benefícios" to "plans", "Entregas" to "delivery", "Pagamento online" to "finance").forEach { (title, key) ->
            val area = fromDrawer(main, title)
            // items.first() below throws if the server returns no items for an area.
            val (root, items) = api.feature(key)
            AppHost.waitFor { AppHost.texts(area.requireViewById(R.id.itemsList)).contains(items.first().title) }
            assertEquals(root.get("summary").asString, text(area, R.id.summary))
            // The primary action must be visible exactly when the server's root object has a
            // primary_action member.
            assertEquals(root.has("primary_action"), area.requireViewById<View>(R.id.primaryAction).isShown)
        }
        val nav = main.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        nav.selectedItemId = R.id.navSettings
        frame()
        // The integrations row sits in the settings tab's feature list, not in the drawer.
        rowWithText(main.requireViewById(R.id.featuresList), "Integrações").performClick()
        val ifood = AppHost.next()!!
        AppHost.waitFor { AppHost.texts(ifood.requireViewById(R.id.itemsList)).contains("Conexão iFood") }
        assertEquals("iFood", (ifood as FeatureActivity).requireViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar).title)
    }

    @Test
    fun digitalMenuSavesSwitchesAndAValidBrandColour() {
        val menu = fromMore(AppHost.signIn(), "Cardápio Digital")
        val qty = menu.requireViewById<MaterialSwitch>(R.id.qtyClickSwitch)
        val profile = api.storeProfile()
        // The colour input holding the server's primary colour shows that the profile has loaded.
        AppHost.waitFor { (menu.requireViewById<EditText>(R.id.colorInput).text.toString()) == profile.primaryColor }
        assertEquals(profile.menuQtyClickEdit, qty.isChecked)
        // The switch is flipped so that saving must change the server's value.
        qty.isChecked = !profile.menuQtyClickEdit
        menu.requireViewById<View>(R.id.saveConfigButton).performClick()
        waitForText(menu, "Salvo com sucesso.")
        assertEquals(!profile.menuQtyClickEdit, api.storeProfile().menuQtyClickEdit)

        menu.requireViewById<com.google.android.material.tabs.TabLayout>(R.id.menuTabs).getTabAt(1)!!.select()
        val color = menu.requireViewById<EditText>(R.id.colorInput)
        color.setText("#1E88E5")
        // "#1E88E5" is shown with full alpha, 0xFF1E88E5, and the preview follows the text as it
        // is typed.
        assertEquals(0xFF1E88E5.toInt(), (menu.requireViewById<View>(R.id.colorPreview).background as ColorDrawable).color)
        // Five hex digits do not match #RRGGBB, so saving is refused with a message and the server
        // keeps its colour.
        color.setText("#1E88E")
        menu.requireViewById<View>(R.id.saveColorButton).performClick()
        waitForText(menu, "Cor inválida. Use o formato #RRGGBB.")
        color.setText("#1E88E5")
        menu.requireViewById<View>(R.id.saveColorButton).performClick()
        AppHost.waitFor { api.storeProfile().primaryColor == "#1E88E5" }
    }

    @Test
    fun storeProfileSavesFieldsAndActivatesOnlinePayments() {
        val main = AppHost.signIn()
        // Online Pix is turned off on the server first, so the activate button shows whatever the
        // seed held.
        api.featureAction("settings", "", "save_settings", JsonObject().apply { addProperty("pix_online_enabled", false) })
        val profile = fromMore(main, "Estabelecimento")
        val phone = profile.requireViewById<EditText>(R.id.phoneInput)
        val activate = profile.requireViewById<View>(R.id.activatePaymentsButton)
        // Waits until both the loaded name and the activate button are shown, since both come from
        // the server's answer.
        AppHost.waitFor { profile.requireViewById<EditText>(R.id.nameInput).text.toString() == api.storeProfile().name && activate.isShown }
        phone.setText("19 3333-5555")
        profile.requireViewById<View>(R.id.saveButton).performClick()
        AppHost.waitFor { api.storeProfile().phone == "19 3333-5555" }

        activate.performClick()
        // Once the button hides, the server must have both online Pix and online card turned on.
        AppHost.waitFor { !activate.isShown }
        assertTrue(api.storeProfile().let { it.pixOnlineEnabled && it.cardOnlineEnabled })
    }

    @Test
    fun reviewsShowCountAverageAndEachReview() {
        val reviews = fromDrawer(AppHost.signIn(), "Satisfação")
        val list = reviews.requireViewById<RecyclerView>(R.id.reviewsList)
        val server = api.reviews()
        AppHost.waitFor { list.childCount == server.size }
        // Reviews with a null rating are left out, so ratings 5, 4 and null average 4.5; both
        // sides format with one decimal in the same default locale.
        val average = server.mapNotNull { it.rating }.average()
        assertEquals("${server.size} avaliações • média %.1f".format(average), text(reviews, R.id.summary))
        val rated = server.first { it.rating != null && it.comment.isNotBlank() }
        val row = AppHost.texts(rowWithText(list, rated.comment))
        // A rating of 4 shows as "★★★★☆"; the date keeps the first 16 characters of the timestamp,
        // with T replaced by a space.
        assertTrue(row.containsAll(listOf(rated.customerName, "Pedido ${rated.orderDisplayId}",
            "★".repeat(rated.rating!!) + "☆".repeat(5 - rated.rating!!), rated.submittedAt.take(16).replace('T', ' '))))
        val unrated = AppHost.texts(rowWithText(list, "Sem comentário"))
        // A review without a comment shows "Sem comentário", and the same row also holds a dash.
        assertTrue(unrated.contains("—"))
    }

    @Test
    fun assistantShowsGreetingThenEachMessageAndItsReply() {
        val main = AppHost.signIn()
        // Called before the tab switch, so AppHost.next returns the chat screen and not an earlier
        // one.
        drainStarted()
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSupport
        val chat = AppHost.next() as AiAssistantActivity
        val bubbles = chat.requireViewById<android.view.ViewGroup>(R.id.messagesContainer)
        // single() also asserts that only the greeting is shown before anything is sent.
        assertTrue(AppHost.texts(bubbles).single().startsWith("Olá! Eu sou o assistente Melrevio."))
        val input = chat.requireViewById<EditText>(R.id.messageInput)
        input.setText("Quantas mesas estão ocupadas?")
        chat.requireViewById<View>(R.id.sendButton).performClick()
        // While the reply is pending, both the input and the send button are disabled.
        assertFalse(input.isEnabled || chat.requireViewById<View>(R.id.sendButton).isEnabled)
        // Three bubbles: the greeting, the sent message and the reply.
        AppHost.waitFor { bubbles.childCount == 3 }
        // The expected reply is built from the server's own table list, so it holds for any seed.
        val occupied = api.tables().count { it.occupied }
        assertEquals("Quantas mesas estão ocupadas?", AppHost.texts(bubbles)[1])
        assertTrue(AppHost.texts(bubbles)[2].startsWith("No salão há $occupied de ${api.tables().size} mesas ocupadas"))
        assertTrue(input.isEnabled)
    }

    @Test
    fun closingTheStoreFromMoreTurnsTheStoreDotRed() {
        val main = AppHost.signIn() as MainActivity
        // The finally block reopens the store even when an assertion fails, so later tests find it
        // open.
        try {
            // With opens false, the row only shows a confirm dialog on the main screen, so the
            // main activity is returned.
            fromMore(main, "Fechar loja temporariamente", opens = false)
            confirmDialog()
            AppHost.waitFor { !api.dashboard().isOpen }
            // Reopens the store so the same close can be tried again with the screen left
            // mid-request.
            api.toggleStore(true)
            // Confirmed, then the screen is left before the server answers.
            fromMore(main, "Fechar loja temporariamente", opens = false)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navOrders
            AppHost.waitFor { !api.dashboard().isOpen }
            // Twenty seconds on the main looper let delayed refreshes run; the store dot must then
            // show the error colour.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20))
            AppHost.waitFor { (main.requireViewById<View>(R.id.statusStoreDot).background as GradientDrawable).color!!.defaultColor == app.getColor(R.color.error) }
        } finally {
            api.toggleStore(true)
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    private fun fromMore(main: Activity, title: String, opens: Boolean = true): Activity {
        // The settings tab holds the feature list that this helper searches.
        main.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navSettings
        frame()
        drainStarted()
        rowWithText(main.requireViewById(R.id.featuresList), title).performClick()
        AppHost.idle()
        // When the row only shows a dialog, no screen is started and the main activity is
        // returned.
        return if (opens) AppHost.next()!! else main
    }

    private fun fields(editor: Activity): List<TextInputLayout> {
        val form = editor.requireViewById<android.view.ViewGroup>(R.id.formsContainer)
        // Only TextInputLayout children count as fields; toggle rows and labels in the same
        // container are skipped.
        return (0 until form.childCount).map { form.getChildAt(it) }.filterIsInstance<TextInputLayout>()
    }

    private fun rowWithLabel(editor: Activity, label: String): View {
        val form = editor.requireViewById<android.view.ViewGroup>(R.id.formsContainer)
        // Matches a direct child of the form by its exact text; first throws if no child has it.
        return (0 until form.childCount).map { form.getChildAt(it) }.first { (it as? android.widget.TextView)?.text == label }
    }

    private fun text(activity: Activity, id: Int) = activity.requireViewById<android.widget.TextView>(id).text.toString()
}

/** Opens a drawer item through the search box, as a person does; returns the screen it opens. */
internal fun fromDrawer(main: Activity, title: String): Activity {
    // The button is tapped as a person would, but the drawer is then opened without animation.
    main.requireViewById<View>(R.id.menuButton).performClick()
    // Robolectric draws no frames, so the drawer's slide is completed at once.
    main.requireViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).openDrawer(androidx.core.view.GravityCompat.START, false)
    frame()
    // The title typed into the search box narrows the list; frame() then lets the list rebind
    // before the row is looked up.
    main.requireViewById<EditText>(R.id.drawerSearchInput).setText(title)
    frame()
    drainStarted()
    rowWithText(main.requireViewById(R.id.drawerFeaturesList), title).performClick()
    frame()
    // AppHost.next()!! fails the test if the tap started no screen.
    return AppHost.next()!!
}

/** Waits until [text] shows on [activity]'s screen, letting frames pass so a snackbar lays out and slides in. */
internal fun waitForText(activity: Activity, text: String) = AppHost.waitFor { AppHost.texts(activity.window.decorView).contains(text) }

/** Taps [view] of [caller] and returns the screen it opens. */
internal fun open(caller: Activity, view: View): Activity {
    // Called before the tap, so AppHost.next returns the screen this tap starts.
    drainStarted()
    view.performClick()
    AppHost.idle()
    return AppHost.next()!!
}

/** Waits until [child] has finished and hands its result to [caller], as the system does. */
internal fun returnTo(caller: Activity, child: Activity) {
    // The child's own intent is handed back as the request, together with the result code and
    // intent it set.
    AppHost.waitFor { child.isFinishing }
    shadowOf(caller).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    AppHost.idle()
}
