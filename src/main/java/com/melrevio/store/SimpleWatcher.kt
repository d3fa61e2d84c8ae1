package com.melrevio.store

import android.text.Editable
import android.text.TextWatcher

/** TextWatcher that hands the field's text to [onText] after every change. */
class SimpleWatcher(private val onText: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = onText(s?.toString().orEmpty())
}
