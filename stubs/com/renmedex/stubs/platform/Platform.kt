// Stand-in for the charging platform's GraphQL server (the real one can't be had): its data, seeded
// from seed.json, and the work each operation does on it. PlatformServer puts it behind GraphQL.
package com.renmedex.stubs.platform

import com.google.gson.Gson
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** A refusal; its message becomes the GraphQL error's message. */
class PlatformException(message: String) : RuntimeException(message)

/** seed.json as read by Gson: every non-null field is in the file (Gson runs no constructor). */
class Seed(
    val sites: List<Map<String, Any?>>,
    val stations: List<Station>,
    val occupancy: Map<String, Map<String, List<Int>>>,
    val users: MutableList<User>,
    val rates: List<Map<String, Any?>>,
    val ratePackages: List<Map<String, Any?>>,
    val paymentMethods: List<Map<String, Any?>>,
    val settings: List<Map<String, Any?>>,
    val filterOptions: List<Map<String, Any?>>,
    val additionalFields: List<Map<String, Any?>>
)

/** A charge point; hours are "WEEKDAY HH:mm HH:mm", openings and closings [begin, end] pairs. */
class Station(
    val id: String, val label: String, val latitude: Double, val longitude: Double,
    val address: Map<String, Any?>?, val siteId: String?, val displayHint: String?,
    val connectors: List<Connector>,
    val hours: List<String>?, val description: String?,
    val openings: List<List<String>>?, val closings: List<List<String>>?,
    val additional: String?, val payment: String?, val phone: String?, val email: String?,
    val images: List<String>?
) {
    /** The best state among the connectors. */
    val status: String
        get() = listOf("AVAILABLE", "OCCUPIED", "UNAVAILABLE").firstOrNull { s -> connectors.any { it.status == s } }
            ?: "UNKNOWN"
    val isDisplayOnly get() = displayHint == "DISPLAY_ONLY"
}

class Connector(val id: String, val evseId: String, var status: String, val type: String)

class Card(
    val id: String, val tagId: String, val label: String?, val number: String, val expiryDate: String?,
    val type: String, val status: String, val rateId: String
)

class ChargeLog(
    val id: String, val sessionId: String, val type: String, val dateStart: String, val stationId: String,
    val stationLabel: String?, val stationAddress: String?, val connectorId: String?
)

/** A user; anonymous ones have no email and no contact. */
class User(
    var email: String?, val password: String?, val sessionToken: String, val refreshToken: String,
    val contact: MutableMap<String, Any?>?,
    val cards: MutableList<Card>, val favourites: MutableSet<String>, val watched: MutableSet<String>,
    val chargings: MutableList<ChargeLog>, var hasPaymentMedium: Boolean, var bankAccount: Map<String, Any?>?
)

/** A direct payment: the first status poll answers pending, later ones start the charge. */
class DirectPayment(val id: String, val connector: Connector, val user: User, var polls: Int = 0, var chargeLogId: String? = null)

/**
 * The platform's state and operations. [anonymousTokens] outlives a reset, so an app keeps its
 * anonymous session; [linkBase] is where the payment links point (the sandbox on this server).
 */
class Platform(private val seed: Seed, private val anonymousTokens: MutableSet<String>, private val linkBase: String) {

    private var next = 1000
    private val anonymous = HashMap<String, User>()
    private val payments = HashMap<String, DirectPayment>()

    private fun nextId() = next++

    // --- users and sessions ---

    /** The user a bearer token names, or null. */
    fun userFor(token: String?): User? = when (token) {
        null -> null
        in anonymousTokens -> anonymous.getOrPut(token) { newUser(null, null, token, "refresh-$token", null) }
        else -> seed.users.firstOrNull { it.sessionToken == token }
    }

    private fun newUser(email: String?, password: String?, token: String, refresh: String, contact: MutableMap<String, Any?>?) =
        User(email, password, token, refresh, contact, mutableListOf(), mutableSetOf(), mutableSetOf(), mutableListOf(), false, null)

    fun login(username: String, password: String): Map<String, Any?> =
        seed.users.firstOrNull { it.email.equals(username, ignoreCase = true) && it.password == password }
            ?.let { session(it) } ?: throw PlatformException("Wrong user name or password")

    fun anonymousLogin(): Map<String, Any?> {
        val token = "anon-${anonymousTokens.size + 1}"
        anonymousTokens += token
        return session(userFor(token)!!)
    }

    private fun session(user: User) = mapOf("sessionToken" to user.sessionToken, "refreshToken" to user.refreshToken)

