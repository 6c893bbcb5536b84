/*
 * Describes the 3DS authentication call: a POST to the given server URL whose body is the
 * parameters serialized to JSON, with responseClass telling the executor to decode the reply as
 * AuthenticationResponse.
 */
package app.threeds

import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Represents the 3DS Authentication request.
 *
 * @param parameters [AuthenticationParameters] instance
 */
data class AuthenticationRequest internal constructor(private val threeDsServerUrl: String,
                                                 private val parameters: AuthenticationParameters): SdkRequest<AuthenticationResponse> {
    /**
     * Must stay declared above body, because Kotlin initializes properties in declaration order
     * and body reads contentType while it is being built.
     */
    val contentType: MediaType = SdkRequest.jsonMediaType

    override val path: HttpUrl = threeDsServerUrl.toHttpUrl()

    override val method: HttpMethod = HttpMethod.POST

    override val requestBody: RequestBody
        get() = body

    /**
     * Serialized once at construction; requestBody returns this same instance on every access.
     */
    private val body: RequestBody = run {
        val serializer = JsonSerializer.Factory.create()
        val payload = serializer.serialize(parameters)
        RequestBody.create(contentType, payload)
    }

    private val responseType: Class<AuthenticationResponse> = AuthenticationResponse::class.java

    override val responseClass: Class<AuthenticationResponse>
        get() = responseType

    override fun buildRequest(): Request = super.buildRequest()
}
