/*
 * Groups form fields under a title, with an action and submit label.
 */
package com.melrevio.store.model

data class NativeFormBlock(
    val title: String,
    val action: String,
    val submitLabel: String,
    val fields: List<NativeFormField>
)
