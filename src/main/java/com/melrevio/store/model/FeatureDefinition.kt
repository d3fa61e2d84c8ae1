/*
 * Defines the store app's feature catalog, where each entry pairs a key with a display title,
 * subtitle and icon name. The companion's `all` list holds a fixed set of 23 entries in
 * declaration order. Because this is a data class, two entries with the same four strings compare
 * equal.
 */
package com.melrevio.store.model

/**
 * `key` is the only field that differs across every entry. Icon names repeat ("chat" and "card"
 * are each used by three entries), so `icon` cannot identify a feature.
 */
data class FeatureDefinition(
    val key: String,
    val title: String,
    val subtitle: String,
    val icon: String
) {
    companion object {
        /**
         * Built once, when the companion is first used, and exposed through the read-only `List`
         * type. Titles and subtitles are literal Portuguese text, not resource lookups, so
         * changing the wording means editing these strings directly.
         */
        val all = listOf(
            FeatureDefinition("support_ai", "Assistente Melrevio IA", "Ajuda inteligente para sua operação", "chat"),
            FeatureDefinition("performance", "Desempenho", "Vendas, ticket e horários", "chart"),
            FeatureDefinition("customers", "Clientes", "Histórico e cashback", "people"),
            FeatureDefinition("delivery", "Delivery", "Entregadores, rotas e taxas", "delivery"),
            FeatureDefinition("tables", "Mesas e comandas", "Salão, QR Code e transferências", "table"),
            FeatureDefinition("coupons", "Cupons", "Criar, pausar e acompanhar", "coupon"),
            FeatureDefinition("buy_get", "Compre e ganhe", "Promoções automáticas", "gift"),
            FeatureDefinition("reviews", "Avaliações", "Notas e recompensas", "star"),
            FeatureDefinition("loyalty", "Fidelidade", "Selos, prêmios e bloqueios", "loyalty"),
            FeatureDefinition("raffles", "Sorteios", "Campanhas e resultados", "raffle"),
            FeatureDefinition("courtesies", "Cortesias", "Itens e regras", "courtesy"),
            FeatureDefinition("gift_cards", "Gift cards", "Créditos e presentes", "card"),
            FeatureDefinition("ifood", "iFood", "Conexão e pedidos", "ifood"),
            FeatureDefinition("whatsapp", "WhatsApp e IA", "Conexão, bot e atendimento", "chat"),
            FeatureDefinition("menu_digital", "Cardápio Digital", "Configurações, cor e capa da loja", "card"),
            FeatureDefinition("finance", "Carteira e caixa", "Recebimentos e fechamento", "wallet"),
            FeatureDefinition("campaigns", "CRM e campanhas", "Recuperação, mensagens e automações", "chat"),
            FeatureDefinition("ai_photos", "Fotos com IA", "Melhoria profissional do cardápio", "star"),
            FeatureDefinition("imports", "Importar cardápio", "iFood e Anota Aí", "card"),
            FeatureDefinition("kiosk", "Totem de autoatendimento", "Pareamento, mídia e pagamentos", "table"),
            FeatureDefinition("printing", "Impressão", "Impressoras e testes de pedido", "settings"),
            FeatureDefinition("plans", "Plano e assinatura", "Recursos e cobranças", "wallet"),
            FeatureDefinition("settings", "Configurações", "Loja, pagamentos e horários", "settings")
        )
    }
}
