/*
 * Value holder for one settings entry: key, shown title, icon resource.
 */
package com.melrevio.store.ui

data class SettingsRow(val key: String, val title: String, val icon: Int)
