/*
 * Runs a chat screen where the merchant's messages and the assistant's replies appear as stacked
 * bubbles. Each message is sent on an IO thread to the support AI endpoint together with earlier
 * conversation turns. A shared JSON array holds those turns: the user turn is added before the
 * request, the reply after it, and the array is trimmed to eight entries. On failure the user turn
 * is removed again. While a request is in flight, input is disabled and further sends are ignored.
 */
package com.melrevio.store

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityAiAssistantBinding
import com.melrevio.store.model.string
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiAssistantActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAiAssistantBinding
    private val api by lazy { MerchantApi.get(this) }
    /**
     * Turns stored as objects with role and content; changed only on the main thread, because the
     * coroutine returns there after the IO call.
     */
    private val history = JsonArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiAssistantBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.sendButton.setOnClickListener { send() }
        binding.messageInput.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEND) {
                send()
                true
            } else false
        }
        bubble("Olá! Eu sou o assistente Melrevio. Posso ajudar com pedidos, cardápio, promoções, delivery e configurações da sua loja.", false)
    }

    private fun send() {
        val message = binding.messageInput.text?.toString()?.trim().orEmpty()
        // The visible progress indicator acts as the in-flight guard, so no second request can
        // start before the first one succeeds or fails.
        if (message.isBlank() || binding.progress.visibility == View.VISIBLE) return
        binding.messageInput.setText("")
        bubble(message, true)
        // The snapshot is taken before the new user turn is added, so the request carries only
        // prior turns while the current text goes separately as message.
        val earlierTurns = history.deepCopy()
        history.add(JsonObject().apply {
            addProperty("role", "user")
            addProperty("content", message)
        })
        setLoading(true)
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.supportAi(message, earlierTurns) }
            }.onSuccess { response ->
                val reply = response.string("reply").ifBlank { "Não consegui elaborar uma resposta agora." }
                history.add(JsonObject().apply {
                    addProperty("role", "assistant")
                    addProperty("content", reply)
                })
                // Keep only the most recent messages as context
                while (history.size() > 8) history.remove(0)
                bubble(reply, false)
            }.onFailure { error ->
                // Drop the unanswered user message
                history.remove(history.size() - 1)
                Snackbar.make(binding.root, error.message ?: "O assistente está indisponível agora", Snackbar.LENGTH_LONG).show()
            }
            // Reached after either branch, so input is re-enabled whether the call succeeded or
            // failed.
            setLoading(false)
        }
    }

    private fun bubble(text: String, mine: Boolean) {
        val view = TextView(this).apply {
            this.text = text
            textSize = 15f
            setTextColor(getColor(if (mine) R.color.brand_on_coral else R.color.text_primary))
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            setBackgroundResource(if (mine) R.drawable.bg_orange_gradient else R.drawable.bg_ai_bubble)
            if (!mine) setTypeface(typeface, Typeface.NORMAL)
        }
        // The merchant's bubbles sit at the end with a 54dp start margin, and the assistant's sit
        // at the start with a 42dp end margin.
        binding.messagesContainer.addView(view, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = if (mine) Gravity.END else Gravity.START
            topMargin = 8.dp
            marginStart = if (mine) 54.dp else 0
            marginEnd = if (!mine) 42.dp else 0
        })
        // Posting delays the scroll until after layout, so the scroll range already includes the
        // new bubble's height.
        binding.messagesScroll.post { binding.messagesScroll.fullScroll(View.FOCUS_DOWN) }
    }

    private fun setLoading(value: Boolean) {
        binding.progress.visibility = if (value) View.VISIBLE else View.GONE
        binding.sendButton.isEnabled = !value
        binding.messageInput.isEnabled = !value
    }

    /**
     * Converts dp to pixels, truncating; at density 2.0, 16.dp gives 32 pixels.
     */
    private val Int.dp: Int get() = (this * resources.displayMetrics.density).toInt()
}
