package com.renmedex.app.base.extensions

import at.allaboutapps.web.webview.WebViewSettings

/**
 * Flag emoji of an ISO 3166-1 alpha-2 country code ("AT" -> regional indicators A and T).
 */
fun String.toFlagEmoji(): String = uppercase()
    .map { String(Character.toChars(REGIONAL_INDICATOR_A + (it - 'A'))) }
    .joinToString("")

/**
 * Web view settings that load this URL.
 */
fun String.toWebViewSetting(): WebViewSettings = WebViewSettings(url = this)

/**
 * Letter 'A' + k maps to this + k, e.g. "AT" gives U+1F1E6 U+1F1F9; characters outside A–Z fall
 * outside the indicator range.
 */
private const val REGIONAL_INDICATOR_A = 0x1F1E6
