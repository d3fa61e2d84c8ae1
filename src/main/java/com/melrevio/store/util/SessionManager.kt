/*
 * Keeps the signed-in session, store choice, printer settings and the garcom session in one
 * SharedPreferences store, with each property reading and writing its own key. Construction tries
 * an encrypted store under an AES-256 master key. If any Throwable is thrown, it uses a separate
 * private plain file instead, so values saved in one are not seen through the other. Writes use
 * apply, which updates memory at once and writes to disk later.
 */
package com.melrevio.store.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SessionManager(context: Context) {
    private val prefs: SharedPreferences = try {
        val key = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(context, "melrevio_store_secure", key, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    } catch (_: Throwable) {
        context.getSharedPreferences("melrevio_store_fallback", Context.MODE_PRIVATE)
    }

    var loggedIn: Boolean
        get() = prefs.getBoolean("logged_in", false)
        set(value) = prefs.edit().putBoolean("logged_in", value).apply()

    /**
     * Missing string keys read as an empty string, and the elvis operator turns a null result into
     * one too.
     */
    var email: String
        get() = prefs.getString("email", "") ?: ""
        set(value) = prefs.edit().putString("email", value).apply()

    var storeId: Int
        get() = prefs.getInt("store_id", 0)
        set(value) = prefs.edit().putInt("store_id", value).apply()

    /**
     * Reads a fixed default name until a store name is saved.
     */
    var storeName: String
        get() = prefs.getString("store_name", "Minha loja") ?: ""
        set(value) = prefs.edit().putString("store_name", value).apply()

    var csrfToken: String
        get() = prefs.getString("csrf_token", "") ?: ""
        set(value) = prefs.edit().putString("csrf_token", value).apply()

    /**
     * Reads as an empty JSON array, "[]", until cookies are saved.
     */
    var cookieJson: String
        get() = prefs.getString("cookies", "[]") ?: ""
        set(value) = prefs.edit().putString("cookies", value).apply()

    var fcmToken: String
        get() = prefs.getString("fcm_token", "") ?: ""
        set(value) = prefs.edit().putString("fcm_token", value).apply()

    var printerSetupCompleted: Boolean
        get() = prefs.getBoolean("printer_setup_completed", false)
        set(value) = prefs.edit().putBoolean("printer_setup_completed", value).apply()

    var printerAddress: String
        get() = prefs.getString("printer_address", "") ?: ""
        set(value) = prefs.edit().putString("printer_address", value).apply()

    var printerName: String
        get() = prefs.getString("printer_name", "") ?: ""
        set(value) = prefs.edit().putString("printer_name", value).apply()

    /**
     * Auto print and auto cut both read as on until they are set.
     */
    var autoPrint: Boolean
        get() = prefs.getBoolean("printer_auto", true)
        set(value) = prefs.edit().putBoolean("printer_auto", value).apply()

    var autoCut: Boolean
        get() = prefs.getBoolean("printer_auto_cut", true)
        set(value) = prefs.edit().putBoolean("printer_auto_cut", value).apply()

    /**
     * Only 58 and 80 are kept: any other stored or given width, such as 70, reads or saves as 80.
     */
    var printerPaperWidthMm: Int
        get() = prefs.getInt("printer_paper_width_mm", 80).takeIf { it == 58 || it == 80 } ?: 80
        set(value) = prefs.edit().putInt("printer_paper_width_mm", if (value == 58) 58 else 80).apply()

    var garcomToken: String
        get() = prefs.getString("garcom_token", "") ?: ""
        set(value) = prefs.edit().putString("garcom_token", value).apply()

    var garcomWaiterName: String
        get() = prefs.getString("garcom_waiter_name", "") ?: ""
        set(value) = prefs.edit().putString("garcom_waiter_name", value).apply()

    var garcomPhone: String
        get() = prefs.getString("garcom_phone", "") ?: ""
        set(value) = prefs.edit().putString("garcom_phone", value).apply()

    /**
     * True while a non-blank garcom token is stored; clearGarcomSession removes that token
     * together with the waiter name and phone in one edit, which makes this false.
     */
    val garcomLoggedIn: Boolean get() = garcomToken.isNotBlank()

    fun clearGarcomSession() { prefs.edit().remove("garcom_token").remove("garcom_waiter_name").remove("garcom_phone").apply() }

    // Clears the session but keeps the push token and printer settings
    fun clear() {
        // The kept values must be read before the clear, because afterwards every key reads its
        // default. The setters below then write them back, one edit each, after the clear. Login,
        // email, store, csrf token, cookies and the garcom session stay wiped, and the footer
        // message is kept.
        val savedFcm = fcmToken
        val savedPrinterCompleted = printerSetupCompleted
        val savedPrinterAddress = printerAddress
        val savedPrinterName = printerName
        val savedAutoPrint = autoPrint
        val savedAutoCut = autoCut
        val savedPrinterPaperWidth = printerPaperWidthMm
        val savedPrinterFooterMessage = printerFooterMessage
        prefs.edit().clear().apply()
        fcmToken = savedFcm
        printerSetupCompleted = savedPrinterCompleted
        printerAddress = savedPrinterAddress
        printerName = savedPrinterName
        autoPrint = savedAutoPrint
        autoCut = savedAutoCut
        printerPaperWidthMm = savedPrinterPaperWidth
        printerFooterMessage = savedPrinterFooterMessage
    }

    var printerFooterMessage: String
        get() = prefs.getString("printer_footer_message", "") ?: ""
        set(value) = prefs.edit().putString("printer_footer_message", value).apply()

    /**
     * Derived from the paper width: 58mm gives 32 characters per line and 80mm gives 48.
     */
    val printerCharsPerLine: Int
        get() = if (printerPaperWidthMm == 58) 32 else 48
}
