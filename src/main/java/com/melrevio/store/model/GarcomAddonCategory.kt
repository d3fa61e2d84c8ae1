/*
 * Parses an add-on category from a Gson `JsonObject`, including its selection bounds and its
 * nested add-ons, each built through `GarcomAddon.fromJson`.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class GarcomAddonCategory(
    val id: Int,
    val name: String,
    val type: String,
    val minSelect: Int,
    val maxSelect: Int,
    val required: Boolean,
    val addons: List<GarcomAddon>
) {
    companion object {
        fun fromJson(json: JsonObject) = GarcomAddonCategory(
            id = json.int("id"),
            name = json.string("name"),
            type = json.string("type"),
            minSelect = json.int("min_select"),
            maxSelect = json.int("max_select"),
            required = json.bool("required"),
            addons = json.array("addons").mapNotNull { it.asObjectOrNull()?.let(GarcomAddon::fromJson) }
        )
    }
}
