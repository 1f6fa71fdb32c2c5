/*
 * Shows a web page on its own screen. newIntent packs the WebViewSettings and the title into
 * extras, and onCreate reads them back to set the toolbar title and load the settings' URL with
 * JavaScript enabled. Up navigation simply closes the screen.
 */
package com.renmedex.app.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import at.allaboutapps.web.webview.WebViewSettings
import com.renmedex.app.base.R

/**
 * Shows the page of the given [WebViewSettings] in a web view under a toolbar with the title.
 */
class TitledWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled_web)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarWeb))
        // getStringExtra returns null when the extra is missing, and the toolbar then shows no
        // title text.
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Requires the settings extra put in by newIntent; if it is missing, casting null to the
        // non-null type throws.
        val webViewSettings = intent.getSerializableExtra(EXTRA_SETTINGS) as WebViewSettings
        findViewById<WebView>(R.id.webView).apply {
            // Links open inside this web view instead of leaving the app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(webViewSettings.url)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up returns to the previous screen by closing this one, not by opening a parent activity.
        finish()
        return true
    }

    companion object {
        private const val EXTRA_SETTINGS = "EXTRA_SETTINGS"
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * The extra keys are private, so this is the way to build an intent this activity can
         * read.
         */
        fun newIntent(context: Context, settings: WebViewSettings, title: String): Intent =
            Intent(context, TitledWebActivity::class.java)
                .putExtra(EXTRA_SETTINGS, settings)
                .putExtra(EXTRA_TITLE, title)
    }
}
