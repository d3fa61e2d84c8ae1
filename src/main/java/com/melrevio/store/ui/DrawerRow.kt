package com.melrevio.store.ui

import com.melrevio.store.R

/** Linha do menu hambúrguer: ou um cabeçalho de seção ou um item clicável. */
sealed class DrawerRow {

    /** Cabeçalho de grupo, ex.: "Seu dia a dia". */
    data class Section(val title: String) : DrawerRow()

    /**
     * Item clicável do menu.
     * @param badgeText  número/etiqueta na pílula (null = sem pílula)
     * @param chevron    mostra a seta › à direita
     * @param highlighted realça a linha com fundo de destaque (ex.: Robô)
     */
    data class Item(
        val key: String,
        val title: String,
        val icon: Int,
        val badgeText: String? = null,
        val badgeBg: Int = R.drawable.bg_badge_pill_red,
        val chevron: Boolean = false,
        val highlighted: Boolean = false
    ) : DrawerRow()
}
