package com.melrevio.store.model

/** Linha do carrinho do garçom. */
data class GarcomCartLine(
    val itemId: Int,
    val qty: Int,
    val obs: String = "",
    val addons: List<GarcomCartAddon> = emptyList()
)
