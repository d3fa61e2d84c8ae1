/*
 * Lets the user pick a paired Bluetooth printer, paper width, auto-print and auto-cut options and
 * a receipt footer, and stores them through SessionManager. onCreate seeds the working choice
 * (selected, selectedName) from the session and wires the buttons. requestAndLoad then asks for
 * any missing Bluetooth permissions, and loadPrinters builds one radio row per paired device. The
 * permission and enable-Bluetooth callbacks both re-run loadPrinters whatever the outcome. The
 * printer choice is written only by saveAndContinue or the no-printer button, and continueFlow
 * then either closes this screen or restarts the task.
 */
package com.melrevio.store

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.melrevio.store.databinding.ActivityPrinterSetupBinding
import com.melrevio.store.printing.BluetoothPrinter
import com.melrevio.store.util.SessionManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrinterSetupActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPrinterSetupBinding
    private val session by lazy { SessionManager(this) }
    private val printer by lazy { BluetoothPrinter(this) }
    /**
     * Holds the chosen device address. Blank means nothing is chosen, and updateSelection then
     * disables the Test and Continue buttons.
     */
    private var selected = ""
    private var selectedName = ""

    /**
     * The callback ignores the grant map. loadPrinters' own hasPermission check decides which
     * message appears.
     */
    private val permissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            loadPrinters()
        }

    /**
     * The result code is ignored. loadPrinters checks isEnabled again and shows the matching
     * state.
     */
    private val enableBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            loadPrinters()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrinterSetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Until setup has been completed once, the toolbar cannot close this screen, and its icon
        // is also removed below.
        binding.toolbar.setNavigationOnClickListener {
            if (session.printerSetupCompleted) finish()
        }
        binding.toolbar.navigationIcon =
            if (session.printerSetupCompleted) binding.toolbar.navigationIcon else null

        selected = session.printerAddress
        selectedName = session.printerName
        binding.autoPrintSwitch.isChecked = session.autoPrint
        binding.autoCutSwitch.isChecked = session.autoCut
        // Any stored width other than 58, such as 0 on first run, selects the 80 mm radio.
        binding.paperWidthGroup.check(
            if (session.printerPaperWidthMm == 58) binding.paper58Radio.id else binding.paper80Radio.id
        )

        binding.refreshButton.setOnClickListener { requestAndLoad() }
        binding.openBluetoothButton.setOnClickListener {
            // When Bluetooth is off, it asks to enable it so the callback reloads the list. When
            // it is on, it opens system settings for pairing. Nothing here reloads on return from
            // settings, so the user must tap Refresh.
            if (!printer.isEnabled) enableBluetooth.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            else startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
        binding.testButton.setOnClickListener { test() }
        binding.continueButton.setOnClickListener { saveAndContinue() }

        binding.printerTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 shows the info panel and position 1 shows the message panel; any
                // other position hides both.
                binding.infoTab.visibility = if (tab.position == 0) View.VISIBLE else View.GONE
                binding.mensagemTab.visibility = if (tab.position == 1) View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        binding.footerMessageInput.setText(session.printerFooterMessage)
        binding.saveFooterMessageButton.setOnClickListener {
            // The footer is saved at once, apart from Continue, and a null text is stored as an
            // empty string.
            session.printerFooterMessage = binding.footerMessageInput.text?.toString().orEmpty()
            Snackbar.make(binding.root, "Salvo com sucesso.", Snackbar.LENGTH_SHORT).show()
        }

        // This skips the selection requirement: it clears the address, turns both auto options off
        // and still marks setup complete.
        binding.noPrinterButton.setOnClickListener {
            session.printerAddress = ""
            session.printerName = "Sem impressora"
            session.autoPrint = false
            session.autoCut = false
            session.printerSetupCompleted = true
            continueFlow()
        }

        requestAndLoad()
    }

    private fun requestAndLoad() {
        val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        ) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // The request runs only if at least one permission is missing. Before Android 12, scanning
        // needs fine location instead of the Bluetooth permissions.
        if (perms.any { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }) permissions.launch(perms)
        else loadPrinters()
    }

    private fun loadPrinters() {
        // Old rows are cleared first so that repeated loads do not duplicate devices.
        binding.devicesContainer.removeAllViews()
        // Checks run in order: support, permission, enabled. Each early return leaves the list
        // empty but keeps any saved selection, so Continue can stay enabled.
        if (!printer.isSupported) return showState("Este aparelho não possui Bluetooth.")
        if (!printer.hasPermission()) return showState("Autorize o Bluetooth para localizar a impressora.")
        if (!printer.isEnabled) return showState("Ative o Bluetooth e pareie sua impressora térmica.")
        val devices = printer.paired()
        binding.emptyDevices.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
        binding.emptyDevices.text = "Nenhuma impressora pareada. Toque em “Abrir Bluetooth”, faça o pareamento e volte aqui."
        devices.forEach { device ->
            val row = RadioButton(this).apply {
                text = "${device.name}\n${device.address}"
                textSize = 15f
                setTextColor(getColor(R.color.text_primary))
                setPadding(dp(10), dp(8), dp(10), dp(8))
                // A row starts checked when its address matches the current choice, which is the
                // saved address on first load.
                isChecked = device.address == selected
                setOnClickListener {
                    selected = device.address
                    selectedName = device.name
                    // Keep only the tapped row checked
                    for (i in 0 until binding.devicesContainer.childCount) {
                        (binding.devicesContainer.getChildAt(i) as? RadioButton)?.isChecked =
                            binding.devicesContainer.getChildAt(i) == this
                    }
                    updateSelection()
                }
            }
            // Rows fill the width, with a 5 dp gap below each one.
            binding.devicesContainer.addView(row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(5) })
        }
        updateSelection()
    }

    private fun showState(message: String) {
        binding.emptyDevices.visibility = View.VISIBLE
        binding.emptyDevices.text = message
        updateSelection()
    }

    private fun updateSelection() {
        binding.selectionStatus.text = if (selected.isBlank()) "Selecione uma impressora para continuar" else "Selecionada: $selectedName"
        binding.testButton.isEnabled = selected.isNotBlank()
        binding.continueButton.isEnabled = selected.isNotBlank()
    }

    private fun test() {
        if (selected.isBlank()) return
        setLoading(true)
        lifecycleScope.launch {
            try {
                // 58 mm paper gives 32 characters per line, anything else 48. The radio and switch
                // values are the current, unsaved ones, while the footer is read from the session,
                // so unsaved text in the input is not printed.
                val chars = if (binding.paper58Radio.isChecked) 32 else 48
                // Printing runs on the IO dispatcher. Any throwable is caught and its message
                // shown, falling back to a generic text.
                withContext(Dispatchers.IO) {
                    printer.print(selected, printer.testReceipt(session.storeName, chars, binding.autoCutSwitch.isChecked, session.printerFooterMessage))
                }
                Snackbar.make(binding.root, "Teste enviado. Confira o papel da impressora.", Snackbar.LENGTH_LONG).show()
            } catch (throwable: Throwable) {
                Snackbar.make(binding.root, throwable.message ?: "Falha no teste de impressão.", Snackbar.LENGTH_LONG).show()
            }
            // Reached on both success and failure, because the catch block absorbs the error.
            setLoading(false)
        }
    }

    private fun saveAndContinue() {
        if (selected.isBlank()) return
        session.printerAddress = selected
        session.printerName = selectedName
        session.printerPaperWidthMm = if (binding.paper58Radio.isChecked) 58 else 80
        session.autoPrint = binding.autoPrintSwitch.isChecked
        session.autoCut = binding.autoCutSwitch.isChecked
        session.printerSetupCompleted = true
        continueFlow()
    }

    private fun continueFlow() {
        // When another activity sits below in the task, it just returns to it. Otherwise it starts
        // Main or Login in a fresh task, depending on the login state.
        if (!isTaskRoot) { finish(); return }
        startActivity(Intent(this, if (session.loggedIn) MainActivity::class.java else LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

    private fun setLoading(value: Boolean) {
        binding.progress.visibility = if (value) View.VISIBLE else View.GONE
        // After loading, both buttons are re-enabled only when a printer is selected.
        binding.testButton.isEnabled = !value && selected.isNotBlank()
        binding.continueButton.isEnabled = !value && selected.isNotBlank()
    }

    /**
     * The result is truncated, not rounded; for example, 10 dp at density 2.75 gives 27.5, which
     * becomes 27 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
