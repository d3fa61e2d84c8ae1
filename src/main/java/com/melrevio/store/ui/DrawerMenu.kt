package com.melrevio.store.ui

import com.melrevio.store.R

/**
 * Definição do conteúdo do menu hambúrguer, com as seções nesta ordem:
 *
 *  1. Seu dia a dia
 *  2. Meu Salão
 *  3. Venda mais
 *  4. Análises
 *  5. Configurações
 *  6. Vantagens
 */
object DrawerMenu {

    /**
     * Rows are listed in display order, with each Item placed after its Section; filtering drops
     * the sections. scheduledCount becomes badge text only when above 0, so no "0" pill shows.
     * Its pill uses the default red background, while "Grátis" sets green. The key
     * is what identifies an item in the click callback, and only the title is matched when
     * filtering.
     */
    fun build(scheduledCount: Int): List<DrawerRow> = listOf(

        // ── Seu dia a dia ─────────────────────────────────────────────────
        DrawerRow.Section("Seu dia a dia"),
        DrawerRow.Item("orders_hall", "Pedidos salão", R.drawable.ic_drawer_table),
        DrawerRow.Item("scheduled_orders", "Pedidos agendados", R.drawable.ic_drawer_calendar, scheduledCount.takeIf { it > 0 }?.toString()),
        DrawerRow.Item("advanced_management", "Gestão Avançada", R.drawable.ic_drawer_globe, chevron = true),
        DrawerRow.Item("delivery", "Entregas", R.drawable.ic_drawer_delivery, chevron = true),
        DrawerRow.Item("performance", "Meu Desempenho", R.drawable.ic_drawer_chart),
        DrawerRow.Item("online_payment", "Pagamento online", R.drawable.ic_drawer_dollar),
        DrawerRow.Item("whatsapp", "Robô", R.drawable.ic_topbar_robot, chevron = true, highlighted = true),

        // ── Meu Salão ─────────────────────────────────────────────────────
        DrawerRow.Section("Meu Salão"),
        DrawerRow.Item("tables_management", "Gestão de salão", R.drawable.ic_drawer_storefront,
            badgeText = "Grátis", badgeBg = R.drawable.bg_badge_pill_green),
        DrawerRow.Item("tables_settings", "Configurações Salão", R.drawable.ic_nav_settings, chevron = true),

        // ── Venda mais ────────────────────────────────────────────────────
        DrawerRow.Section("Venda mais"),
        DrawerRow.Item("campaigns", "Recuperador de vendas", R.drawable.ic_drawer_bolt),
        DrawerRow.Item("loyalty", "Cashback", R.drawable.ic_drawer_refresh),
        DrawerRow.Item("coupons", "Cupom", R.drawable.ic_drawer_percent),
        DrawerRow.Item("buy_get", "Compre + Ganhe +", R.drawable.ic_drawer_dollar),

        // ── Análises ──────────────────────────────────────────────────────
        DrawerRow.Section("Análises"),
        DrawerRow.Item("reports", "Relatórios", R.drawable.ic_drawer_report, chevron = true),
        DrawerRow.Item("reviews", "Satisfação", R.drawable.ic_drawer_smile),

        // ── Configurações ─────────────────────────────────────────────────
        DrawerRow.Section("Configurações"),
        DrawerRow.Item("delivery_tracking", "Rastrear entregadores", R.drawable.ic_drawer_truck),
        DrawerRow.Item("delivery_drivers", "Entregadores", R.drawable.ic_drawer_truck, chevron = true),
        DrawerRow.Item("my_account", "Minha conta", R.drawable.ic_drawer_person, chevron = true),

        // ── Vantagens ─────────────────────────────────────────────────────
        DrawerRow.Section("Vantagens"),
        DrawerRow.Item("plans", "Benefícios", R.drawable.ic_drawer_gift, chevron = true)
    )
}
