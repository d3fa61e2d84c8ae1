/*
 * Holds one choice of a form selection field, optionally preselected.
 */
package com.melrevio.store.model

data class NativeFormOption(
    val value: String,
    val label: String,
    val selected: Boolean = false
)
