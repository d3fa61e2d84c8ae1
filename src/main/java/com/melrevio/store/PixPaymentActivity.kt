/*
 * Shows a Pix payment screen built from intent extras: the copy-and-paste code, a QR image decoded
 * from base64, and a label chosen by mode and the WhatsApp flag. When the order id is positive,
 * onCreate starts a main-thread runnable that calls checkStatus and reposts itself every 5 seconds
 * while polling stays true. checkStatus queries the merchant API off the main thread and clears
 * polling once the order is paid or expired, then reveals the close button. onDestroy clears
 * polling and every queued callback, so no poll outlives the activity.
 */
package com.melrevio.store

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityPixPaymentBinding
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PixPaymentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPixPaymentBinding
    /**
     * Lazy, so MerchantApi.get is called with the activity only on first use, after construction.
     */
    private val api by lazy { MerchantApi.get(this) }
    private val handler = Handler(Looper.getMainLooper())
    private var polling = false
    /**
     * Runs on the main looper; the next run is scheduled right after checkStatus launches its
     * request, not after it finishes, so the flag read here reflects only earlier polls.
     */
    private val pollTask = object : Runnable {
        override fun run() {
            checkStatus()
            if (polling) handler.postDelayed(this, 5_000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPixPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.closeButton.setOnClickListener { finish() }

        // A missing order id reads as 0, which shows the generic title and turns polling off.
        val orderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        val copyPaste = intent.getStringExtra(EXTRA_COPY_PASTE).orEmpty()
        val qrBase64 = intent.getStringExtra(EXTRA_QR_BASE64).orEmpty()
        val whatsappSent = intent.getBooleanExtra(EXTRA_WHATSAPP_SENT, false)
        val mode = intent.getStringExtra(EXTRA_MODE).orEmpty()

        binding.orderTitle.text = if (orderId > 0) "Pedido #$orderId" else "Pagamento Pix"
        // Any mode other than "delivery", including an empty one, gets the table-side QR message.
        binding.modeLabel.text = when (mode) {
            "delivery" -> if (whatsappSent) "Copia e cola enviado no WhatsApp do cliente." else "Mostre ou envie o copia e cola ao cliente."
            else -> "Mostre o QR Code para o cliente pagar na mesa."
        }
        binding.copyText.text = copyPaste.ifBlank { "Pix gerado sem copia e cola. Use o QR Code." }
        // The button is disabled when there is no code, so the blank placeholder text is never
        // copied.
        binding.copyButton.isEnabled = copyPaste.isNotBlank()
        binding.copyButton.setOnClickListener {
            val clipboard = getSystemService(ClipboardManager::class.java)
            clipboard?.setPrimaryClip(ClipData.newPlainText("Pix copia e cola", copyPaste))
            Snackbar.make(binding.root, "Pix copiado.", Snackbar.LENGTH_SHORT).show()
        }
        renderQr(qrBase64)

        // handler.post runs the first check on the next main-loop pass instead of waiting 5
        // seconds.
        if (orderId > 0) {
            polling = true
            handler.post(pollTask)
        }
    }

    private fun renderQr(raw: String) {
        // Accepts either plain base64 or a data URI ("...base64,<data>")
        val base64 = raw.substringAfter("base64,", raw).trim()
        if (base64.isBlank()) {
            binding.qrImage.visibility = android.view.View.GONE
            return
        }
        // Invalid base64 throws and lands in onFailure; bytes that are not an image make
        // decodeByteArray return null, which also hides the view.
        runCatching {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.onSuccess {
            binding.qrImage.setImageBitmap(it)
            binding.qrImage.visibility = if (it == null) android.view.View.GONE else android.view.View.VISIBLE
        }.onFailure {
            binding.qrImage.visibility = android.view.View.GONE
        }
    }

    private fun checkStatus() {
        // The order id is read again from the intent; a non-positive id skips the request
        // entirely.
        val orderId = intent.getIntExtra(EXTRA_ORDER_ID, 0)
        if (orderId <= 0) return
        binding.progress.visibility = android.view.View.VISIBLE
        lifecycleScope.launch {
            // Exceptions from pixStatus are caught by runCatching and shown as still waiting, so a
            // failed poll does not stop polling.
            runCatching { withContext(Dispatchers.IO) { api.pixStatus(orderId) } }
                .onSuccess { status ->
                    val paid = status["paid"]?.asBoolean == true
                    val expired = status["expired"]?.asBoolean == true
                    binding.statusText.text = when {
                        paid -> "Pagamento confirmado. Pedido liberado."
                        expired -> "Pix expirado. Gere outro pagamento."
                        else -> "Aguardando pagamento..."
                    }
                    if (paid || expired) {
                        polling = false
                        binding.closeButton.visibility = android.view.View.VISIBLE
                    }
                }
                .onFailure {
                    binding.statusText.text = "Aguardando pagamento..."
                }
            // The spinner is hidden after either outcome.
            binding.progress.visibility = android.view.View.GONE
        }
    }

    override fun onDestroy() {
        polling = false
        // Passing null removes every pending pollTask post, so no check touches the binding of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_ORDER_ID = "order_id"
        const val EXTRA_COPY_PASTE = "copy_paste"
        const val EXTRA_QR_BASE64 = "qr_base64"
        const val EXTRA_WHATSAPP_SENT = "whatsapp_sent"
        const val EXTRA_MODE = "mode"
    }
}
