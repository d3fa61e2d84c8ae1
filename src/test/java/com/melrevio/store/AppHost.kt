package com.melrevio.store

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.work.Clock
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import com.melrevio.store.network.GarcomApi
import com.melrevio.store.network.MerchantApi
import com.melrevio.store.stubs.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The host side that a device and Google's services provide (JOBS.md decision 5), for the tests
 * and the start: the stand-in back end on 127.0.0.1 with the app's server settings pointed at it,
 * the work of the manifest's providers (FirebaseApp from the google_* strings, WorkManager), and
 * the launcher activity started as a user starts it.
 */
object AppHost {
    const val EMAIL = "demo@cantina.test"
    const val PASSWORD = "demo1234"

    /** The stand-in, started once per JVM; the settings must be set before the API classes load. */
    val server: StubServer by lazy {
        StubServer.shared().also {
            System.setProperty("melrevio.merchant.url", it.baseUrl)
            System.setProperty("melrevio.garcom.url", it.baseUrl + "/garcom/api")
        }
    }

    /** What the device does before the first activity: a fresh app whose providers have run. */
    fun boot(): Application {
        stub("/_stub/reset")
        // As on a device, an exception that reaches the main thread's last handler crashes the app.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        val app = RuntimeEnvironment.getApplication()
        // Each test has a new Application: singletons made for an earlier one are dropped.
        listOf(MerchantApi::class.java, GarcomApi::class.java).forEach { forget(it, "instance") }
        listOf("sDelegatedInstance", "sDefaultInstance").forEach { forget(Class.forName("androidx.work.impl.WorkManagerImpl"), it) }
        // The snackbar queue too: a snackbar still showing when a test ended would hold back every later one.
        forget(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager")
        online(app)
        // This is the app's main process, where WorkManager runs its work.
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(app.packageName).setClock(deviceClock()).build())
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        return app
    }

    /** Boots and starts the manifest's launcher activity, as the launcher does. */
    fun launch(): Activity {
        val app = boot()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Signs the demo merchant in through the app's own API, for jobs that begin after login. */
    fun signIn(): Activity {
        val app = boot() // before MerchantApi loads: its BASE_URL is read from the setting once
        MerchantApi.get(app).login(EMAIL, PASSWORD)
        return start(RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.melrevio.store")!!)
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // As on a device, an activity that finishes in onCreate is not started nor resumed.
        val controller = Robolectric.buildActivity(cls, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        return controller.get().also { idle() }
    }

    /** Starts the activity the app asked for last (null when it asked for none). */
    fun next(): Activity? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let(::start)

    /**
     * Runs the main looper until [done] holds: the app's calls run on background threads, and the
     * device's clock moves on with the real one (debounces, snackbars and animations end).
     */
    fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(25)
        }
    }

    /** A stand-in call on the server (what a person, bank or terminal would do); returns the body. */
    fun stub(path: String, body: String = ""): String {
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream)?.use { it.reader().readText() }.orEmpty()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The texts a person sees: visible text views and the hints of empty fields. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText && view.text.isNullOrEmpty() -> listOfNotNull(view.hint?.toString())
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }.filter { it.isNotBlank() }

    /** The device's wall clock, which moves with Robolectric's clock (so work waiting its backoff runs when a test lets time pass). */
    private fun deviceClock(): Clock {
        val base = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        return Clock { base + SystemClock.elapsedRealtime() }
    }

    /** The device is online: WorkManager's network constraint reads the active network's capabilities. */
    private fun online(app: Application) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun forget(cls: Class<*>, field: String) {
        cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}
