/*
 * Stand-in for the payment provider's 3DS server (the authorize endpoint an app is given) and for the
 * card issuer's ACS (the challenge URL named in the signed ACS content). It listens on 127.0.0.1 at a
 * free port over TLS 1.2 with a certificate made at run time (see StubTls for trusting it).
 *
 * Authorize URLs (POST the SDK's AReq JSON; the path chooses the outcome, as a merchant back end would):
 *   /authorize/success        ARes with the AReq's sdkTransID        -> status "success"
 *   /authorize/failed                                                -> status "failed"
 *   /authorize/challenge_v1                                          -> status "challenge_v1"
 *   /authorize/challenge[?ui=01..05][&fault=F]                       -> status "challenge", ACS at /acs/<acsTransID>
 *     ui: 01 text (default), 02 single select, 03 multi select, 04 out of band, 05 HTML
 *     fault, applied to the first CRes: erro (ACS Error message), counter (wrong acsCounterAtoS),
 *     missing:<field> (field left out), wrong:<field> (field set to a fresh UUID, e.g. wrong:acsTransID)
 */
package stubs.threeds

import com.fasterxml.jackson.databind.ObjectMapper
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsParameters
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPair
import java.security.cert.X509Certificate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** What one authorize POST carried: the outcome asked for, the raw JSON body and its two parts. */
data class AuthorizeRequest(
    val outcome: String,
    val json: String,
    val areq: Map<String, Any?>,
    val deviceInfo: Map<String, Any?>
)

internal class Reply(val code: Int, val contentType: String?, val body: String)

/** Starts serving when constructed; [close] stops it. */
class ThreeDSServerStub : AutoCloseable {
    internal val mapper = ObjectMapper()
    private val executor = Executors.newCachedThreadPool { Thread(it, "3ds-server-stub").apply { isDaemon = true } }
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val transactions = ConcurrentHashMap<String, AcsTransaction>()

    /** The issuer's static ES256 key; its self-signed certificate goes into the x5c header of the signed content. */
    internal val signingKey: KeyPair = StubTls.newEcKeyPair()
    /**
     * Self-signed, so the x5c holds one certificate. In EMV 3DS the ACS signing certificate chains
     * to the directory server's CA.
     */
    internal val signingCertificate: X509Certificate = StubTls.selfSigned(signingKey, "CN=ACS stand-in signing key")

    /** Sent back in the authorize answer's areq; the SDK uses it as PartyVInfo when it derives the session key. */
    val sdkReferenceNumber = "3DS_LOA_SDK_STUB_" + UUID.randomUUID().toString().take(8).uppercase()
    val messageVersion = "2.1.0"

    /** Every accepted authorize POST, in arrival order. */
    val authorizeRequests = CopyOnWriteArrayList<AuthorizeRequest>()
    /** Every CReq the ACS decrypted, as JSON maps. */
    val challengeRequests = CopyOnWriteArrayList<Map<String, Any?>>()
    /** Every Error message (messageType Erro) the SDK posted to the ACS, decrypted, e.g. errorCode "402" on timeout. */
    val errorMessages = CopyOnWriteArrayList<Map<String, Any?>>()

    val baseUrl: String get() = "https://127.0.0.1:${server.address.port}"

    init {
        server.httpsConfigurator = object : HttpsConfigurator(StubTls.serverContext) {
            override fun configure(params: HttpsParameters) {
                params.setSSLParameters(sslContext.defaultSSLParameters.apply { protocols = arrayOf("TLSv1.2") })
            }
        }
        server.createContext("/authorize/") { handle(it, ::authorize) }
        server.createContext("/acs/") { handle(it, ::challenge) }
        server.executor = executor
        server.start()
    }

    /** outcome: success, failed, challenge_v1 or challenge; query e.g. "ui=03" or "ui=01&fault=wrong:acsTransID". */
    fun authorizeUrl(outcome: String, query: String? = null): String =
        "$baseUrl/authorize/$outcome" + (query?.let { "?$it" } ?: "")

