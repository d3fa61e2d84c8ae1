/*
 * Drives the driver-tracking screen from the drawer, then posts to the stub server to give driver
 * 2 an order, move him, deliver the order and report a position without a fix. After each change
 * it advances the main looper by the screen's refresh period so the pills and map markers catch
 * up. Each pill's text and colour is checked against a server snapshot. A marker tap and a pill
 * tap are checked through the latest dialog.
 */
package com.melrevio.store

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.network.MerchantApi
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job 28: drivers on the map and in pills, following the server while the screen is open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class DeliveryJobsTest {
    /**
     * A getter, so each use reads the application of the Robolectric run in progress rather than
     * one kept from an earlier run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun driversShowAsPillsAndMarkersAndATapShowsTheirCurrentOrders() {
        val tracking = fromDrawer(AppHost.signIn(), "Rastrear entregadores")
        val pills = tracking.requireViewById<RecyclerView>(R.id.driversList)
        val map = tracking.requireViewById<MapView>(R.id.map)
        val snapshot = MerchantApi.get(app).deliveryTrackingSnapshot()
        // Pills are then read by index, so this relies on the list binding one row per driver, in
        // the snapshot's order.
        AppHost.waitFor { pills.childCount == snapshot.drivers.size }
        snapshot.drivers.forEachIndexed { i, d ->
            val pill = pills.getChildAt(i) as TextView
            // A driver with two active orders reads "Name (2)", and a driver with none shows the
            // bare name; a busy driver's pill is filled with the error colour and a free one with
            // the success colour.
            assertEquals(d.name + if (d.activeOrders.isEmpty()) "" else " (${d.activeOrders.size})", pill.text.toString())
            assertEquals(app.getColor(if (d.activeOrders.isEmpty()) R.color.success else R.color.error),
                (pill.background as GradientDrawable).color!!.defaultColor)
        }
        // Drivers whose latitude is null get no marker, so the expected titles are only the
        // drivers that have one.
        assertEquals(snapshot.drivers.filter { it.lat != null }.map { it.name }.toSet(), markers(map).map { it.title }.toSet())
        val diego = markers(map).first { it.title == "Diego" }
        // The count from the snapshot, so the later pill texts hold whether or not the seeded
        // driver already had orders.
        val before = snapshot.drivers.first { it.name == "Diego" }.activeOrders.size

        // A customer orders; Diego's phone takes the order and moves on the way.
        val order = stubPost("/_stub/orders", """{"customer_id":3,"type":"delivery","items":[{"product_id":4}]}""").getJSONObject("order")
        // The same Marker object found above is read again below, so the screen is expected to
        // move existing markers in place rather than replace them.
        stubPost("/_stub/delivery/drivers/2", """{"order_id":${order.getInt("id")},"lat":-22.9001,"lng":-47.0655}""")
        poll()
        AppHost.waitFor { AppHost.texts(pills).contains("Diego (${before + 1})") }
        assertEquals(-22.9001, diego.position.latitude, 1e-6)
        tapMarker(diego, map)
        assertTrue(dialogText().contains("#${order.getString("unique_order_id")} • Em rota\nCarla Mendes\nRua Sete de Setembro, 45 - Cambuí"))
        ShadowDialog.getLatestDialog().dismiss()

        stubPost("/_stub/delivery/drivers/2", """{"delivered_order_id":${order.getInt("id")}}""")
        poll()
        // When the driver started with no orders, delivering drops the count suffix entirely, and
        // tapping his pill must then show the no-order message.
        AppHost.waitFor { AppHost.texts(pills).contains(if (before == 0) "Diego" else "Diego ($before)") }
        if (before == 0) {
            rowWithText(pills, "Diego").performClick()
            AppHost.idle()
            assertEquals("Sem pedido em rota no momento.", dialogText())
        }

        // A phone without a fix reports 0, 0: Diego keeps his pill and loses his marker.
        stubPost("/_stub/delivery/drivers/2", """{"lat":0,"lng":0}""")
        poll()
        AppHost.waitFor { markers(map).none { it.title == "Diego" } }
        assertTrue(AppHost.texts(pills).any { it.startsWith("Diego") })
    }

    /**
     * Only Marker overlays count; any other overlay on the map is ignored.
     */
    private fun markers(map: MapView) = map.overlays.filterIsInstance<Marker>()

    /** What osmdroid does when a finger lands on the marker. */
    private fun tapMarker(marker: Marker, map: MapView) {
        // The click listener is private inside Marker, so reflection reads it and the test calls
        // it directly, as a real touch on the marker would.
        val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }.get(marker)
        (listener as Marker.OnMarkerClickListener).onMarkerClick(marker, map)
        AppHost.idle()
    }

    private fun dialogText() =
        (ShadowDialog.getLatestDialog() as AlertDialog).requireViewById<TextView>(android.R.id.message).text.toString()

    /** The screen's 8 s refresh comes round. */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
}
