// Stand-in for at.allaboutapps.web.webview.WebViewSettings from the maker's (allaboutapps) web view
// library, which is not published: only what this app calls, the page a web view loads.
package at.allaboutapps.web.webview

import java.io.Serializable

/**
 * What a web view screen shows: the page at [url].
 */
data class WebViewSettings(val url: String) : Serializable
