/*
 * Turns a Gson JsonObject of store settings into an immutable StoreProfile through fromJson,
 * mapping snake_case keys onto camelCase properties. The constructor defaults let callers build a
 * profile without JSON, and fromJson passes the same boolean defaults, so both paths agree.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

/**
 * Menu toggles start on, while online payment and bot toggles start off; a new flag needs its
 * default set both here and in fromJson.
 */
data class StoreProfile(
    val name: String = "", val phone: String = "", val baseAddress: String = "",
    val segment: String = "", val instagramHandle: String = "",
    val logoUrl: String = "", val primaryColor: String = "", val coverUrl: String = "",
    val menuActive: Boolean = true, val menuShowOrderNotes: Boolean = true,
    val menuShowRepeatOrder: Boolean = true, val menuQtyClickEdit: Boolean = false,
    val pixOnlineEnabled: Boolean = false, val cardOnlineEnabled: Boolean = false,
    val botOn: Boolean = false, val botName: String = "", val botTone: String = "",
    val botAbout: String = "", val whatsappMode: String = "",
) {
    companion object {
        /**
         * Reads primaryColor from pwa_primary_color, the one key whose name does not follow its
         * property name.
         */
        fun fromJson(json: JsonObject) = StoreProfile(
            name = json.string("name"), phone = json.string("phone"),
            baseAddress = json.string("base_address"), segment = json.string("segment"),
            instagramHandle = json.string("instagram_handle"),
            logoUrl = json.string("logo_url"), primaryColor = json.string("pwa_primary_color"),
            coverUrl = json.string("cover_url"),
            menuActive = json.bool("menu_active", true),
            menuShowOrderNotes = json.bool("menu_show_order_notes", true),
            menuShowRepeatOrder = json.bool("menu_show_repeat_order", true),
            menuQtyClickEdit = json.bool("menu_qty_click_edit", false),
            pixOnlineEnabled = json.bool("pix_online_enabled", false),
            cardOnlineEnabled = json.bool("card_online_enabled", false),
            botOn = json.bool("bot_on", false), botName = json.string("bot_name"),
            botTone = json.string("bot_tone"), botAbout = json.string("bot_about"),
            whatsappMode = json.string("whatsapp_mode"),
        )
    }
}
