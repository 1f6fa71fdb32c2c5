package com.renmedex.app.features.directions

/** A directions server's answer (Google Directions JSON): distances in metres, encoded polylines. */
data class Direction(val status: String, val routes: List<Route>) {
    data class Route(val legs: List<Leg>)
    data class Leg(val distance: Distance, val steps: List<Step>)
    /**
     * Metres, as the server sends them.
     */
    data class Distance(val value: Long)
    data class Step(val polyline: Polyline)
    /**
     * Google's encoded polyline string, decoded by CachedDisplayMap.
     */
    data class Polyline(val points: String)
}
