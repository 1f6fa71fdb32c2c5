/*
 * Fetches one route between two coordinates from the directions server as a Single. Each
 * subscription builds a GET request with origin and destination query parameters, runs it blocking
 * on the subscribing thread, and parses the JSON body into a Direction.
 */
package com.renmedex.app.features.directions

import android.content.Context
import com.google.gson.Gson
import com.renmedex.app.base.R
import io.reactivex.Single
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Routes from the directions server at R.string.directions_url. */
@Singleton
class Directions @Inject constructor(context: Context) {
    /**
     * Parsed once, at construction; the !! makes construction fail if the resource is not a valid
     * URL.
     */
    private val url = HttpUrl.parse(context.getString(R.string.directions_url))!!
    private val client = OkHttpClient()

    /** Fails on a transport error and on any answer but status "OK" with a route. */
    fun loadDirection(originLat: String, originLng: String, destinationLat: String, destinationLng: String): Single<Direction> =
        Single.fromCallable {
            val request = Request.Builder().url(
                url.newBuilder().addQueryParameter("origin", "$originLat,$originLng")
                    .addQueryParameter("destination", "$destinationLat,$destinationLng").build()
            ).build()
            // use closes the response and its body even when parsing or the status check throws.
            client.newCall(request).execute().use { response ->
                val direction = Gson().fromJson(response.body()!!.charStream(), Direction::class.java)
                if (direction?.status != "OK" || direction.routes.isEmpty()) throw IOException("no route: ${response.code()} ${direction?.status}")
                direction
            }
        }
}
