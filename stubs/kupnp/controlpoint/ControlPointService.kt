// Stand-in for KUPnP's controlpoint.ControlPointService: a small working replacement. getDeviceDescription fetches a
// UPnP device description over HTTP (OkHttp, on Schedulers.io()) and parses its root device: friendlyName,
// manufacturer, modelName, modelDescription, deviceType and serviceList.
package kupnp.controlpoint

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.w3c.dom.Element
import rx.Observable
import rx.schedulers.Schedulers

/**
 * One OkHttp client with 2-second connect and read timeouts is shared by every DeviceService. A
 * bad URL or a non-2xx reply makes the Observable fail with an IOException. XML elements are
 * matched by local name, so namespace prefixes make no difference. An element missing from the
 * description leaves its field null.
 */
object ControlPointService {
    private val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS).readTimeout(2, TimeUnit.SECONDS).build()

    fun getDeviceService(baseUrl: HttpUrl) = DeviceService(baseUrl)

    class DeviceService(private val baseUrl: HttpUrl) {
        /** [url] may be absolute (an SSDP LOCATION) or relative to the base URL. */
        fun getDeviceDescription(url: String): Observable<DeviceDescription> = Observable.fromCallable {
            val target = baseUrl.resolve(url) ?: throw IOException("Bad description URL: $url")
            client.newCall(Request.Builder().url(target).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $target")
                parse(response.body()!!.byteStream())
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun parse(xml: InputStream): DeviceDescription {
        val root = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(xml).documentElement
        val spec = root.child("specVersion")?.let { "${it.text("major")}.${it.text("minor")}" }
        val device = root.child("device")?.let { e ->
            Device(e.text("friendlyName"), e.text("manufacturer")).apply {
                modelName = e.text("modelName")
                modelDescription = e.text("modelDescription")
                deviceType = e.text("deviceType")
                serviceList = e.child("serviceList")?.children("service")
                    ?.map { Service(it.text("serviceType"), it.text("serviceId")) }
            }
        }
        return DeviceDescription(spec, device)
    }

    private fun Element.children(name: String): List<Element> = (0 until childNodes.length)
        .map { childNodes.item(it) }.filterIsInstance<Element>().filter { (it.localName ?: it.nodeName) == name }

    private fun Element.child(name: String): Element? = children(name).firstOrNull()

    private fun Element.text(name: String): String? = child(name)?.textContent?.trim()
}