    /** The cardholder approved in the banking app: the next oobContinue CReq of these OOB transactions completes. */
    fun approveOutOfBand(acsTransID: String? = null) {
        transactions.values.filter { acsTransID == null || it.acsTransID == acsTransID }.forEach { it.oobApproved = true }
    }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange, route: (HttpExchange, String) -> Reply) {
        val reply = try {
            require(exchange.requestMethod == "POST") { "Only POST is served." }
            route(exchange, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        } catch (e: Exception) {
            Reply(400, "text/plain", "Malformed request: ${e.message}")
        }
        val bytes = reply.body.toByteArray()
        reply.contentType?.let { exchange.responseHeaders.add("Content-Type", it) }
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun authorize(exchange: HttpExchange, body: String): Reply {
        require(exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/json")) {
            "Content-Type must be application/json."
        }
        val json = mapper.readValue(body, Map::class.java) as Map<String, Any?>
        val areq = json["areq"] as? Map<String, Any?> ?: throw IllegalArgumentException("areq is missing.")
        val deviceInfo = json["device_info"] as? Map<String, Any?> ?: throw IllegalArgumentException("device_info is missing.")
        // Only these AReq fields are checked. An EMV 3DS server validates the whole AReq and
        // passes it on to a directory server.
        listOf("sdkAppID", "sdkTransID").forEach { requireUuid(areq[it], it) }
        require(areq["sdkMaxTimeout"] is Number) { "sdkMaxTimeout must be a number." }
        val sdkKeyJson = areq["sdkEphemPubKey"] as? Map<String, Any?> ?: throw IllegalArgumentException("sdkEphemPubKey is missing.")
        val sdkKey = ECKey.parse(sdkKeyJson)
        require(sdkKey.curve == Curve.P_256 && !sdkKey.isPrivate) { "sdkEphemPubKey must be a public EC P-256 JWK." }
        require(deviceInfo["DV"] is String) { "device_info must carry DV." }

        // The outcome comes from the path. In an EMV 3DS flow it follows from the ACS's risk
        // decision.
        val outcome = exchange.requestURI.path.removePrefix("/authorize/")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // An EMV 3DS ARes also carries dsTransID and the ACS and DS reference numbers.
        val ares = mapOf(
            "messageVersion" to messageVersion,
            "threeDSServerTransID" to UUID.randomUUID().toString(),
            "acsTransID" to UUID.randomUUID().toString(),
            "sdkTransID" to areq["sdkTransID"] as String
        )
        val reference = mapOf("sdkReferenceNumber" to sdkReferenceNumber)
        val answer = when (outcome) {
            "success" -> mapOf("status" to "success", "ares" to ares + ("transStatus" to "Y"))
            "failed" -> mapOf("status" to "failed", "ares" to ares + ("transStatus" to "N"))
            "challenge_v1" -> mapOf("status" to "challenge_v1", "areq" to reference)
            "challenge" -> {
                val ui = query["ui"] ?: "01"
                require(ui in listOf("01", "02", "03", "04", "05")) { "ui must be 01..05." }
                val transaction = AcsTransaction(this, ares, sdkKeyJson, ui, query["fault"])
                transactions[transaction.acsTransID] = transaction
                mapOf("status" to "challenge", "areq" to reference,
                    "ares" to ares + ("transStatus" to "C") + ("acsSignedContent" to transaction.signedContent))
            }
            else -> return Reply(404, "text/plain", "Unknown outcome $outcome.")
        }
        authorizeRequests += AuthorizeRequest(outcome, body, areq, deviceInfo)
        return Reply(200, "application/json;charset=UTF-8", mapper.writeValueAsString(answer))
    }

    private fun challenge(exchange: HttpExchange, body: String): Reply {
        val transaction = transactions[exchange.requestURI.path.removePrefix("/acs/")]
            ?: return Reply(404, "text/plain", "Unknown ACS transaction.")
        require(exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/jose")) {
            "Content-Type must be application/jose."
        }
        return synchronized(transaction) { transaction.receive(body) }
    }

    private fun requireUuid(value: Any?, name: String) {
        require(value is String && value.length == 36 && runCatching { UUID.fromString(value) }.isSuccess) {
            "$name must be a UUID."
        }
    }
}
