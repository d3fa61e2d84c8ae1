package com.melrevio.store.model

/** Add-on escolhido em [GarcomCartLine]. */
data class GarcomCartAddon(
    val addonId: Int?,
    val name: String,
    val priceCents: Int
)
