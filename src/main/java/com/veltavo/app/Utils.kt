package com.veltavo.app

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import com.veltavo.dialog.DialogUtils
import com.google.gson.GsonBuilder

import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

/**
 * Library helpers: reachability checks before a key press, clients for TVs with self-signed
 * certificates, and the pairing codes kept in CustomApp.prefHelper.
 */
object Utils {

    private const val VIBRATION_MS = 40L

    /**
     * Only @Expose fields are written and read, so a saved command keeps its pairing data and
     * nothing else (no context, no connection).
     */
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    /**
     * With no device selected, the no-device dialog is opened; its Search button broadcasts
     * REMOTE_SEARCH.
     */
    fun isReachable(context: Context?, mustVibe: Boolean): Boolean
    {
        if (mustVibe) vibrate(context)

        if (isConnected(context)) return true

        DialogUtils(context).openFailedConnexion()

        return false
    }

    @Suppress("UNUSED_PARAMETER")
    fun isConnected(context: Context?): Boolean = Device.device != null

    /**
     * Only the Wi-Fi network counts; mobile data alone opens the Wi-Fi dialog.
     */
    fun isWifiReachable(context: Context?): Boolean
    {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        @Suppress("DEPRECATION")
        val wifi = manager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true

        if (!wifi) DialogUtils(context).openFailedWifi()

        return wifi
    }

    fun sendNotConnectedEvent(device: kupnp.controlpoint.Device)
    {
        Log.w("Utils", "Device not supported : manufacturer=${device.manufacturer}, model=${device.modelName}, type=${device.deviceType}")
    }

    fun getUnsafeOkHttpClient(): OkHttpClient = unsafeBuilder().build()

    /**
     * The auth cache lets later requests reuse the digest challenge instead of being refused once
     * each.
     */
    fun getUnsafeOkHttpClient(user: String, password: String): OkHttpClient
    {
        val authCache: MutableMap<String, CachingAuthenticator> = ConcurrentHashMap()

        return unsafeBuilder()
            .authenticator(CachingAuthenticatorDecorator(DigestAuthenticator(Credentials(user, password)), authCache))
            .addInterceptor(AuthenticationCacheInterceptor(authCache))
            .build()
    }

    /**
     * Saves Device's current command under name; nothing is saved while there is none.
     */
    fun saveCode(name: String)
    {
        val command = Device.command ?: return

        CustomApp.prefHelper.edit().putString(name, gson.toJson(command)).apply()
    }

    /**
     * Fields without @Expose are left unset on the returned instance.
     */
    fun <T> readCode(name: String, clazz: Class<T>): T?
    {
        val json = CustomApp.prefHelper.getString(name, null) ?: return null

        return gson.fromJson(json, clazz)
    }

    private fun vibrate(context: Context?)
    {
        @Suppress("DEPRECATION")
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        else
            @Suppress("DEPRECATION") vibrator.vibrate(VIBRATION_MS)
    }

    /**
     * Trusts any certificate and any host name: the TVs serve self-signed certificates for their
     * own address.
     */
    private fun unsafeBuilder(): OkHttpClient.Builder
    {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }

        val sslContext = SSLContext.getInstance("TLS")

        sslContext.init(null, arrayOf<TrustManager>(trustAll), SecureRandom())

        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustAll)
            .hostnameVerifier { _, _ -> true }
    }
}
