/*
 * Sends a text command to a device over a plain TCP socket and wraps each exchange in an RxJava
 * Observable that does the blocking socket work only when subscribed. Each request opens a socket
 * to the configured address, or to a given one, applies the read timeout, writes the message and
 * reads one reply. A reply counts only if its first character is '%', and the rest of that line is
 * the payload. The public methods choose a variant: a plain string reply, a MAC id in place of the
 * reply, or a status reply parsed into fan, light and power-module states written through
 * DatabaseManager. The two substring helpers split that status string using offsets from
 * ModuleType.
 */
package com.syroza.internetofthings.tcp

import android.util.Log
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ModuleStatus
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.ResponseTimeModel
import com.syroza.internetofthings.utility.FanDimmValueConverter
import io.reactivex.Observable
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.Socket

/**
 * _timeOut is passed to Socket.soTimeout, so it is in milliseconds; _serverIp and _port are used
 * by every request except the switch-wifi one, which takes its own address.
 */
class TCPHelper(private val _serverIp: String, private val _port: Int, private val _timeOut: Int) {

    /**
     * Light characters come after the fan characters: with fans = 2 and lights = 3, "12345" gives
     * substring(2, 5) = "345". With no fans the whole string is returned, and the caller reads
     * only its first lights characters.
     */
    private fun getLightResponseString(type: ModuleType, s: String): String {
        var lightResponseString: String
        var startLight: Int
        startLight = type.fans
        lightResponseString = if (startLight > 0) {
            s.substring(startLight, startLight + type.lights)
        } else
            s

        return lightResponseString
    }

    /**
     * Skips the light and fan characters. With neither present, the whole string is returned.
     * With lights = 1 and powerModules = 2 this gives substring(1,
     * 3).
     */
    private fun getPowerModuleResponseString(type: ModuleType, s: String): String {
        var powerModuleResponseString: String
        val startPower = type.lights + type.fans
        if (startPower == 0) {
            return s
        }
        // If s is shorter than startPower + powerModules, substring throws; in
        // makeTcpRequestGetResponse that lands in the outer catch and ends as onError.
        powerModuleResponseString = s.substring(startPower, startPower + type.powerModules)
        return powerModuleResponseString
    }

