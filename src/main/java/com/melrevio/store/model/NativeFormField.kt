/*
 * One form input; value, checked, required and options default to empty or false when omitted.
 */
package com.melrevio.store.model

data class NativeFormField(
    val name: String,
    val label: String,
    val kind: String,
    val value: String = "",
    val checked: Boolean = false,
    val required: Boolean = false,
    val options: List<NativeFormOption> = emptyList()
)
