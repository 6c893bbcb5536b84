/*
 * TLS material of the stand-in for the payment provider's 3DS server and the issuer's ACS
 * (ThreeDSServerStub): one self-signed EC certificate for 127.0.0.1, made once per run, and the ways
 * a caller trusts it.
 */
package stubs.threeds

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.File
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Provider
import java.security.Security
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Date
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object StubTls {
    private val password = UUID.randomUUID().toString().toCharArray()
    private val keyPair = newEcKeyPair()

    /** The server certificate (EC P-256, SAN IP 127.0.0.1 and DNS localhost). */
    val certificate: X509Certificate = selfSigned(keyPair, "CN=127.0.0.1")

    /** A key store holding only [certificate] as a trusted entry. */
    val trustStore: KeyStore = KeyStore.getInstance("PKCS12").apply {
        load(null, null)
        setCertificateEntry("3ds-server-stub", certificate)
    }

    /**
     * Conscrypt where the run has it: Robolectric puts Conscrypt first among the JVM's providers, and
     * SunJSSE then fails to start a handshake. SunJSSE in a plain JVM.
     */
    private val provider: Provider = runCatching {
        Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null) as Provider
    }.getOrElse { Security.getProvider("SunJSSE") }

    /** For an OkHttpClient: `.sslSocketFactory(StubTls.sslSocketFactory, StubTls.trustManager)`. */
    val trustManager: X509TrustManager = TrustManagerFactory.getInstance("PKIX", provider)
        .apply { init(trustStore) }.trustManagers.filterIsInstance<X509TrustManager>().first()

    val sslSocketFactory: SSLSocketFactory = SSLContext.getInstance("TLSv1.2", provider)
        .apply { init(null, arrayOf(trustManager), null) }.socketFactory

    internal val serverContext: SSLContext = SSLContext.getInstance("TLSv1.2", provider).apply {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("3ds-server-stub", keyPair.private, password, arrayOf(certificate))
        }
        init(KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, password) }.keyManagers, null, null)
    }

    /**
     * Makes the JVM's default trust (javax.net.ssl.trustStore, read whenever a client is built with the
     * platform trust manager, as the SDK's own ThreeDSClient is) trust [certificate], besides the ones
     * earlier calls trusted: each Robolectric sandbox loads its own StubTls, with its own certificate.
     */
    fun trustInJvm() {
        val earlier = System.getProperty("javax.net.ssl.trustStore")?.takeIf { "3ds-server-stub" in it }?.let { path ->
            KeyStore.getInstance("PKCS12").apply {
                File(path).inputStream().use { load(it, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()) }
            }
        }
        val store = earlier?.apply { setCertificateEntry("3ds-server-stub-" + UUID.randomUUID(), certificate) } ?: trustStore
        val file = File.createTempFile("3ds-server-stub", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, password) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", String(password))
    }

    internal fun newEcKeyPair(): KeyPair =
        KeyPairGenerator.getInstance("EC", BouncyCastleProvider()).apply { initialize(ECGenParameterSpec("P-256")) }.generateKeyPair()

    internal fun selfSigned(keys: KeyPair, subject: String): X509Certificate {
        val now = System.currentTimeMillis()
        val name = X500Name(subject)
        // Valid from one minute before creation for one day, and signed by its own key. A server's
        // certificate normally comes from a CA the platform already trusts, hence trustStore and
        // trustInJvm.
        val holder = JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), Date(now - 60_000), Date(now + 86_400_000), name, keys.public)
            .addExtension(Extension.subjectAlternativeName, false, GeneralNames(arrayOf(
                GeneralName(GeneralName.iPAddress, "127.0.0.1"), GeneralName(GeneralName.dNSName, "localhost"))))
            .build(JcaContentSignerBuilder("SHA256withECDSA").build(keys.private))
        return JcaX509CertificateConverter().getCertificate(holder)
    }
}
