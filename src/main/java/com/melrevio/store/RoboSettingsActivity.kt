/*
 * Loads the store profile, fills the robot's form and status from it, and saves through
 * featureAction("settings", "", "save_settings") with only the keys being changed. After each save
 * the profile is fetched again and the status is redrawn from that answer. setLoading disables
 * both buttons while any load or save runs, so two requests never overlap from this screen.
 */
package com.melrevio.store

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.melrevio.store.databinding.ActivityRoboSettingsBinding
import com.melrevio.store.model.StoreProfile
import com.melrevio.store.network.MerchantApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The WhatsApp robot: its state, name, tone, about text and order-taker mode, saved in the store
 * settings under the keys StoreProfile reads.
 */
class RoboSettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRoboSettingsBinding
    private val api by lazy { MerchantApi.get(this) }
    /**
     * The status last shown; the toggle sends its negation.
     */
    private var botOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoboSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toggleBotButton.setOnClickListener {
            // Sends only bot_on. The message is chosen from the state before the request: when on,
            // it reads "Robô desligado.".
            save(JsonObject().apply { addProperty("bot_on", !botOn) }, if (botOn) "Robô desligado." else "Robô ligado.")
        }
        binding.saveInteracoesButton.setOnClickListener {
            save(JsonObject().apply {
                // Text is trimmed; an empty field is sent as "".
                addProperty("bot_name", binding.botNameInput.text?.toString().orEmpty().trim())
                addProperty("bot_tone", binding.botToneInput.text?.toString().orEmpty().trim())
                addProperty("bot_about", binding.botAboutInput.text?.toString().orEmpty().trim())
                // The switch picks one of the two mode constants; there is no third value.
                addProperty("whatsapp_mode", if (binding.orderTakerSwitch.isChecked) MODE_ORDER_TAKER else MODE_ASSISTANT)
            }, "Configurações do robô salvas.")
        }
        load()
    }

    private fun load() {
        setLoading(true)
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.storeProfile() } }
                .onSuccess(::show)
                .onFailure {
                    Snackbar.make(binding.root, it.message ?: "Não foi possível carregar o robô", Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry) { load() }.show()
                }
            setLoading(false)
        }
    }

    private fun show(profile: StoreProfile) {
        // A load overwrites whatever is in the inputs.
        binding.botNameInput.setText(profile.botName)
        binding.botToneInput.setText(profile.botTone)
        binding.botAboutInput.setText(profile.botAbout)
        // Any mode other than order_taker leaves the switch off.
        binding.orderTakerSwitch.isChecked = profile.whatsappMode == MODE_ORDER_TAKER
        showState(profile.botOn)
    }

    private fun showState(on: Boolean) {
        botOn = on
        binding.statusPill.text = if (on) "Robô ligado" else "Robô desligado"
        binding.statusPill.setBackgroundResource(if (on) R.drawable.bg_pill_open_solid else R.drawable.bg_pill_closed_solid)
        binding.disabledBanner.isVisible = !on
        binding.toggleBotButton.text = if (on) "Desligar robô" else "Ligar robô"
    }

    private fun save(fields: JsonObject, done: String) {
        setLoading(true)
        lifecycleScope.launch {
            // The two calls run in sequence; a failure in either one goes to onFailure, and if the
            // save fails the profile is not fetched.
            runCatching { withContext(Dispatchers.IO) { api.featureAction("settings", "", "save_settings", fields); api.storeProfile() } }
                .onSuccess { profile ->
                    showState(profile.botOn)
                    Snackbar.make(binding.root, done, Snackbar.LENGTH_SHORT).show()
                }
                .onFailure { Snackbar.make(binding.root, it.message ?: "Não foi possível salvar", Snackbar.LENGTH_LONG).show() }
            setLoading(false)
        }
    }

    private fun setLoading(value: Boolean) {
        binding.progress.isVisible = value
        binding.toggleBotButton.isEnabled = !value
        binding.saveInteracoesButton.isEnabled = !value
    }

    companion object {
        /**
         * Values written under whatsapp_mode and compared against the profile's mode in show.
         */
        const val MODE_ORDER_TAKER = "order_taker"
        const val MODE_ASSISTANT = "bot"
    }
}
