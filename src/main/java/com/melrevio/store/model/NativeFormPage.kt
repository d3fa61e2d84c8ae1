/*
 * Pairs a page title with the list of form blocks it shows.
 */
package com.melrevio.store.model

data class NativeFormPage(
    val title: String,
    val forms: List<NativeFormBlock>
)
