/*
 * Builds a product customization from a Gson JsonObject by mapping each group object, and each
 * add-on object inside it, into the group and add-on data classes.
 */
package com.melrevio.store.model

import com.google.gson.JsonObject

data class ProductCustomization(
    val type: String = "product",
    val addonGroups: List<ProductAddonGroup> = emptyList()
) {
    companion object {
        fun fromJson(json: JsonObject): ProductCustomization = ProductCustomization(
            type = json.string("type").ifBlank { "product" },
            addonGroups = json.array("addonGroups").ifEmpty {
                // Read only when "addonGroups" yields nothing, so either key spelling parses.
                json.array("addon_groups")
            }.mapNotNull { it.asObjectOrNull() }.map { groupObject ->
                ProductAddonGroup(
                    id = groupObject.int("id"),
                    name = groupObject.string("name").ifBlank { "Adicionais" },
                    required = groupObject.bool("required"),
                    min = groupObject.int("min"),
                    max = groupObject.int("max", groupObject.int("limit")),
                    allowQuantity = groupObject.bool("allowQuantity", groupObject.bool("allow_quantity", true)),
                    addons = groupObject.array("addons").mapNotNull { it.asObjectOrNull() }.map { addonObject ->
                        ProductAddon(
                            id = addonObject.int("id"),
                            name = addonObject.string("name"),
                            price = addonObject.double("price")
                        )
                    }
                )
            }
        )
    }
}