    /** Adds a user who can then log in; the extra fields must answer what additionalFields asks. */
    fun register(input: Map<String, Any?>, fields: List<Map<String, Any?>>?): Boolean {
        val email = input["email"] as String
        if (email.isBlank() || seed.users.any { it.email.equals(email, ignoreCase = true) }) {
            throw PlatformException("A user with the email $email is already registered")
        }
        if ((input["password"] as String).isBlank()) throw PlatformException("The password must not be empty")
        val given = fields.orEmpty().associate { it["key"] as String to it["value"] as String }
        given.keys.firstOrNull { key -> seed.additionalFields.none { it["key"] == key } }
            ?.let { throw PlatformException("Unknown registration field: $it") }
        seed.additionalFields.forEach { field ->
            val value = given[field["key"]]
            if (field["required"] == true && value.isNullOrBlank()) throw PlatformException("Please fill in: ${field["label"]}")
            if (value != null && field["type"] == "ENTITY_SELECTION") {
                val ids = Gson().fromJson(field["options"] as String, List::class.java).map { (it as Map<*, *>)["id"] }
                if (value !in ids) throw PlatformException("Unknown choice for ${field["label"]}: $value")
            }
        }
        val contact = (input - "password").toMutableMap()
        val token = UUID.randomUUID().toString()
        seed.users += newUser(email, input["password"] as String, "session-$token", "refresh-$token", contact)
        return true
    }

    fun me(user: User): Map<String, Any?>? = user.contact

    /** Sets the fields the input holds (a null clears one); the address is merged field by field. */
    fun updateContact(user: User, input: Map<String, Any?>): Map<String, Any?> {
        val contact = realUser(user).contact!!
        input.forEach { (key, value) ->
            if (key == "address" && value is Map<*, *>) {
                val address = (contact["address"] as? Map<*, *>).orEmpty().toMutableMap()
                address.putAll(value)
                contact["address"] = address
            } else {
                contact[key] = value
            }
        }
        if (input.containsKey("email")) user.email = input["email"] as String?
        return contact
    }

    private fun realUser(user: User): User =
        if (user.contact == null) throw PlatformException("This needs a signed-in user") else user

    // --- charge points and sites ---

    private fun station(id: String) = seed.stations.firstOrNull { it.id == id }
        ?: throw PlatformException("No charge point with the id $id")

    private fun connector(id: String): Pair<Station, Connector> = seed.stations.firstNotNullOfOrNull { st ->
        st.connectors.firstOrNull { it.id == id }?.let { st to it }
    } ?: throw PlatformException("No connector with the id $id")

    fun cp(id: String, user: User?) = station(id).toMap(user)

    fun cpByEvseId(evseId: String, user: User?) =
        seed.stations.firstOrNull { st -> st.connectors.any { it.evseId == evseId } }?.toMap(user)
            ?: throw PlatformException("No charge point has the EVSE id $evseId")

    /** Charge points within [radius] km, nearest first, a page of them and their total count. */
    fun cpsAround(lat: Double, lng: Double, radius: Double, offset: Int?, limit: Int?, filters: List<ConnectorFilter>, user: User?) =
        seed.stations.filter { distance(lat, lng, it.latitude, it.longitude) <= radius && matches(it, filters) }
            .sortedBy { distance(lat, lng, it.latitude, it.longitude) }
            .let { found -> paged(found, offset, limit) { it.toMap(user) } }

    /** Sites within [radius] km that hold a charge point passing the filters. */
    fun sitesAround(lat: Double, lng: Double, radius: Double, offset: Int?, limit: Int?, filters: List<ConnectorFilter>) =
        seed.sites.filter { site ->
            distance(lat, lng, site["latitude"] as Double, site["longitude"] as Double) <= radius &&
                seed.stations.any { it.siteId == site["id"] && matches(it, filters) }
        }.sortedBy { distance(lat, lng, it["latitude"] as Double, it["longitude"] as Double) }
            .let { found -> paged(found, offset, limit) { it } }

    private fun <T> paged(found: List<T>, offset: Int?, limit: Int?, map: (T) -> Any?) = mapOf(
        "pagination" to mapOf("totalCount" to found.size),
        "data" to found.drop(offset ?: 0).take(limit ?: found.size).map(map)
    )

    /** One connector filter: its slug and the connector type ids or statuses it selects. */
    class ConnectorFilter(val slug: String, val options: List<String>)

    /** Each filter needs a connector whose type id or status is one of its options (case ignored). */
    private fun matches(station: Station, filters: List<ConnectorFilter>) = filters.all { filter ->
        station.connectors.any { c -> filter.options.any { it.equals(c.type, true) || it.equals(c.status, true) } }
    }