    /**
     * Observable.create is cold, so a new socket is opened on every subscription, on the
     * subscriber's thread. At most one string is emitted. With closeSocket false the socket stays
     * open after a good reply.
     */
    private fun makeTCPRequest(message: String, closeSocket: Boolean): Observable<String> {
        return Observable.create({ emitter ->
            var openSocket: Socket? = null
            try {
                Log.d("config==", "socket is creating");
                Log.d("config==", "_serverIp==" + _serverIp)
                Log.d("config==", "_port==" + _port)
                // The Socket constructor connects at once and throws on an unknown host or a
                // refused connection; the outer catch handles both.
                val socket = Socket(_serverIp, _port)
                openSocket = socket

                try {
                    // With this timeout, read and readLine throw SocketTimeoutException after
                    // _timeOut ms without data. If setting it fails, the error is ignored and
                    // reads block with no limit.
                    socket.soTimeout = _timeOut
                } catch (e1: Exception) {
                }

                while (!socket.isConnected) {
                }
                Log.d("config==", "socket is created");

                val outToServer = DataOutputStream(socket.getOutputStream())
                // writeBytes keeps only the low byte of each char and adds no line ending, so
                // message must already hold any terminator the device expects.
                outToServer.writeBytes(message);
                Log.d("config==", "msg sent==" + message);

                val builder = StringBuilder();
                val reader = BufferedReader(InputStreamReader(socket.getInputStream()))

                try {
                    // a valid response starts with '%'
                    if (37 == reader.read()) {
                        // readLine reads what follows the '%' up to the line end: the reply
                        // "%12ab\n" emits "12ab".
                        val resp = reader.readLine()
                        Log.d("config==", "response $resp");
                        builder.append(resp);
                        val respStr = builder.toString();
                        println(respStr);
                        emitter.onNext(builder.toString())
                        if (closeSocket) {
                            Log.d("config==", "socket is closed after response");
                            socket.close()
                        }
                    } else {
                        if (closeSocket) {
                            Log.d("config==", "socket is closed in else");
                            socket.close()
                        }
                        // Throwing here sends a reply that does not start with '%' to the inner
                        // catch, which signals onError.
                        throw Exception("exception in tcp!!!!")
                    }

                } catch (ste: Exception) {
                    // The inner catch closes the socket even when closeSocket is false.
                    socket.close()
                    ste.printStackTrace()
                    if (!emitter.isDisposed) {
                        emitter.onError(ste.fillInStackTrace())
                    }
                }

            } catch (ex: Exception) {
                // Any socket already opened is closed. Errors from close are swallowed so that the
                // first exception is the one reported.
                try { openSocket?.close() } catch (ce: Exception) { }
                ex.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(ex.fillInStackTrace())
                }
            }
            // Reached on every path, including after onError; the emitter ignores events that
            // follow a terminal one.
            emitter.onComplete()
        })
    }

    /**
     * Same exchange as makeTCPRequest but connects to ipAddress; the _serverIp value logged above
     * is not the address used.
     */
    private fun makeTCPRequestForSwitchWifi(message: String, closeSocket: Boolean, ipAddress: String): Observable<String> {
        return Observable.create({ emitter ->
            var openSocket: Socket? = null
            try {
                Log.d("config==", "socket is creating");
                Log.d("config==", "_serverIp==" + _serverIp)
                Log.d("config==", "_port==" + _port)
                val socket = Socket(ipAddress, _port)
                openSocket = socket

                try {
                    socket.soTimeout = _timeOut
                } catch (e1: Exception) {
                }

                while (!socket.isConnected) {
                }
                Log.d("config==", "socket is created");

                val outToServer = DataOutputStream(socket.getOutputStream())
                outToServer.writeBytes(message);
                Log.d("config==", "msg sent==" + message);

                val builder = StringBuilder();
                val reader = BufferedReader(InputStreamReader(socket.getInputStream()))

                try {
                    if (37 == reader.read()) {
                        val resp = reader.readLine()
                        Log.d("config==", "response $resp");
                        builder.append(resp);
                        val respStr = builder.toString();
                        println(respStr);
                        emitter.onNext(builder.toString())
                        if (closeSocket) {
                            Log.d("config==", "socket is closed after response");
                            socket.close()
                        }
                    } else {
                        if (closeSocket) {
                            Log.d("config==", "socket is closed in else");
                            socket.close()
                        }
                        throw Exception("exception in tcp!!!!")
                    }

                } catch (ste: Exception) {
                    socket.close()
                    ste.printStackTrace()
                    if (!emitter.isDisposed) {
                        emitter.onError(ste.fillInStackTrace())
                    }
                }

            } catch (ex: Exception) {
                try { openSocket?.close() } catch (ce: Exception) { }
                ex.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(ex.fillInStackTrace())
                }
            }
            emitter.onComplete()
        })
    }

    /**
     * Reads one '%' reply and builds a ModuleStatus whose content depends on the appId prefix.
     * Some branches also write appliance states to dbManager. The module's last response time is
     * stored for every '%' reply. For WR and WL ids the socket is left open after success.
     */
    private fun  makeTcpRequestGetResponse(message: String, serialNumber: String, dbManager: DatabaseManager, appId: String): Observable<ModuleStatus> {
        return Observable.create({ emitter ->
            var openSocket: Socket? = null

            try {

                Log.e("tcp==", "socket is creating");
                val socket = Socket(_serverIp, _port)
                openSocket = socket

                try {
                    socket.soTimeout = _timeOut
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

                while (!socket.isConnected) {

                }

                Log.e("remote==", "socket is created");

                val outToServer = DataOutputStream(socket.getOutputStream())
                outToServer.writeBytes(message);
                Log.e("remote==", "msg sent==" + message);

                val builder = StringBuilder();
                val reader = BufferedReader(InputStreamReader(socket.getInputStream()))
                // Unlike the string variants, a reply without '%' throws at once and is handled by
                // the outer catch.
                if (37 == reader.read()) {
                    val resp = reader.readLine()
                    builder.append(resp);
                    val respStr = builder.toString()
                    Log.e("remote==", "response in TCPHelper in makeTcpRequestToGetResponse =" + respStr)
                    // Fields no branch sets keep their ModuleStatus defaults; the WR/WL branch
                    // leaves statusResponse unset.
                    var status = ModuleStatus()
                    // For CM ids the reply content is not parsed; statusResponse is simply "ok".
                    if (appId.startsWith("CM")) {

                        status.statusResponse = "ok"
                        status.serialNumber = serialNumber
                        status.applianceId = appId


                    } else if (appId.startsWith("RG") || appId.startsWith("RL") || appId.startsWith("ML")) {

                        // For these prefixes the status comes from the sent message, not the
                        // reply. "%abc%" splits to ["", "abc"] after trailing empties are dropped,
                        // so parts[1] = "abc" and id = "b". A message with no second segment makes
                        // parts[1] throw, which ends in onError.
                        val parts = message.split("%".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (parts.isNotEmpty()) {
                            val id = parts[1].substring(1, parts[1].length - 1)

                            status.statusResponse = id
                            status.serialNumber = serialNumber
                            status.applianceId = appId
                            dbManager.updateApplianceStatusFromAppId(appId, id)
                        }


                    } else if (appId.startsWith("WR") || appId.startsWith("WL")) {
                        status.applianceId = appId
                        status.serialNumber = serialNumber
                    } else {

                        // For other ids the reply is split on '.', and the second field must start
                        // with "ch" or "dd"; otherwise nothing is set. A reply with no '.' makes
                        // responseParts[1] throw. Example: "x.ch10a1" with fans = 1, lights = 2
                        // and powerModules = 1 gives resStat "10a1", fan "1", lights "0a" and
                        // power "1".
                        val responseParts = respStr.split("[.]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (responseParts[1].startsWith("ch") || (responseParts[1].startsWith("dd"))) {

                            val resStatus = responseParts[1]

                            var moduleType = dbManager.getModuleType(serialNumber)
                            // Only the two-letter tag is removed; the rest is the per-slot state
                            // string.
                            var resStat = resStatus.substring(2, resStatus.length - 0)
                            if (moduleType.fans > 0) {

                                // Fan characters always start at index 0 of resStat.
                                var resStatFan = resStat.substring(0, moduleType.fans)
                                Log.e("tcp==", "resStatus = " + resStat + " resStatFan = " + resStatFan)
                                for (i in 0 until moduleType.fans) {

                                    // A slot holding 'a' is skipped, so its stored status stays
                                    // unchanged; any other character is stored as is.
                                    if (resStatFan[i] != 'a') {
                                        // Slots are numbered from 1 (F1, F2, ...) and resolved to
                                        // an appliance identifier by serial number and key.
                                        var fanKey = "F" + (i + 1)
                                        var fanStat = "" + resStatFan[i]
                                        var fanIden = dbManager.getIdentifireFromSrNumAndType(serialNumber, fanKey)
                                        dbManager.updateApplianceStatusFromAppId(fanIden, fanStat)
                                        Log.e("tcp==", "fanKey =" + fanKey + " fanIden =" + fanIden + " fanStat =" + fanStat)
                                    }
                                }

                            }

                            if (moduleType.lights > 0) {

                                var resStatLight = getLightResponseString(moduleType, resStat)

                                Log.e("tcp==", "resStatus = " + resStat + " resStatLight = " + resStatLight)
                                for (i in 0 until moduleType.lights) {

                                    if (resStatLight[i] != 'a') {
                                        var lightKey = "L" + (i + 1)
                                        var lightStat = "" + resStatLight[i]
                                        var lightIden = dbManager.getIdentifireFromSrNumAndType(serialNumber, lightKey)
                                        // For identifiers starting with DL, the raw character is
                                        // converted by FanDimmValueConverter before it is stored.
                                        if (lightIden.startsWith("DL")) {
                                            lightStat = FanDimmValueConverter().getDimmStatusValForTcp(lightStat)
                                        }
                                        dbManager.updateApplianceStatusFromAppId(lightIden, lightStat)
                                        Log.e("tcp==", "lightKey =" + lightKey + " lightIden =" + lightIden + " lightStat =" + lightStat)
                                    }
                                }

                            }
                            if (moduleType.powerModules > 0) {


                                var resStatPower = getPowerModuleResponseString(moduleType, resStat)
                                Log.e("tcp==", "resStatus = " + resStat + " resStatPower = " + resStatPower)
                                for (i in 0 until moduleType.powerModules) {

                                    if (resStatPower[i] != 'a') {
                                        // Power-module slots use keys G1, G2, ... and are stored
                                        // without conversion.
                                        var powerKey = "G" + (i + 1)
                                        var powerStat = "" + resStatPower[i]
                                        var powerIden = dbManager.getIdentifireFromSrNumAndType(serialNumber, powerKey)
                                        dbManager.updateApplianceStatusFromAppId(powerIden, powerStat)
                                        Log.d("sceneReq", "powerKey =" + powerKey + " powerIden =" + powerIden + " powerStat =" + powerStat)
                                    }
                                }

                            }

                            Log.d("sceneReq", "TcpHelperResponse serialNumber =" + serialNumber + " Status=" + resStat)
                            // statusResponse holds the whole state string, 'a' slots included.
                            status.statusResponse = resStat
                            status.serialNumber = serialNumber
                            status.applianceId = appId

                        }

                    }
                    /*updateLastResponseTime*/
                    val responseTimeModel = ResponseTimeModel()
                    responseTimeModel.mSerialNumber = serialNumber
                    responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                    responseTimeModel.mLastResponseMethod = "tcp"

                    // The time is stored as epoch milliseconds in text form, with "tcp" as the
                    // method.
                    dbManager.upsertModuleResponseTime(responseTimeModel)




                    emitter.onNext(status)

                    // WR and WL ids keep the socket open after success; all other ids close it
                    // here.
                    if (!appId.startsWith("WR") && !appId.startsWith("WL")) {
                        Log.d("remote==", "dont close socket");
                        socket.close()
                    }

                } else {
                    socket.close()
                    throw Exception("Message not in correct form")
                }

            } catch (ex: Exception) {
                // Also catches the "Message not in correct form" exception and parse errors, so
                // they all reach the subscriber as onError.
                try { openSocket?.close() } catch (ce: Exception) { }
                ex.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(ex.fillInStackTrace())
                }
            }


            emitter.onComplete()
        })
    }

    /**
     * Closes the socket after the reply.
     */
    fun makeTCPRequest(message: String): Observable<String> {
        return makeTCPRequest(message, true)
    }

    /**
     * On a '%' reply, macId is passed to emitter.onNext instead of the reply text. Exceptions here are only
     * printed, never sent to emitter.onError.
     */
    fun makeTCPRequestForForceLocal(message: String, macId: String): Observable<String> {
        return Observable.create<String>({ emitter ->
            var openSocket: Socket? = null
            try {
                val socket = Socket(_serverIp, _port)
                openSocket = socket

                try {
                    socket.soTimeout = _timeOut
                } catch (e1: Exception) {
                }

                while (!socket.isConnected) {
                }
                Log.e("forceLocal==", "socket is created");

                val outToServer = DataOutputStream(socket.getOutputStream())
                outToServer.writeBytes(message);
                Log.e("forceLocal==", "msg sent==" + message);

                val builder = StringBuilder();
                val reader = BufferedReader(InputStreamReader(socket.getInputStream()))

                // A reply without '%' emits nothing, so subscribers see only onComplete.
                if (37 == reader.read()) {
                    val resp = reader.readLine()

                    builder.append(resp);

                    val respStr = builder.toString();
                    println(respStr);
                    emitter.onNext(macId)
                }
                // Closed whether or not the reply was valid.
                socket.close()

            } catch (ex: Exception) {
                try { openSocket?.close() } catch (ce: Exception) { }
                ex.printStackTrace()
            }
            emitter.onComplete()
        })
    }

    /**
     * Sends to ipAddress in place of _serverIp and closes the socket after the reply.
     */
    fun makeTCPRequestForSwitchWifi(message: String, ipAddress: String): Observable<String> {
        return makeTCPRequestForSwitchWifi(message, true, ipAddress)
    }

    /**
     * Leaves the socket open after a good reply; error paths still close it.
     */
    fun makeTcpRequestForSlm(message: String): Observable<String> {
        return makeTCPRequest(message, false)
    }

    /**
     * Public entry point for the status request; the parsing rules are on
     * makeTcpRequestGetResponse.
     */
    fun makeTcpRequestToGetResponse(message: String, serialNumber: String, dbManager: DatabaseManager, appId: String): Observable<ModuleStatus> {

        return makeTcpRequestGetResponse(message, serialNumber, dbManager, appId)
    }
}
