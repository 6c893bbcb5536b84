// Stands in for the payment API (POST /tokens, POST /sources) that co.solvilix.android.api.Client
// calls: it makes tokens and PayNow sources from what it is sent, and error answers like the API's.
package stubs.paymentapi

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.Base64

/** Listens on 127.0.0.1 on a free port; accepts only the [publicKeys] it is given (basic auth user). */
class PaymentApiServer(private vararg val publicKeys: String) : AutoCloseable {
    /**
     * Plain HTTP on loopback, while the payment API itself is reached only over HTTPS.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val mapper = ObjectMapper()
    private val random = SecureRandom()

    /** What `solvilix.api.url` must be set to. */
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    override fun close() = server.stop(0)

    private class ApiException(val status: Int, val code: String, message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (status, answer) = try {
            val key = publicKey(exchange)
            if (key == null || key !in publicKeys) throw ApiException(401, "authentication_failure", "authentication failed")
            val body = runCatching { mapper.readTree(exchange.requestBody) }.getOrNull()
                ?: throw ApiException(400, "bad_request", "request body is not JSON")
            val livemode = !key.startsWith("pkey_test_")
            when ("${exchange.requestMethod} $path") {
                "POST /tokens" -> 200 to token(body.path("card"), livemode)
                "POST /sources" -> 200 to source(body, livemode)
                else -> throw ApiException(404, "not_found", "path not found")
            }
        } catch (e: ApiException) {
            e.status to mapOf("object" to "error", "location" to path, "code" to e.code, "message" to e.message)
        }
        val bytes = mapper.writeValueAsBytes(answer)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun publicKey(exchange: HttpExchange): String? {
        val auth = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Basic ") ?: return null
        return runCatching { String(Base64.getDecoder().decode(auth)).substringBefore(':') }.getOrNull()
    }

    private fun token(card: JsonNode, livemode: Boolean): Map<String, Any?> {
        val name = text(card, "name")
        val number = text(card, "number").filter { it != ' ' }
        val month = int(card, "expiration_month")
        val year = int(card, "expiration_year")
        val securityCode = text(card, "security_code")
        if (name.isBlank()) throw invalidCard("name can't be blank")
        if (number.length !in 12..19 || !number.all(Char::isDigit) || !luhn(number)) {
            throw invalidCard("number is invalid")
        }
        val brand = brand(number) ?: throw invalidCard("brand not supported")
        if (month !in 1..12 || YearMonth.of(year, month) < YearMonth.now()) {
            throw invalidCard("expiration date is invalid")
        }
        if (securityCode.length !in 3..4 || !securityCode.all(Char::isDigit)) {
            throw invalidCard("security code is invalid")
        }
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(number.toByteArray())
        val tokenId = id("tokn")
        // security_code_check is always true here and no issuer sees the code, whereas the API
        // reports the issuer's result.
        val cardObject = base("card", id("card"), livemode, null) + mapOf(
            "brand" to brand,
            "last_digits" to number.takeLast(4),
            "expiration_month" to month,
            "expiration_year" to year,
            "fingerprint" to Base64.getUrlEncoder().withoutPadding().encodeToString(fingerprint),
            "name" to name,
            "security_code_check" to true,
        )
        // Nothing is stored, so a request to this location gets an error answer here, while the
        // API serves the token it made.
        return base("token", tokenId, livemode, "/tokens/$tokenId") +
            mapOf("charge_status" to "unknown", "used" to false, "card" to cardObject)
    }

    private fun source(body: JsonNode, livemode: Boolean): Map<String, Any?> {
        val amount = body.path("amount")
        if (!amount.canConvertToLong() || !amount.isIntegralNumber || amount.longValue() <= 0) {
            throw ApiException(400, "bad_request", "amount must be greater than 0")
        }
        val currency = text(body, "currency").uppercase()
        if (text(body, "type") != "paynow") throw ApiException(400, "bad_request", "type is not supported")
        if (currency != "SGD") throw ApiException(400, "bad_request", "currency is not supported for paynow")
        val sourceId = id("src")
        val location = "/sources/$sourceId"
        val documentId = id("docu")
        // No QR image is served at download_uri here; a request there gets an error answer, where
        // the API returns the PNG.
        val image = base("document", documentId, livemode, "$location/documents/$documentId") + mapOf(
            "filename" to "qrcode.png",
            "download_uri" to "$url$location/documents/$documentId/downloads/qrcode.png",
            "deleted" to false,
        )
        val scannableCode = base("barcode", id("barc"), livemode, null) +
            mapOf("type" to "qr", "image" to image, "deleted" to false)
        val references = mapOf(
            "expires_at" to Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(),
            "reference_number1" to digits(12),
            "customer_amount" to amount.longValue(),
            "customer_currency" to currency,
        )
        return base("source", sourceId, livemode, location) + mapOf(
            "type" to "paynow", "flow" to "offline", "amount" to amount.longValue(), "currency" to currency,
            "charge_status" to "pending", "references" to references, "scannable_code" to scannableCode,
        )
    }

    private fun base(kind: String, id: String, livemode: Boolean, location: String?) = mapOf(
        "object" to kind, "id" to id, "livemode" to livemode, "location" to location,
        "created_at" to Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(),
    )

    private fun text(node: JsonNode, field: String): String =
        node.get(field)?.takeIf { it.isTextual }?.textValue() ?: throw badRequest(field)

    private fun int(node: JsonNode, field: String): Int =
        node.get(field)?.takeIf { it.isInt }?.intValue() ?: throw badRequest(field)

    private fun badRequest(field: String) = ApiException(400, "bad_request", "$field is missing or of the wrong type")

    private fun invalidCard(message: String) = ApiException(400, "invalid_card", message)

    private fun luhn(number: String) = number.reversed().mapIndexed { i, c ->
        val d = c.digitToInt() * (i % 2 + 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0

    private fun brand(number: String): String? {
        val two = number.take(2).toInt()
        val four = number.take(4).toInt()
        return when {
            number.startsWith("4") -> "Visa"
            two in 51..55 || four in 2221..2720 -> "MasterCard"
            two == 34 || two == 37 -> "American Express"
            four in 3528..3589 -> "JCB"
            else -> null
        }
    }

    private fun id(prefix: String) = "${prefix}_" + (1..19).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")

    private fun digits(count: Int) = (1..count).map { random.nextInt(10) }.joinToString("")

    private companion object {
        const val ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz"
    }
}
