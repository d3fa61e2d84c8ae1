/*
 * Signs the user in with a phone number and a six-digit code sent over WhatsApp, then opens
 * GarcomTablesActivity. onCreate skips the form when the api already reports a session; otherwise
 * it wires each button and the keyboard Done action to sendOtp or verifyOtp. Each request runs on
 * the IO dispatcher inside lifecycleScope while setLoading disables all three buttons. A success
 * either swaps the phone step for the code step or leaves the screen. The phone field carries the
 * number that sendOtp accepted over to verifyOtp.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityGarcomLoginBinding
import com.melrevio.store.network.GarcomApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Autenticação por OTP (WhatsApp): primeiro o telefone, depois o código de 6 dígitos.
class GarcomLoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityGarcomLoginBinding
    /**
     * Lazy, so GarcomApi.get(this) first runs inside onCreate, after the activity exists.
     */
    private val api by lazy { GarcomApi.get(this) }
    /**
     * Stays empty until sendOtp accepts an input; it is set before the request, so it keeps that
     * number even if sending fails.
     */
    private var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Já tem sessão? Volta direto pra lista de mesas.
        if (api.hasSession()) {
            // finish() drops this login screen from the back stack; the merchant screens below
            // it stay, so Back from the tables returns to them.
            startActivity(Intent(this, GarcomTablesActivity::class.java))
            finish()
            return
        }

        binding = ActivityGarcomLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.sendOtpButton.setOnClickListener { sendOtp() }
        binding.phoneInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Like its button, the action waits while a request is in flight.
                if (binding.sendOtpButton.isEnabled) sendOtp()
                true
            } else {
                false
            }
        }
        binding.verifyOtpButton.setOnClickListener { verifyOtp() }
        binding.otpInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Like its button, the action waits while a request is in flight.
                if (binding.verifyOtpButton.isEnabled) verifyOtp()
                true
            } else {
                false
            }
        }
        // Only switches the visible step. The phone input keeps its text, so sending again is one
        // tap.
        binding.resendOtpButton.setOnClickListener { showPhoneStep() }
    }

    private fun sendOtp() {
        val input = binding.phoneInput.text?.toString()?.trim().orEmpty()
        // Only the length is checked, not the characters: "11 9876-5432" trims to 12 characters
        // and passes.
        binding.phoneLayout.error = if (input.length >= 10) null else "Informe um telefone válido"
        if (binding.phoneLayout.error != null) return

        phone = input
        setLoading(true)
        lifecycleScope.launch {
            // runCatching routes any exception thrown by requestOtp to onFailure. The result is
            // handled back on the main thread, where the views can be touched.
            runCatching { withContext(Dispatchers.IO) { api.requestOtp(phone) } }
                .onSuccess {
                    binding.otpSubtitle.text = "Enviamos um código pelo WhatsApp pro número $phone."
                    showOtpStep()
                }
                .onFailure { showError(it.message ?: "Não foi possível enviar o código.") }
            // Runs after either branch, so the buttons come back whether the send worked or not.
            setLoading(false)
        }
    }

    private fun verifyOtp() {
        val code = binding.otpInput.text?.toString()?.trim().orEmpty()
        // The length must be exactly 6, so "12345" or "1234567" is rejected before any request.
        binding.otpLayout.error = if (code.length == 6) null else "Informe o código de 6 dígitos"
        if (binding.otpLayout.error != null) return

        setLoading(true)
        lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { api.verifyOtp(phone, code) } }
                .onSuccess {
                    startActivity(Intent(this@GarcomLoginActivity, GarcomTablesActivity::class.java))
                    // finish() takes the login screen off the back stack, so Back from the tables
                    // does not return here.
                    finish()
                }
                .onFailure { showError(it.message ?: "Código inválido.") }
            setLoading(false)
        }
    }

    private fun showPhoneStep() {
        binding.phoneStep.isVisible = true
        binding.otpStep.isVisible = false
        binding.errorText.isVisible = false
    }

    private fun showOtpStep() {
        binding.phoneStep.isVisible = false
        binding.otpStep.isVisible = true
        binding.errorText.isVisible = false
        // Clears the previous code so an old attempt is not shown or resubmitted after a new send.
        binding.otpInput.text?.clear()
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.isVisible = true
    }

    private fun setLoading(loading: Boolean) {
        binding.sendOtpButton.isEnabled = !loading
        binding.verifyOtpButton.isEnabled = !loading
        binding.resendOtpButton.isEnabled = !loading
        binding.progress.isVisible = loading
        // A new request hides any stale error. Turning loading off leaves a message that onFailure
        // has just shown.
        if (loading) binding.errorText.isVisible = false
    }
}
