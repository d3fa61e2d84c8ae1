/*
 * Shows delivery drivers on a tile map and in a horizontal list, refreshing both from one snapshot
 * request. onCreate configures the map library and loads once with a spinner; onResume then starts
 * a self-reposting poll that reloads quietly every POLL_INTERVAL_MS, and onPause stops it. Each
 * snapshot goes through render, which may swap the basemap, fills the list, centers the map the
 * first time a center is known, and reconciles markers by driver id. Tapping a list row or a
 * marker opens a dialog with that driver's active orders.
 */
package com.melrevio.store

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrevio.store.databinding.ActivityDeliveryTrackingBinding
import com.melrevio.store.model.DeliveryTrackingDriver
import com.melrevio.store.model.DeliveryTrackingSnapshot
import com.melrevio.store.network.MerchantApi
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class DeliveryTrackingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDeliveryTrackingBinding
    private val api by lazy { MerchantApi.get(this) }
    private val adapter = DriverListAdapter { driver -> centerOn(driver) }
    /**
     * Markers currently on the map, keyed by driver id; render adds, moves and removes entries so
     * each located driver has one marker.
     */
    private val markers = mutableMapOf<Int, Marker>()
    private val pollHandler = Handler(Looper.getMainLooper())
    private var pollRunnable: Runnable? = null
    /**
     * Stays false until a snapshot yields a store or driver position, so later polls do not pull
     * the map away from where the user panned.
     */
    private var centeredOnce = false
    /**
     * Token whose tile source is installed; repeated polls carrying the same token skip rebuilding
     * the source.
     */
    private var appliedMapboxToken: String? = null

    companion object {
        private const val POLL_INTERVAL_MS = 8_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Map configuration is loaded before inflation, since the map view in the layout is
        // created during inflate and reads these settings.
        Configuration.getInstance().load(applicationContext, getSharedPreferences("osmdroid", MODE_PRIVATE))
        Configuration.getInstance().userAgentValue = packageName
        Configuration.getInstance().osmdroidTileCache = cacheDir.resolve("osmdroid")
        super.onCreate(savedInstanceState)
        binding = ActivityDeliveryTrackingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.driversList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.driversList.adapter = adapter

        setupMap()
        // This first fetch shows the spinner and reports errors; the quiet polls are scheduled
        // later by onResume.
        load()
    }

    private fun setupMap() {
        binding.map.apply {
            setTileSource(cartoTileSource())
            setMultiTouchControls(true)
            controller.setZoom(14.0)
            // Starting view at zoom 14 until render finds a center.
            controller.setCenter(GeoPoint(-20.7969, -40.6444))
        }
    }

    /** Basemap gratuito (sem token). */
    private fun cartoTileSource(): XYTileSource =
        object : XYTileSource(
            "CartoLight",
            0,
            19,
            256,
            ".png",
            arrayOf(
                "https://a.basemaps.cartocdn.com/light_all/",
                "https://b.basemaps.cartocdn.com/light_all/",
                "https://c.basemaps.cartocdn.com/light_all/",
            ),
        ) {}

    /** Basemap Mapbox (streets) — ativo quando o snapshot traz access token. */
    private fun mapboxTileSource(token: String): XYTileSource {
        // The tile URL is the base URL plus zoom/x/y plus the extension, so the token travels
        // inside the extension string as a query parameter.
        val baseUrls = arrayOf("https://api.mapbox.com/styles/v1/mapbox/streets-v12/tiles/256/")
        return object : XYTileSource(
            "MapboxStreets",
            0,
            19,
            256,
            "@2x.png?access_token=$token",
            baseUrls,
        ) {}
    }

    private fun applyMapboxTokenIfNeeded(token: String?) {
        // Null or blank keeps the current source, so the free basemap stays until a token arrives;
        // once a token is applied, a later snapshot without one does not switch back.
        if (token.isNullOrBlank() || token == appliedMapboxToken) return
        appliedMapboxToken = token
        binding.map.setTileSource(mapboxTileSource(token))
        binding.map.invalidate()
    }

    override fun onResume() {
        super.onResume()
        binding.map.onResume()
        startPolling()
    }

    override fun onPause() {
        super.onPause()
        binding.map.onPause()
        pollRunnable?.let { pollHandler.removeCallbacks(it) }
    }

    override fun onDestroy() {
        pollRunnable?.let { pollHandler.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun startPolling() {
        // Clears any earlier chain first so repeated onResume calls never leave two polls running.
        pollRunnable?.let { pollHandler.removeCallbacks(it) }
        pollRunnable = object : Runnable {
            override fun run() {
                load(showProgress = false)
                // load returns at once because its work runs in a coroutine, so this reposts
                // roughly every 8,000 ms.
                pollHandler.postDelayed(this, POLL_INTERVAL_MS)
            }
        }
        // The first quiet poll fires 8 s after resume, not immediately.
        pollHandler.postDelayed(pollRunnable!!, POLL_INTERVAL_MS)
    }

    private fun load(showProgress: Boolean = true) {
        if (showProgress) binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // Any exception from the request goes to onFailure, leaving the last rendered state in
            // place.
            runCatching {
                withContext(Dispatchers.IO) { api.deliveryTrackingSnapshot() }
            }
                .onSuccess { render(it) }
                .onFailure {
                    // Background polls fail silently; only the spinner-backed load shows a
                    // Snackbar.
                    if (showProgress) {
                        Snackbar.make(
                            binding.root,
                            it.message ?: "Não foi possível carregar a localização dos entregadores",
                            Snackbar.LENGTH_LONG,
                        ).show()
                    }
                }
            // Runs after either outcome, hiding the spinner shown at the start.
            if (showProgress) binding.progress.visibility = View.GONE
        }
    }

    private fun render(snapshot: DeliveryTrackingSnapshot) {
        applyMapboxTokenIfNeeded(snapshot.mapboxToken)
        // Drivers lacking either coordinate are still listed but get no marker and cannot be
        // chosen as map center.
        val visible = snapshot.drivers.filter { it.lat != null && it.lng != null }
        adapter.submit(snapshot.drivers)
        // Based on the full list, so drivers without a location still hide the empty text.
        binding.emptyText.visibility = if (snapshot.drivers.isEmpty()) View.VISIBLE else View.GONE

        if (!centeredOnce) {
            // Store position wins over the first located driver; with neither, centeredOnce stays
            // false and the next poll tries again.
            val center = when {
                snapshot.storeLat != null && snapshot.storeLng != null ->
                    GeoPoint(snapshot.storeLat, snapshot.storeLng)
                visible.isNotEmpty() ->
                    visible[0].let { GeoPoint(it.lat!!, it.lng!!) }
                else -> null
            }
            if (center != null) {
                binding.map.controller.setCenter(center)
                centeredOnce = true
            }
        }

        // Reconciles markers with this poll: with markers for ids 1, 2 and 3 and located drivers 2
        // and 4, marker 2 moves, 4 is created, and 1 and 3 are removed.
        val seen = mutableSetOf<Int>()
        for (driver in visible) {
            seen.add(driver.id)
            val point = GeoPoint(driver.lat!!, driver.lng!!)
            val existing = markers[driver.id]
            if (existing != null) {
                existing.position = point
                existing.title = driver.name
                // The tap shows this poll's orders, not those of the poll that made the marker.
                existing.setOnMarkerClickListener { _, _ -> showDriverDetail(driver); true }
            } else {
                val marker = Marker(binding.map).apply {
                    position = point
                    title = driver.name
                    icon = ContextCompat.getDrawable(this@DeliveryTrackingActivity, R.drawable.ic_drawer_delivery)
                    // Bottom-center anchor puts the icon's lower edge on the driver's point.
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    setOnMarkerClickListener { _, _ ->
                        showDriverDetail(driver)
                        true
                    }
                }
                binding.map.overlays.add(marker)
                markers[driver.id] = marker
            }
        }
        // Remove marcadores de entregadores que sumiram da lista
        markers.keys.filter { it !in seen }.forEach { id ->
            markers[id]?.let { binding.map.overlays.remove(it) }
            // The ids to drop were copied into a new list by filter, so removing from markers here
            // does not alter the key set being iterated.
            markers.remove(id)
        }
        // One redraw after all marker changes.
        binding.map.invalidate()
    }

    private fun centerOn(driver: DeliveryTrackingDriver) {
        val lat = driver.lat
        val lng = driver.lng
        // Only list taps reach this case, since markers exist only for located drivers.
        if (lat == null || lng == null) {
            Snackbar.make(binding.root, "Este entregador ainda não enviou a localização.", Snackbar.LENGTH_SHORT)
                .show()
            return
        }
        // Pans with animation, then zooms in from the starting 14 to 17.
        binding.map.controller.animateTo(GeoPoint(lat, lng))
        binding.map.controller.setZoom(17.0)
        showDriverDetail(driver)
    }

    private fun showDriverDetail(driver: DeliveryTrackingDriver) {
        val body = if (driver.activeOrders.isEmpty()) {
            "Sem pedido em rota no momento."
        } else {
            // Each order becomes "label • status", then the customer name, then the address, with
            // orders separated by a blank line.
            driver.activeOrders.joinToString("\n\n") { order ->
                buildString {
                    append(order.label)
                    append(" • ")
                    append(order.deliveryStatusLabel)
                    append("\n")
                    append(order.customerName)
                    append("\n")
                    append(order.address)
                    // The neighborhood is appended as " - name" only when present and not blank.
                    order.neighborhood?.takeIf { it.isNotBlank() }?.let { append(" - ").append(it) }
                }
            }
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(driver.name)
            .setMessage(body)
            .setPositiveButton("Fechar", null)
            .show()
    }
}
