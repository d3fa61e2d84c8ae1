/*
 * Converts money between Double reais and Int cents, rounding to the nearest cent.
 */
package com.melrevio.store.model

// ── Conversão centavos ↔ reais ────────────────────────────────
fun reaisToCents(reais: Double): Int = Math.round(reais * 100).toInt()
fun centsToReais(cents: Int): Double = cents / 100.0
