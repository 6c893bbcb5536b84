/*
 * Application interceptor that copies each outgoing request and adds a User-Agent header carrying
 * the SDK name, Android API level and device model.
 */
package app.threeds

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds `User-Agent` HTTP header.
 *
 */
class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request()
        .newBuilder()
        .addHeader("User-Agent", "SolvilixThreeDSAndroid/1.0.0-alpha12 " +
                "Android/${Build.VERSION.SDK_INT} " +
                "Model/${Build.MODEL}")
        .build())
}
