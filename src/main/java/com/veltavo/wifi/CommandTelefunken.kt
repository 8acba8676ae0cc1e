/*
 * Sends remote-control key presses to a networked TV as small XML documents over HTTP, using
 * Retrofit with RxJava. The constructor puts the IP into the host template, then setPort sends a
 * test key to five candidate ports at once. The first port that answers is written into the host,
 * and the callback builds the shared service from it. Until that happens retrofitService stays
 * null and every send call quietly does nothing, so the key methods depend on the probe finishing
 * first.
 */
package com.veltavo.wifi

import com.veltavo.app.Command
import com.veltavo.app.TelefunkenService
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandTelefunken(ip: String) : Command {

    /**
     * This stays null until a probe answers, and sendCommande checks for null, so key presses sent
     * before then are dropped.
     */
    private var retrofitService: TelefunkenService? = null
    var host = "http://@@ip@@:@@port@@"
    var command = "<?xml version=\"1.0\" ?> <remote><key code=\"@@COMMAND@@\"/></remote>"


    init {
         host = host.replace("@@ip@@",ip)

        // By the time the callback runs, the probe has already replaced @@port@@ in this.host, so
        // the service targets the port that answered.
        setPort {
            this.retrofitService = Retrofit.Builder()
                .baseUrl(this.host)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(TelefunkenService::class.java)
        }
    }


    private fun sendCommande(send: String) {
        // The local val shadows the field, which leaves the template unchanged for later key
        // presses.
        val command = command.replace("@@COMMAND@@", send)
        val body = RequestBody.create(MediaType.get("application/xml"), command)
        // Errors are printed and turned into null, so no error reaches subscribe(); the response
        // itself is ignored.
        retrofitService?.let { service ->

            service
                .call(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError { it.printStackTrace() }
                .onErrorReturn { null }
                .subscribe()
        }
    }

    // Probes each known port with a key press; the port that answers is fixed into the host.
    private fun setPort(callback: () -> Unit) {
        val listPort = arrayOf("56795", "56793", "56791", "56797", "56789")
        // The probe uses code 1016, which is the same code sendVolUp sends, so each port that
        // answers also receives a volume-up press.
        val command = command.replace("@@COMMAND@@", "1016")

        // All probes are started without waiting for one another, so the order in which replies
        // arrive decides which port is chosen.
        listPort.forEach { port ->

            val host = host.replace("@@port@@", port)

            val service = Retrofit.Builder()
                .baseUrl(host)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(TelefunkenService::class.java)

            val body = RequestBody.create(MediaType.get("application/xml"), command)

            service
                .call(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnError { it.printStackTrace() }
                .onErrorReturn { null }
                .subscribe {
                    // A null value means the request failed, because of onErrorReturn. After the
                    // first success the placeholder is gone, so later answering ports leave host
                    // unchanged but still run the callback again, which rebuilds the service.
                    if (it != null) {
                        this.host = this.host.replace("@@port@@", port)
                        callback()
                    }
                }
        }
    }

    /**
     * Each digit key sends 1000 plus the digit; for example, send7 sends "1007".
     */
    override fun send0()  {
        sendCommande("1000")
    }


    override fun send1() {
        sendCommande("1001")
    }


    override fun send2() {
        sendCommande("1002")
    }


    override fun send3() {
        sendCommande("1003")
    }


    override fun send4() {
        sendCommande("1004")
    }


    override fun send5() {
        sendCommande("1005")

    }


    override fun send6() {
        sendCommande("1006")

    }

    override fun send7() {
        sendCommande("1007")

    }


    override fun send8() {
        sendCommande("1008")

    }


    override fun send9() {
        sendCommande("1009")

    }


    override fun sendBackward() {
        sendCommande("1027")

    }


    override fun sendBlue() {
        sendCommande("1052")

    }


    override fun sendDown() {
        sendCommande("1019")

    }


    override fun sendExit() {
        sendCommande("1037")

    }


    override fun sendForward() {
        sendCommande("1028")

    }


    override fun sendGreen() {
        sendCommande("1054")

    }


    override fun sendHome() {
        sendCommande("1046")

    }


    override fun sendLeft() {
        sendCommande("1021")

    }


    override fun sendMenu() {
        sendCommande("1048")

    }


    override fun sendMute() {
        sendCommande("1013")

    }


    override fun sendOk() {
        sendCommande("1053")

    }


    override fun sendPause()  {
        sendCommande("1049")

    }


    override fun sendPlay() {
        sendCommande("1025")

    }


    override fun sendPower() {
        sendCommande("1012")

    }


    override fun sendProgDown()  {
        sendCommande("1033")

    }


    override fun sendProgUp()  {
        sendCommande("1032")

    }


    override fun sendRec() {
        sendCommande("1051")

    }


    override fun sendRed() {
        sendCommande("1055")

    }


    override fun sendReturn() {
        sendCommande("1010")
    }


    override fun sendRight() {
        sendCommande("1022")
    }


    override fun sendSource() {
        sendCommande("1056")
    }


    override fun sendStop() {
        sendCommande("1024")

    }


    override fun sendUp() {
        sendCommande("1020")

    }

    override fun sendVolDown() {
        sendCommande("1017")

    }


    override fun sendVolUp() {
        // This is the same code the port probe sends.
        sendCommande("1016")

    }


    override fun sendYellow()  {
        sendCommande("1050")
    }
}
