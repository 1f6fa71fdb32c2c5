// Stand-in for the charging platform's GraphQL server, which can't be had here: a small GraphQL
// server on this machine (graphql-java over the JDK's HttpServer) that answers the app's schema
// from in-memory data seeded from seed.json. Start it on its own with PlatformServerKt's main.
package com.renmedex.stubs.platform

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.GraphqlErrorBuilder
import graphql.execution.CoercedVariables
import graphql.execution.DataFetcherExceptionHandler
import graphql.execution.DataFetcherExceptionHandlerResult
import graphql.language.StringValue
import graphql.language.Value
import graphql.schema.Coercing
import graphql.schema.CoercingParseLiteralException
import graphql.schema.CoercingParseValueException
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeRuntimeWiring
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.util.Locale
import java.util.concurrent.CompletableFuture

/**
 * The platform's stand-in: POST /graphql with {query, variables, operationName} answers {data, errors};
 * "Authorization: Bearer <token>" names the user. Listens on localhost only.
 */
object PlatformServer {

    /** The schema the app is generated from, read from the project (tests and main run from its root). */
    private const val SCHEMA = "src/main/graphql/com/renmedex/networking/queries/graphql/schema.graphqls"

    /**
     * Where a running stand-in keeps its reset in this JVM. Robolectric loads this object again in
     * its own class loader; through this key every copy finds the one server and resets it.
     */
    private const val RUNNING = "com.renmedex.stubs.platform.PlatformServer.reset"
    private const val STOP = "com.renmedex.stubs.platform.PlatformServer.stop"

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val anonymousTokens = mutableSetOf<String>()
    private var server: HttpServer? = null
    private var port = 18080
    private lateinit var platform: Platform
    private val graphQL: GraphQL by lazy { buildGraphQL() }

