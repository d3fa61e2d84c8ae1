/*
 * Turns a raw product image value into a list of URLs to try and loads them into an ImageView with
 * Glide, one after another. candidates normalises the value; load adds fixed request headers to
 * web URLs and chains the requests so that a failed one hands over to the next.
 */
package com.melrevio.store.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.melrevio.store.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions

object ProductImageLoader {
    private const val USER_AGENT = "StoreApp-Android/1.2"

    fun candidates(rawValue: String): List<String> {
        // Escaped slashes (\/) become plain slashes before any prefix check.
        val value = rawValue.trim().replace("\\/", "/")
        if (value.isBlank()) return emptyList()
        if (value.startsWith("data:", ignoreCase = true)) return listOf(value)
        if (value.startsWith("//")) return listOf("https:$value")
        if (value.startsWith("http://", true) || value.startsWith("https://", true)) {
            // Absolute URLs pass through unchanged, except plain http to the shop host, which is
            // rewritten to https.
            return listOf(if (value.startsWith("http://shop.example", true)) "https://${value.substringAfter("://")}" else value)
        }
        // Relative paths drop any #fragment and fold both storage layouts into storage/…, so
        // storage/app/public/p/1.jpg becomes storage/p/1.jpg.
        val withoutFragment = value.substringBefore('#')
        val path = when {
            withoutFragment.startsWith("public/storage/", true) -> withoutFragment.removePrefix("public/")
            withoutFragment.startsWith("storage/app/public/", true) -> "storage/" + withoutFragment.substringAfter("storage/app/public/")
            else -> withoutFragment.trimStart('/')
        }
        if (path.isBlank()) return emptyList()
        val primary = "https://shop.example/$path"
        val storagePrimary = "https://shop.example/storage/$path"
        // Paths already under storage/, assets/ or uploads/ get one URL; any other path also tries
        // a storage/ copy, so img/a.png yields img/a.png and then storage/img/a.png on the host.
        val ordered = if (path.startsWith("storage/", true) || path.startsWith("assets/", true) || path.startsWith("uploads/", true)) listOf(primary) else listOf(primary, storagePrimary)
        return ordered.distinct()
    }

    fun load(view: ImageView, rawValue: String) {
        val urls = candidates(rawValue)
        // A blank or empty value sets the placeholder directly, without starting a Glide request.
        if (urls.isEmpty()) {
            view.setImageResource(R.drawable.ic_product_placeholder)
            return
        }
        val requestManager = Glide.with(view)
        val options = RequestOptions()
            .placeholder(R.drawable.ic_product_placeholder)
            .error(R.drawable.ic_product_placeholder)
            .centerCrop()
        val requests = urls.map { url ->
            val model = if (url.startsWith("http", ignoreCase = true)) {
                GlideUrl(url, LazyHeaders.Builder().addHeader("User-Agent", USER_AGENT).addHeader("Referer", "https://shop.example/").build())
            } else {
                url
            }
            requestManager.load(model).apply(options)
        }
        // Each candidate falls back to the next one on error
        requests.dropLast(1).foldRight(requests.last()) { next: RequestBuilder<Drawable>, chain: RequestBuilder<Drawable> -> next.error(chain) }.into(view)
    }
}