    /** Great-circle distance in km. */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    fun occupancy(cpId: String, day: String): List<Map<String, Any>> =
        seed.occupancy[station(cpId).id]?.get(day).orEmpty().mapIndexed { hour, pct -> mapOf("hour" to hour, "rate" to pct / 100.0) }

    fun favourites(user: User) = seed.stations.filter { it.id in user.favourites }.map { it.toMap(user) }

    fun setFavourite(user: User, cpId: String, on: Boolean) = station(cpId).let {
        if (on) user.favourites += it.id else user.favourites -= it.id
        it.toMap(user)
    }

    fun setWatched(user: User, cpId: String, on: Boolean) = station(cpId).let {
        if (on) user.watched += it.id else user.watched -= it.id
        it.toMap(user)
    }

    private fun Station.toMap(user: User?): Map<String, Any?> {
        val openingTimes = if (hours == null && description == null) null else mapOf(
            "regularHours" to hours.orEmpty().map { line ->
                val (day, begin, end) = line.split(" ")
                mapOf("weekday" to day, "operatingHours" to mapOf("begin" to begin, "end" to end))
            },
            "description" to description,
            "exceptionalOpenings" to openings.orEmpty().map { mapOf("begin" to it[0], "end" to it[1]) },
            "exceptionalClosings" to closings.orEmpty().map { mapOf("begin" to it[0], "end" to it[1]) }
        )
        return mapOf(
            "id" to id, "label" to label, "latitude" to latitude, "longitude" to longitude, "status" to status,
            "isFavourite" to (user?.favourites?.contains(id) == true),
            "isBeingWatched" to (user?.watched?.contains(id) == true),
            "address" to address, "siteId" to siteId, "displayHint" to (displayHint ?: "DEFAULT"),
            "connectors" to connectors.map { it.toMap() },
            "information" to if (openingTimes == null && additional == null && payment == null) null
            else mapOf("openingTimes" to openingTimes, "additional" to additional, "payment" to payment),
            "contact" to if (phone == null && email == null) null else mapOf("phone" to phone, "email" to email),
            "images" to images
        )
    }

    private fun Connector.toMap() = mapOf("id" to id, "evseId" to evseId, "status" to status, "connectorType" to mapOf("id" to type))

    // --- cards, rates, charging ---

    fun cards(user: User) = mapOf("all" to user.cards.map { it.toMap() })

    /** The user's cards not switched off, each with its rate; expiry is the app's to judge. */
    fun cardsForCharging(user: User, connectorId: String): List<Map<String, Any?>> {
        val (station, _) = connector(connectorId)
        if (station.isDisplayOnly) return emptyList()
        return user.cards.filter { it.status != "INACTIVE" && it.status != "BLOCKED" }.map {
            mapOf("tagId" to it.tagId, "label" to it.label, "number" to it.number, "expiryDate" to it.expiryDate, "rate" to rate(it.rateId))
        }
    }

    private fun Card.toMap() = mapOf(
        "id" to id, "tagId" to tagId, "label" to label, "number" to number, "expiryDate" to expiryDate,
        "type" to type, "status" to status
    )

    private fun rate(id: String) = seed.rates.firstOrNull { it["id"] == id } ?: throw PlatformException("No rate with the id $id")

    fun ratePackages(connectorId: String): List<Map<String, Any?>> =
        if (connector(connectorId).first.isDisplayOnly) emptyList()
        else seed.ratePackages.map { mapOf("id" to it["id"], "label" to it["label"], "rate" to rate(it["rateId"] as String)) }

    /** Starts a charge on the connector with one of the user's cards. */
    fun startCharging(user: User, connectorId: String, tagId: String): Boolean {
        val (station, connector) = chargeable(connectorId)
        val card = user.cards.firstOrNull { it.tagId == tagId } ?: throw PlatformException("Unknown card $tagId")
        if (card.status != "ACTIVE") throw PlatformException("The card ${card.number} is not active")
        if (card.expiryDate != null && ZonedDateTime.parse(card.expiryDate).isBefore(ZonedDateTime.now())) {
            throw PlatformException("The card ${card.number} has expired")
        }
        startOn(user, station, connector)
        return true
    }

    private fun chargeable(connectorId: String): Pair<Station, Connector> {
        val (station, connector) = connector(connectorId)
        if (station.isDisplayOnly) throw PlatformException("${station.label} can't be started from the app")
        if (connector.status != "AVAILABLE") throw PlatformException("The connector ${connector.evseId} is not available")
        return station to connector
    }

