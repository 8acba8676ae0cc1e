// Stand-in for KUPnP's SSDPService: a small working replacement. msearch() sends one SSDP M-SEARCH (ST ssdp:all)
// over UDP, emits every reply received within the search window, then completes; it receives and emits on
// Schedulers.io() threads.
// Settings, read by each msearch() call from System properties:
//   kupnp.ssdp.host       target address, default the SSDP group 239.255.255.250 (runs and tests: 127.0.0.1)
//   kupnp.ssdp.port       target port, default 1900
//   kupnp.ssdp.window.ms  how long replies are collected, in milliseconds, default 3000
// e.g. -Dkupnp.ssdp.host=127.0.0.1 -Dkupnp.ssdp.port=1900, or System.setProperty(...) before the search starts.
package kupnp

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import rx.Emitter
import rx.Observable
import rx.schedulers.Schedulers

/** One SSDP reply; header names are upper-cased (e.g. "LOCATION", "ST", "USN"). */
class SSDPMessage(val headers: Map<String, String>)

object SSDPService {
    fun msearch(): Observable<SSDPMessage> = Observable.create<SSDPMessage>({ emitter ->
        val host = System.getProperty("kupnp.ssdp.host", "239.255.255.250")
        val port = Integer.getInteger("kupnp.ssdp.port", 1900)
        val window = java.lang.Long.getLong("kupnp.ssdp.window.ms", 3000L)
        val socket = DatagramSocket()
        emitter.setCancellation { socket.close() }
        try {
            // MX (the most a device waits before replying, in seconds) stays inside the window.
            val mx = (window / 1000 - 1).coerceIn(1, 5)
            val request = "M-SEARCH * HTTP/1.1\r\nHOST: $host:$port\r\nMAN: \"ssdp:discover\"\r\nMX: $mx\r\nST: ssdp:all\r\n\r\n"
                .toByteArray(Charsets.US_ASCII)
            socket.send(DatagramPacket(request, request.size, InetAddress.getByName(host), port))
            val deadline = System.currentTimeMillis() + window
            val buffer = ByteArray(8192)
            while (true) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                socket.soTimeout = left.toInt()
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    break
                }
                parse(String(packet.data, 0, packet.length, Charsets.UTF_8))?.let { emitter.onNext(it) }
            }
            emitter.onCompleted()
        } catch (e: IOException) {
            if (!socket.isClosed) emitter.onError(e) // a closed socket means the subscriber left
        } finally {
            socket.close()
        }
    }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io()) // slow subscribers must not hold up receiving

    /** An HTTP-style reply ("HTTP/1.1 200 OK" then "Name: value" lines); other datagrams give null. */
    private fun parse(text: String): SSDPMessage? {
        val lines = text.split("\r\n", "\n")
        if (!lines[0].startsWith("HTTP/")) return null
        val headers = lines.drop(1).filter { ':' in it }
            .associate { it.substringBefore(':').trim().uppercase() to it.substringAfter(':').trim() }
        return SSDPMessage(headers)
    }
}
