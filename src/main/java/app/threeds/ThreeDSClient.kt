/*
 * Sends 3DS requests over an OkHttpClient and decodes replies with a JsonSerializer. send suspends
 * and hands each request to a new ApiRequestExecutor, so the client and serializer are the only
 * state shared between calls. Factory.create supplies a client with fixed timeouts, a User-Agent
 * header and restricted TLS.
 */
package app.threeds

import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.ThreeDSObject
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import java.util.Collections
import java.util.concurrent.TimeUnit

class ThreeDSClient(private val httpClient: OkHttpClient,
                    private val serializer: JsonSerializer) {
    constructor(httpClient: OkHttpClient):
            this(httpClient, JsonSerializer.Factory.create())

    suspend fun <T: ThreeDSObject> send(request: SdkRequest<T>): T =
        ApiRequestExecutor(httpClient, serializer).execute(request)

    class Factory {
        companion object {
            fun create(): ThreeDSClient {
                // One value from the default ThreeDSConfig is applied separately to connect, write
                // and read, each limiting only its own phase, so a whole exchange can take longer
                // than this.
                val clientBuilderTimeout = ThreeDSConfig.default.requestMaximumTimeoutMillis
                val clientBuilder = OkHttpClient.Builder()
                    .connectTimeout(clientBuilderTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(clientBuilderTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(clientBuilderTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(UserAgentInterceptor())
                    .connectionSpecs(Collections.singletonList(
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                            .build()))
                return ThreeDSClient(clientBuilder.build())
            }
        }
    }
}
