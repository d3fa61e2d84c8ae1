/*
 * Sends raw bytes to a paired printer over classic Bluetooth serial sockets and builds the receipt
 * bytes through ReceiptFormatter. Permission, adapter presence, enabled state and bond state are
 * checked before any connection. print then tries up to three socket kinds in turn, writing the
 * whole buffer through the first one that connects. The adapter is looked up again on every call
 * rather than cached.
 */
package com.melrevio.store.printing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.melrevio.store.model.SalesReport
import java.io.IOException
import java.util.UUID

/**
 * Comunicação clássica Bluetooth SPP com a impressora.
 * A impressora usa o perfil Serial Port Profile.
 */
class BluetoothPrinter(private val context: Context) {
    private fun getAdapter(): BluetoothAdapter? =
        context.getSystemService(BluetoothManager::class.java)?.adapter

    /**
     * On versions below Android 12 (S) this returns true without checking, since BLUETOOTH_CONNECT
     * is only requested from S onward.
     */
    fun hasPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED

    val isSupported: Boolean get() = getAdapter() != null

    val isEnabled: Boolean get() = getAdapter()?.isEnabled == true

    fun paired(): List<PairedPrinter> {
        // Without permission the list is empty rather than failing, so callers cannot tell "no
        // permission" apart from "no paired devices".
        if (!hasPermission()) return emptyList()
        return getAdapter()?.bondedDevices.orEmpty().map {
            // Null or blank device names become a fixed label, so sorting by name never sees null.
            PairedPrinter(it.name?.takeIf { name -> name.isNotBlank() } ?: "Impressora Bluetooth", it.address)
        }.sortedBy { it.name.lowercase() }
    }

    fun print(address: String, bytes: ByteArray) {
        if (!hasPermission()) throw SecurityException("Autorize o Bluetooth para imprimir.")
        val adapter = getAdapter() ?: throw IOException("Bluetooth não disponível neste aparelho.")
        if (!adapter.isEnabled) throw IOException("Ative o Bluetooth para imprimir.")
        val device = adapter.getRemoteDevice(address)
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            throw IOException("Pareie a impressora no Bluetooth do Android antes de imprimir.")
        }
        // An ongoing device scan is stopped before connecting, as discovery competes with the
        // connection attempt.
        adapter.cancelDiscovery()
        var lastError: Exception? = null
        // Sockets are tried in order and the first successful write returns; each failure is kept,
        // and only the last one is reported as the cause.
        for (socket in connectionAttempts(device)) {
            try {
                socket.connect()
                socket.outputStream.use { output ->
                    bytes.asIterable().chunked(1024).forEach { part ->
                        output.write(part.toByteArray())
                        // For example, 2500 bytes go out as blocks of 1024, 1024 and 452, each
                        // flushed and followed by a 12 ms pause.
                        output.flush()
                        // Envia em blocos de 1024 bytes com uma pausa curta entre eles.
                        Thread.sleep(12)
                    }
                    // This waits 220 ms after the last block before the stream and socket close.
                    Thread.sleep(220)
                }
                return
            } catch (error: Exception) {
                lastError = error
            } finally {
                // Runs after every attempt, including the successful one, and any error from close
                // is ignored.
                runCatching { socket.close() }
            }
        }
        // Reached when every attempt fails or no socket could be created, in which case the cause
        // is null.
        throw IOException(
            "Não foi possível conectar à impressora. Confirme se ela está ligada, pareada e próxima do aparelho.",
            lastError,
        )
    }

    fun testReceipt(
        storeName: String,
        charsPerLine: Int = 48,
        autoCut: Boolean = true,
        footerMessage: String = "",
    ): ByteArray = ReceiptFormatter.test(storeName, charsPerLine, autoCut, footerMessage)
    fun reportReceipt(
        report: SalesReport,
        storeName: String,
        charsPerLine: Int = 48,
        autoCut: Boolean = true,
        footerMessage: String = "",
    ): ByteArray = ReceiptFormatter.report(report, storeName, charsPerLine, autoCut, footerMessage)

    /**
     * Order: secure socket, insecure socket, then channel 1 via reflection; any creation failure
     * is skipped.
     */
    private fun connectionAttempts(device: BluetoothDevice): List<BluetoothSocket> {
        val attempts = mutableListOf<BluetoothSocket>()
        runCatching { attempts += device.createRfcommSocketToServiceRecord(SPP_UUID) }
        runCatching { attempts += device.createInsecureRfcommSocketToServiceRecord(SPP_UUID) }
        runCatching {
            val method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
            attempts += method.invoke(device, 1) as BluetoothSocket
        }
        return attempts
    }

    companion object {
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
