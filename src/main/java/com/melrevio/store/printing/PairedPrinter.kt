/*
 * Holds a bonded device's display name and Bluetooth address.
 */
package com.melrevio.store.printing

data class PairedPrinter(val name: String, val address: String)
