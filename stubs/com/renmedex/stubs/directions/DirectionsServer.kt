// Stand-in for the directions server (Google Directions JSON), which can't be had here: the route
// from origin to destination runs along the origin's parallel, then along the destination's meridian.
package com.renmedex.stubs.directions

import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

object DirectionsServer {

    /** GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng on localhost; already running is fine. */
    fun start(port: Int = 18082) {
        try {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/maps/api/directions/json") { ex ->
                    val body = answer(ex.requestURI.rawQuery.orEmpty()).toByteArray()
                    ex.responseHeaders.add("Content-Type", "application/json")
                    ex.sendResponseHeaders(200, body.size.toLong())
                    ex.responseBody.use { it.write(body) }
                }
                start()
            }
        } catch (e: BindException) {
        }
    }

    fun answer(query: String): String {
        val params = query.split("&").associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        // Only "lat,lng" pairs are understood, so a place name gets INVALID_REQUEST here, where
        // Google would geocode it.
        val (from, to) = listOf("origin", "destination").map { name ->
            params[name]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
                ?: return """{"status":"INVALID_REQUEST","routes":[]}"""
        }
        // Unlike Google Directions, which follows roads, the route here is two straight steps that
        // meet at this corner, and the leg distance is their great-circle lengths added together.
        val corner = listOf(from[0], to[1])
        val steps = listOf(from to corner, corner to to)
        val distance = steps.sumOf { (a, b) -> metres(a, b) }
        return """{"status":"OK","routes":[{"legs":[{"distance":{"value":$distance},"steps":[""" +
            steps.joinToString(",") { (a, b) ->
                """{"polyline":{"points":"${encode(listOf(a, b)).replace("\\", "\\\\")}"}}"""
            } + "]}]}]}"
    }

    private fun metres(a: List<Double>, b: List<Double>): Long {
        fun rad(d: Double) = Math.toRadians(d)
        val h = sin(rad(b[0] - a[0]) / 2).let { it * it } +
            cos(rad(a[0])) * cos(rad(b[0])) * sin(rad(b[1] - a[1]) / 2).let { it * it }
        return (2 * 6371000 * asin(sqrt(h))).roundToLong()
    }

    /** Google's encoded polyline format. */
    fun encode(points: List<List<Double>>): String {
        val out = StringBuilder()
        var last = listOf(0L, 0L)
        points.forEach { p ->
            val e = p.map { (it * 1e5).let { v -> if (v < 0) -Math.round(abs(v)) else Math.round(v) } }
            e.zip(last).forEach { (v, l) ->
                var d = (v - l).let { if (it < 0) (it shl 1).inv() else it shl 1 }
                while (d >= 0x20) { out.append(((0x20 or (d and 0x1f).toInt()) + 63).toChar()); d = d shr 5 }
                out.append((d + 63).toInt().toChar())
            }
            last = e
        }
        return out.toString()
    }
}

fun main() {
    DirectionsServer.start()
}