    private fun startOn(user: User, station: Station, connector: Connector): ChargeLog {
        val n = nextId()
        val address = station.address?.let { "${it["street"]}, ${it["zip"]} ${it["city"]}" }
        val log = ChargeLog(
            "log-$n", "SESSION-$n", "INTERNAL", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString(),
            station.id, station.label, address, connector.id
        )
        connector.status = "OCCUPIED"
        user.chargings += log
        return log
    }

    fun activeChargings(user: User) = user.chargings.map { log ->
        mapOf(
            "id" to log.id, "sessionId" to log.sessionId, "type" to log.type, "dateStart" to log.dateStart,
            "stationId" to log.stationId, "stationLabel" to log.stationLabel, "stationAddress" to log.stationAddress,
            "connector" to log.connectorId?.let { connector(it).second.toMap() }
        )
    }

    /** Ends the user's charge: it leaves the active list and its connector is free again. */
    fun stopCharging(user: User, uid: String): Boolean {
        val log = user.chargings.firstOrNull { it.id == uid } ?: throw PlatformException("No active charging with the id $uid")
        user.chargings -= log
        log.connectorId?.let { connector(it).second.status = "AVAILABLE" }
        return true
    }

    fun initDirectPayment(user: User, connectorId: String, rateId: String, packageId: String): Map<String, Any?> {
        val (_, connector) = chargeable(connectorId)
        val pkg = seed.ratePackages.firstOrNull { it["id"] == packageId } ?: throw PlatformException("No rate package $packageId")
        if (pkg["rateId"] != rateId) throw PlatformException("The rate package $packageId is not of the rate $rateId")
        val payment = DirectPayment("pay-${nextId()}", connector, user)
        payments[payment.id] = payment
        return mapOf("id" to payment.id, "link" to "$linkBase/sandbox/pay?transaction=${payment.id}")
    }

    fun directPaymentStatus(evseId: String, transactionId: String): Map<String, Any?> {
        val payment = payments[transactionId]?.takeIf { it.connector.evseId == evseId }
            ?: throw PlatformException("No payment $transactionId for $evseId")
        payment.polls++
        if (payment.polls == 1) return mapOf("status" to "pending", "message" to "Waiting for the payment", "chargeLogId" to null)
        if (payment.chargeLogId == null) {
            val station = seed.stations.first { payment.connector in it.connectors }
            payment.chargeLogId = startOn(payment.user, station, payment.connector).id
        }
        return mapOf("status" to "started", "message" to "Charging started", "chargeLogId" to payment.chargeLogId)
    }

    // --- contracts ---

    fun contractRates() = seed.rates.filter { it["contract"] == true }

    fun hasPaymentMedium(user: User) = realUser(user).hasPaymentMedium

    fun bankAccount(user: User) = realUser(user).bankAccount

    private fun contractRate(id: String) = contractRates().firstOrNull { it["id"] == id }
        ?: throw PlatformException("No contract rate with the id $id")

    private fun checkMethod(id: String, type: String) {
        seed.paymentMethods.firstOrNull { it["id"] == id && it["type"] == type }
            ?: throw PlatformException("No $type payment method with the id $id")
    }

    /** A contract gives the user a new app card with its rate. */
    private fun newContract(user: User, rateId: String): Card {
        val rate = contractRate(rateId)
        val n = nextId()
        val expiry = OffsetDateTime.now().plusYears(3).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        return Card("card-$n", "TAG-$n", rate["label"] as String, "AT-REN-C$n", expiry, "APP", "ACTIVE", rateId)
            .also { realUser(user).cards += it }
    }

    fun createSepaContract(user: User, rateId: String, methodId: String, account: Map<String, Any?>): Boolean {
        checkMethod(methodId, "SEPA")
        newContract(user, rateId)
        user.bankAccount = account
        user.hasPaymentMedium = true
        return true
    }

    fun createPostpaidContract(user: User, rateId: String, methodId: String): Boolean {
        checkMethod(methodId, "POSTPAID")
        newContract(user, rateId)
        return true
    }

    fun createAuthenticationMedia(user: User, rateId: String): Map<String, Any?> {
        if (!hasPaymentMedium(user)) throw PlatformException("There is no payment medium on file")
        return newContract(user, rateId).toMap()
    }

    /** The gateway's sandbox approves at once: the user has a payment medium and a contract. */
    fun registerPaymentMethod(user: User, rateId: String): Map<String, Any?> {
        newContract(user, rateId)
        user.hasPaymentMedium = true
        val id = "reg-${nextId()}"
        return mapOf("id" to id, "link" to "$linkBase/sandbox/register?transaction=$id")
    }

    // --- plain lists ---

    fun settings() = seed.settings
    fun filterOptions() = seed.filterOptions
    fun additionalFields() = seed.additionalFields
    fun paymentMethods() = seed.paymentMethods
}
