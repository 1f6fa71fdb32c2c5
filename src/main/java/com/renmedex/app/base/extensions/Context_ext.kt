/*
 * Extension functions on Context that resolve theme values (colors, fonts, dp sizes) and start
 * screens: the store listing, an external PDF viewer or TitledWebActivity. Both web routes turn a
 * URL into WebViewSettings with toWebViewSetting and pass it to TitledWebActivity.newIntent, using
 * an empty title when none is given. The two typeface loaders share one private helper that reads
 * font attributes from AppTheme.
 */
package com.renmedex.app.base.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import at.allaboutapps.web.webview.WebViewSettings
import com.renmedex.app.base.R
import com.renmedex.app.ui.web.TitledWebActivity
import timber.log.Timber

@ColorInt
fun Context.getColorFromAttr(
    @AttrRes attrColor: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true
): Int {
    // The Boolean result is ignored, so an attribute that does not resolve still returns whatever
    // data already holds; resolveRefs makes the theme follow references to their final value.
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

/**
 * Scales by display density and truncates toward zero: at density 2.625, 10 dp gives 26.25 and
 * returns 26.
 */
fun Context.dpToPx(dp: Float): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    ).toInt()

fun Context.openPlayStoreForApp(packageName: String) {
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
            )
        )
    } catch (e: ActivityNotFoundException) {
        // Runs only when no app handles the market scheme; this second start has no catch of its
        // own.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}


fun Context.openWebview(title: String?=null, input: String) {
    Timber.i("openWebview text $input")
    val url = input.trim()
    // The suffix check is case-sensitive, so a URL ending in ".PDF" goes straight to the web view.
    if (url.endsWith(".pdf")) {
        val target = Intent(Intent.ACTION_VIEW)
        target.setDataAndType(Uri.parse(url), "application/pdf")
        try {
            startActivity(target)
            return
        } catch (e: ActivityNotFoundException) {
            // no PDF viewer available, fall back to the web view
        }
    }
    val webviewOptions: WebViewSettings = url.toWebViewSetting()
    val intent = TitledWebActivity.newIntent(this, webviewOptions, title ?: "")

    startActivity(intent)
}


fun Context.optileIntent(title: String?=null, link: String) : Intent  {
    Timber.i("optile link $link")
    // Picks the sandbox host when the link contains "sandbox" anywhere, otherwise the live host;
    // the link is appended as is as the listUrl parameter.
    val optileUrl = "https://resources.${if(link.contains("sandbox")) "sandbox" else "live"}.oscato.com/paymentpage/v3/responsive.html?listUrl=$link"
    Timber.i("optile webview url $optileUrl")

    val webviewOptions: WebViewSettings = optileUrl.toWebViewSetting()
    return TitledWebActivity.newIntent(this, webviewOptions, title ?: "")
}

fun Context.loadPrimaryTypeface(): Typeface {
    return loadTypeface(R.attr.fontFamilyPrimary)
}

fun Context.loadSecondaryTypeface(): Typeface {
    return loadTypeface(R.attr.fontFamilySecondary)
}

private fun Context.loadTypeface(@AttrRes attrId: Int): Typeface {
    // Reads from the AppTheme style, not from this context's current theme; a missing attribute
    // yields -1.
    val typedArray = obtainStyledAttributes(R.style.AppTheme, intArrayOf(attrId))
    val resourceId = typedArray.getResourceId(0, -1)
    // Recycling before the font lookup is fine because only the integer resource ID is kept.
    typedArray.recycle()

    val font = ResourcesCompat.getFont(this, resourceId)
    return Typeface.create(font, Typeface.NORMAL)
}
