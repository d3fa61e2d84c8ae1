/*
 * Robolectric tests that drive the push-message service and the two background workers against a
 * stub back end. The first test saves a token, asks the stub for the pushes it sent for a new
 * order, and hands one to the service. It then checks the notification, the order screen that
 * tapping it opens, and the receipt on a test printer. The second test refuses notification
 * permission and checks that a print is queued only with auto-print on. The last two tests make
 * the stub fail with chosen HTTP statuses and watch unique work states to see which failures are
 * retried and which end the job.
 */
package com.melrevio.store

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.melrevio.store.service.StoreFcmService
import com.melrevio.store.util.SessionManager
import com.melrevio.store.worker.BluetoothPrintWorker
import java.time.Duration
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 21 (push notifications) and the retry rules of the two workers. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read again on each access, so an assertion sees the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun tokenReachesTheServerAndANewOrderPushOpensTheOrderAndPrintsIt() {
        val printer = TestPrinter()
        // The printer settings are saved before the service is built, so the push handled below
        // finds auto-print and auto-cut on and the test printer's address.
        SessionManager(app).apply { printerAddress = printer.address; autoPrint = true; autoCut = true }
        AppHost.signIn()
        val service = Robolectric.buildService(StoreFcmService::class.java).create().get()
        // A random token, so the push matched below can only be the one sent to the token saved in
        // this run.
        val token = "fcm-" + UUID.randomUUID()
        service.onNewToken(token)
        assertEquals(token, SessionManager(app).fcmToken)

        val order = stubPost("/_stub/orders", """{"customer_id":3,"items":[{"product_id":3}]}""").getJSONObject("order")
        var push: JSONObject? = null
        // Polled because the token upload runs in the background. The stub sends one push per
        // saved token, so a push addressed to this token shows that the server has it. Each poll
        // posts to the stub again.
        AppHost.waitFor { push = sent(order.getInt("id")).firstOrNull { it.getString("token") == token }; push != null }
        // Replays the push's data as the messaging library would deliver it.
        service.onMessageReceived(message(push!!))

        // single() also fails if more or fewer than one notification was posted.
        val shown = notifications.single()
        assertEquals("orders", shown.channelId)
        assertEquals("Novo pedido #${order.getString("unique_order_id")}", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Carla Mendes • R$ 57,90", shown.extras.getString(Notification.EXTRA_TEXT))
        drainStarted()
        // Starts the intent saved inside the notification's PendingIntent, which is what a tap
        // would do.
        AppHost.start(shadowOf(shown.contentIntent).savedIntent)
        val detail = AppHost.next() as OrderDetailActivity
        assertEquals(order.getInt("id"), detail.intent.getIntExtra("order_id", 0))

        // The print runs in a worker, so this waits up to 20 s for the printed bytes to end with a
        // cut.
        AppHost.waitFor(20_000) { printer.printed().endsWithCut() }
        // On this paper the order title sits at the left of the line and the order number at the
        // right.
        assertTrue(printer.lines().contains("PEDIDO" + " ".repeat(37) + "#" + order.getString("unique_order_id")))
        // The padding fills the 48-column line: "1x Pizza Calabresa" has 18 characters and "R$
        // 49,90" has 8, which leaves 22 spaces.
        assertTrue(printer.lines().contains("1x Pizza Calabresa" + " ".repeat(48 - 18 - 8) + "R$ 49,90"))
    }

    @Test
    fun withNotificationsRefusedNothingIsShownAndOnlyAutoPrintQueuesAPrint() {
        AppHost.boot()
        // With the permission refused, the service cannot post, so only the print path can react.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val session = SessionManager(app).apply { printerAddress = "00:11:22:33:44:55"; autoPrint = false }
        val service = Robolectric.buildService(StoreFcmService::class.java).create().get()
        // A message that carries only an order id in its data.
        fun receive() = service.onMessageReceived(RemoteMessage.Builder("store").setData(mapOf("order_id" to "7")).build())
        receive()
        // The unique work name is the printer address without colons, so "00:11:22:33:44:55"
        // becomes "bluetooth_print_001122334455". With auto-print off, nothing is queued.
        assertTrue(work("bluetooth_print_001122334455").isEmpty())
        session.autoPrint = true
        receive()
        assertEquals(1, work("bluetooth_print_001122334455").size)
        // Neither of the two messages produced a notification.
        assertTrue(notifications.isEmpty())
        // The "orders" channel still exists, with its user-visible name, even though nothing was
        // posted.
        assertEquals("Novos pedidos", app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("orders").name)
    }

    @Test
    fun tokenWorkerRetriesTimeoutsRateLimitsAndServerErrorsAndGivesUpOnOtherClientErrors() {
        AppHost.signIn()
        val service = Robolectric.buildService(StoreFcmService::class.java).create().get()
        // Each pair maps a status to whether the token worker should retry it. 5xx, 429 and 408
        // expect a retry, while 422, 404 and 401 expect failure.
        listOf(503 to true, 500 to true, 429 to true, 408 to true, 422 to false, 404 to false, 401 to false).forEach { (status, retries) ->
            // OkHttp itself repeats a request answered 408 once.
            stubPost("/_stub/outage", """{"path":"/painel/api/mobile/fcm-token","status":$status,"times":${if (status == 408) 2 else 1}}""")
            // A new token queues the "store_fcm_sync" work again, and the stub answers its upload
            // with the status set just above.
            service.onNewToken("token-$status")
            // A retried job is back in ENQUEUED with one run counted, waiting out its backoff. A
            // refused job ends in FAILED.
            AppHost.waitFor { work("store_fcm_sync").any { if (retries) it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 else it.state == WorkInfo.State.FAILED } }
        }
    }

    @Test
    fun printWorkerRetriesServerAndPrinterErrorsAndFailsOnRefusals() {
        SessionManager(app).apply { printerAddress = "00:11:22:33:44:55"; autoCut = true }
        AppHost.signIn()
        // A pickup order with product 1 and two add-ons, used by every print below.
        val id = stubPost("/_stub/orders", """{"customer_id":1,"type":"pickup","items":[{"product_id":1,"addons":[11,22]}]}""").getJSONObject("order").getInt("id")
        val name = "bluetooth_print_001122334455"
        /** Enqueues a print and returns a reader of that job's state. */
        fun print(type: String = "invoice"): () -> WorkInfo {
            // The ids already under the unique name, so the job just queued can be picked out by
            // difference.
            val before = work(name).map { it.id }
            BluetoothPrintWorker.enqueue(app, id, type)
            val job = work(name).map { it.id }.single { it !in before }
            // Returns a reader rather than a snapshot, so each call fetches the job's current
            // state.
            return { WorkManager.getInstance(app).getWorkInfoById(job).get()!! }
        }

        // The panel is down once: the job waits its backoff and then prints.
        var printer = TestPrinter()
        stubPost("/_stub/outage", """{"path":"/impressao/order-payload","status":503,"times":1}""")
        var job = print()
        // ENQUEUED with one run counted means the first run asked for a retry after the 503.
        AppHost.waitFor { job().state == WorkInfo.State.ENQUEUED && job().runAttemptCount == 1 }
        // Each poll moves the clock 1 s forward until the backoff ends and the second run
        // succeeds.
        AppHost.waitFor(20_000) { later(1); job().state == WorkInfo.State.SUCCEEDED }
        // Add-on line: "  + 1x Bacon" has 12 characters and "R$ 4,00" has 7, so 29 spaces fill the
        // 48 columns.
        assertTrue(printer.lines().contains("  + 1x Bacon" + " ".repeat(48 - 12 - 7) + "R$ 4,00"))

        // No print payload for the store (404): the receipt is made from the order itself.
        printer = TestPrinter()
        stubPost("/_stub/outage", """{"path":"/impressao/order-payload","status":404,"times":1}""")
        job = print()
        AppHost.waitFor(20_000) { job().state == WorkInfo.State.SUCCEEDED }
        // 11 characters for "1x X-Burger" plus 8 for "R$ 25,90" leaves 29 spaces in the 48
        // columns.
        assertTrue(printer.lines().contains("1x X-Burger" + " ".repeat(48 - 11 - 8) + "R$ 25,90"))

        // A print type the panel refuses (422) fails at once with its message.
        job = print("receipt")
        // The clock is not advanced here, so reaching FAILED shows that no backoff was waited.
        AppHost.waitFor { job().state == WorkInfo.State.FAILED }
        assertEquals("Tipo de impressão inválido.", job().outputData.getString(BluetoothPrintWorker.KEY_MESSAGE))

        // Bluetooth is off: the job retries twice, then its third run fails with the reason.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(false)
        job = print()
        // The clock is advanced each poll so that both retry backoffs can pass.
        AppHost.waitFor(20_000) { later(1); job().state == WorkInfo.State.FAILED }
        assertEquals(3, job().runAttemptCount)
        assertEquals("Ative o Bluetooth para imprimir.", job().outputData.getString(BluetoothPrintWorker.KEY_MESSAGE))
    }

    /**
     * Cancelled entries are dropped, so jobs that were replaced under the same unique name are not
     * counted.
     */
    private fun work(name: String): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().filter { it.state != WorkInfo.State.CANCELLED }

    /** Lets [seconds] pass on the device's clock, so work waiting its backoff runs. */
    private fun later(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The back end's new-order pushes for an order, one per saved token. */
    private fun sent(orderId: Int): List<JSONObject> =
        stubPost("/_stub/push/new-order", """{"order_id":$orderId}""").getJSONArray("sent").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** What Google's service hands the app for a push. */
    private fun message(push: JSONObject): RemoteMessage {
        // The stub's data object becomes a string map, with each value read through getString,
        // because RemoteMessage data holds only strings.
        val data = push.getJSONObject("data")
        return RemoteMessage.Builder(push.getString("token")).setData(data.keys().asSequence().associateWith { data.getString(it) }).build()
    }
}