    /** Starts the server on localhost:[port]; does nothing when one is running in this JVM already. */
    @Synchronized
    fun start(port: Int = 18080) {
        if (System.getProperties()[RUNNING] != null) return
        this.port = port
        reload()
        graphQL
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/graphql") { ex -> answer(ex) { handle(ex) } }
            // The payment gateway's sandbox page that the payment links open.
            createContext("/sandbox/") { ex ->
                answer(ex) { Triple(200, "text/html", "<html><body><h1>Payment sandbox</h1><p>${ex.requestURI.query} approved.</p></body></html>") }
            }
            start()
        }
        System.getProperties()[RUNNING] = Runnable { reload() }
        System.getProperties()[STOP] = Runnable { server?.stop(0); System.getProperties().keys.removeAll(listOf(RUNNING, STOP)) }
    }

    /** Stops the server running in this JVM, whichever copy started it: it answers nothing until [start]. */
    fun stop() {
        (System.getProperties()[STOP] as? Runnable)?.run()
    }

    /** Reloads the seed data: stations, users, cards and chargings are as in seed.json again. */
    fun reset() {
        (System.getProperties()[RUNNING] as? Runnable)?.run() ?: reload()
    }

    /** seed.json, read afresh (the sign-in stand-in checks its users too). */
    fun seed(): Seed = PlatformServer::class.java.getResourceAsStream("/com/renmedex/stubs/platform/seed.json")!!
        .reader(Charsets.UTF_8).use { gson.fromJson(it, Seed::class.java) }

    @Synchronized
    private fun reload() {
        platform = Platform(seed(), anonymousTokens, "http://localhost:$port")
    }

    private fun answer(ex: HttpExchange, block: () -> Triple<Int, String, String>) {
        try {
            val (status, type, body) = try { block() } catch (e: Exception) { e.printStackTrace(); error(500, e.toString()) }
            val bytes = body.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } finally {
            ex.close()
        }
    }

    private fun handle(ex: HttpExchange): Triple<Int, String, String> {
        if (ex.requestMethod != "POST") return error(405, "Send the GraphQL request by POST")
        val request = gson.fromJson(ex.requestBody.reader(Charsets.UTF_8).readText(), Map::class.java)
        val query = request?.get("query") as? String ?: return error(400, "The request has no query")
        val token = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()
        @Suppress("UNCHECKED_CAST")
        val input = ExecutionInput.newExecutionInput()
            .query(query)
            .operationName(request["operationName"] as? String)
            .variables(wholeNumbers(request["variables"] as? Map<String, Any?> ?: emptyMap<String, Any?>()) as Map<String, Any?>)
            .graphQLContext(if (token == null) emptyMap<String, Any>() else mapOf("token" to token))
            .build()
        val result = synchronized(this) { graphQL.execute(input) }
        return Triple(200, "application/json", gson.toJson(result.toSpecification()))
    }

    private fun error(status: Int, message: String) =
        Triple(status, "application/json", gson.toJson(mapOf("errors" to listOf(mapOf("message" to message)))))

    /** Gson reads every JSON number as a Double; GraphQL's Int wants whole numbers as such. */
    private fun wholeNumbers(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < Int.MAX_VALUE) value.toInt() else value
        is Map<*, *> -> value.mapValues { wholeNumbers(it.value) }
        is List<*> -> value.map { wholeNumbers(it) }
        else -> value
    }

    // --- GraphQL ---

    private fun buildGraphQL(): GraphQL {
        val types = SchemaParser().parse(File(System.getProperty("user.dir"), SCHEMA))
        val wiring = RuntimeWiring.newRuntimeWiring()
            .scalar(stringScalar("DateTime") { ZonedDateTime.parse(it) })
            .scalar(stringScalar("LocalDateTime") { LocalDateTime.parse(it) })
            .type(queries())
            .type(mutations())
            .type(TypeRuntimeWiring.newTypeWiring("CardInterface").typeResolver { env ->
                env.schema.getObjectType(if (env.getObject<Map<String, Any?>>().containsKey("rate")) "ChargingCard" else "Card")
            })
            .build()
        // Errors carry just the refusal's message, as the platform words it.
        val errors = DataFetcherExceptionHandler { params ->
            val e = params.exception
            if (e !is PlatformException) e.printStackTrace()
            val error = GraphqlErrorBuilder.newError().message("%s", e.message ?: e.toString())
                .path(params.path).location(params.sourceLocation).build()
            CompletableFuture.completedFuture(DataFetcherExceptionHandlerResult.newResult().error(error).build())
        }
        return GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(types, wiring))
            .defaultDataFetcherExceptionHandler(errors).build()
    }

    private fun queries() = TypeRuntimeWiring.newTypeWiring("Query")
        .dataFetcher("cp") { platform.cp(it.arg("id"), it.userOrNull()) }
        .dataFetcher("cpByEvseId") { platform.cpByEvseId(it.arg("evseId"), it.userOrNull()) }
        .dataFetcher("cpOccupancyRate") { platform.occupancy(it.arg("cpId"), it.arg("day")) }
        .dataFetcher("cpsPagedLocationBased") { env ->
            env.around { lat, lng, r, offset, limit, filters -> platform.cpsAround(lat, lng, r, offset, limit, filters, env.userOrNull()) }
        }
        .dataFetcher("sitesPagedLocationBased") { env -> env.around(platform::sitesAround) }
        .dataFetcher("getFavouriteCps") { platform.favourites(it.user()) }
        .dataFetcher("filterOptions") { platform.filterOptions() }
        .dataFetcher("cards") { platform.cards(it.user()) }
        .dataFetcher("cardsForCharging") { platform.cardsForCharging(it.user(), it.arg("connectorId")) }
        .dataFetcher("ratePackageByConnectorId") { platform.ratePackages(it.arg("connectorId")) }
        .dataFetcher("directPaymentChargingStatus") { platform.directPaymentStatus(it.arg("evseId"), it.arg("transactionId")) }
        .dataFetcher("activeChargings") { platform.activeChargings(it.user()) }
        .dataFetcher("settings") { platform.settings() }
        .dataFetcher("me") { platform.me(it.user()) }
        .dataFetcher("additionalRegistrationFields") { platform.additionalFields() }
        .dataFetcher("contractRates") { platform.contractRates() }
        .dataFetcher("paymentMethods") { platform.paymentMethods() }
        .dataFetcher("hasPaymentMedium") { platform.hasPaymentMedium(it.user()) }
        .dataFetcher("bankAccount") { platform.bankAccount(it.user()) }

    private fun mutations() = TypeRuntimeWiring.newTypeWiring("Mutation")
        .dataFetcher("login") { platform.login(it.arg("username"), it.arg("password")) }
        .dataFetcher("anonymousLogin") { platform.anonymousLogin() }
        .dataFetcher("register") { platform.register(it.arg("input"), it.getArgument("additionalFields")) }
        .dataFetcher("updateContact") { platform.updateContact(it.user(), it.arg("input")) }
        .dataFetcher("setFavouriteCp") { platform.setFavourite(it.user(), it.arg("cpId"), true) }
        .dataFetcher("unsetFavouriteCp") { platform.setFavourite(it.user(), it.arg("cpId"), false) }
        // Not in the schema yet: answer once it has watchCp(cpId: ID!) / unwatchCp(cpId: ID!): ChargePoint!
        .dataFetcher("watchCp") { platform.setWatched(it.user(), it.arg("cpId"), true) }
        .dataFetcher("unwatchCp") { platform.setWatched(it.user(), it.arg("cpId"), false) }
        .dataFetcher("startCharging") { platform.startCharging(it.user(), it.arg("connectorId"), it.arg("tagId")) }
        .dataFetcher("stopCharging") { platform.stopCharging(it.user(), it.arg("uid")) }
        .dataFetcher("initDirectPaymentCharging") {
            platform.initDirectPayment(it.user(), it.arg("connectorId"), it.arg("rateId"), it.arg("ratePackageId"))
        }
        .dataFetcher("createSepaContract") {
            platform.createSepaContract(it.user(), it.arg("rateId"), it.arg("paymentMethodId"), it.arg("bankAccount"))
        }
        .dataFetcher("createPostpaidContract") {
            platform.createPostpaidContract(it.user(), it.arg("rateId"), it.arg("paymentMethodId"))
        }
        .dataFetcher("createAuthenticationMedia") { platform.createAuthenticationMedia(it.user(), it.arg("rateId")) }
        .dataFetcher("registerPaymentMethod") { platform.registerPaymentMethod(it.user(), it.arg("rateId")) }

    private fun <T> DataFetchingEnvironment.arg(name: String): T = getArgument<T>(name)!!

    private fun DataFetchingEnvironment.userOrNull(): User? = platform.userFor(graphQlContext.get<Any?>("token") as String?)

    private fun DataFetchingEnvironment.user(): User =
        userOrNull() ?: throw PlatformException("Not signed in: send a valid session token (Authorization: Bearer <token>)")

    /** Reads the location, pagination and connector filters of a location-based search. */
    @Suppress("UNCHECKED_CAST")
    private fun <R> DataFetchingEnvironment.around(
        search: (Double, Double, Double, Int?, Int?, List<Platform.ConnectorFilter>) -> R
    ): R {
        val location = arg<Map<String, Any?>>("location")
        val page = getArgument<Map<String, Any?>?>("pagination")
        val filters = getArgument<List<Map<String, Any?>>?>("connectors").orEmpty()
            .map { Platform.ConnectorFilter(it["slug"] as String, it["options"] as List<String>) }
        return search(
            location["latitude"] as Double, location["longitude"] as Double, location["radius"] as Double,
            page?.get("offset") as Int?, page?.get("limit") as Int?, filters
        )
    }

    /** A scalar passed on as its ISO-8601 string, checked by [check] on the way in. */
    private fun stringScalar(name: String, check: (String) -> Any): GraphQLScalarType = GraphQLScalarType.newScalar()
        .name(name)
        .coercing(object : Coercing<String, String> {
            override fun serialize(result: Any, context: GraphQLContext, locale: Locale): String = result.toString()

            override fun parseValue(input: Any, context: GraphQLContext, locale: Locale): String =
                valid(input) ?: throw CoercingParseValueException("Not a $name: $input")

            override fun parseLiteral(input: Value<*>, variables: CoercedVariables, context: GraphQLContext, locale: Locale): String =
                valid((input as? StringValue)?.value) ?: throw CoercingParseLiteralException("Not a $name: $input")

            private fun valid(value: Any?) = (value as? String)?.takeIf { runCatching { check(it) }.isSuccess }
        })
        .build()
}

/** Starts the stand-in on its own: the port is the first argument, 18080 without one. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 18080
    PlatformServer.start(port)
    println("Platform stand-in listening on http://localhost:$port/graphql")
}
