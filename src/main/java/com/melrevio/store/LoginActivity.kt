/*
 * Checks an e-mail and password locally, then signs in through MerchantApi. The button and the
 * keyboard's Done action both call login. login validates the fields, locks the form with
 * setLoading, and runs the request on the IO dispatcher. On success the whole task is replaced
 * with MainActivity; on failure the error message is shown.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityLoginBinding
import com.melrevio.store.network.MerchantApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {
    private val api by lazy { MerchantApi.get(this) }
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loginButton.setOnClickListener { login() }
        // Returning true consumes only the Done action; other actions fall through to the default
        // handling.
        binding.passwordInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
                true
            } else false
        }
    }

    private fun login() {
        val email = binding.emailInput.text?.toString().orEmpty().trim()
        val password = binding.passwordInput.text?.toString().orEmpty()
        // Both checks run before the early return, so each field shows its own error at once. The
        // e-mail is trimmed but the password is not, so " a@b " passes as "a@b", while a password
        // of only spaces fails.
        binding.emailLayout.error = if (email.contains('@')) null else "Informe um e-mail válido"
        binding.passwordLayout.error = if (password.isNotBlank()) null else "Informe sua senha"
        if (binding.emailLayout.error != null || binding.passwordLayout.error != null) return

        setLoading(true)
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) { api.login(email, password) }
            }.onSuccess {
                startActivity(Intent(this@LoginActivity, MainActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK removes this screen from the back stack, so Back
                    // from MainActivity does not return here.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
                finish()
            }.onFailure {
                binding.errorText.text = it.message ?: "Não foi possível entrar."
                binding.errorText.isVisible = true
            }
            setLoading(false)
        }
    }

    private fun setLoading(loading: Boolean) = binding.apply {
        loginButton.isEnabled = !loading
        emailInput.isEnabled = !loading
        passwordInput.isEnabled = !loading
        progress.isVisible = loading
        // The old error is hidden only when a request starts, so a failure message stays visible
        // after setLoading(false).
        if (loading) errorText.isVisible = false
    }
}
