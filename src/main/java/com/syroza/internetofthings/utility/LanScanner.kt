/*
 * Finds module devices on the phone's Wi-Fi subnet by opening a TCP probe to every host address
 * and reading back each device's MAC and IP. runLanScanner works out the phone's address and
 * passes it to sendLanScannerRequest. For each reply, the last 8 characters of the MAC are matched
 * against the MAC ids in the database. When the stored IP is missing, "NA" or different, the new
 * IP is saved, the master flag's second character is set to "1", the download status is updated
 * and the IP is pushed to DynamoDB. The listener gets "DONE" when the configured macId answers, or
 * else when every probe has completed.
 */
package com.syroza.internetofthings.utility

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.util.Log
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.LanScannerModel
import com.syroza.internetofthings.tcp.TCPHelperForLanScanner
import com.syroza.internetofthings.views.configuration.ConfigurationPartThree
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class LanScanner(val context: Context, val macId: String?, private val mDatabaseManager: DatabaseManager) {

    /**
     * Set once the configured device has answered, so that completion does not send "DONE" a
     * second time.
     */
    private var isResultListenerCalled = false
    @SuppressLint("CheckResult")
    private fun sendLanScannerRequest(phoneIp: String) {
        val scanObservables = arrayListOf<Observable<LanScannerModel>>()
        val splitIp = phoneIp.split(".").dropLastWhile { it.isEmpty() }
        val array = splitIp.toTypedArray()
        val d1 = array[0]
        val d2 = array[1]
        val d3 = array[2]

        // probe every host address of the local /24 subnet
        for (i in 1..254){

            val ipToSend = HostSettings.get("lansubnet", "${d1}.${d2}.${d3}.") + i
            Log.d("lanScan==", "ipToSend =$ipToSend")
            // The port comes from "module.port" and must be numeric. Probes run on io threads and
            // deliver on the main thread, so the database work below runs on the main thread.
            val scanObservable = TCPHelperForLanScanner(ipToSend, HostSettings.get("module.port", "50505").toInt(), Constants.SOCKET_TIMEOUT).makeTCPRequestForLanScanner(ipToSend)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            scanObservables.add(scanObservable)
        }

        // merge runs all 254 probes at once. doOnComplete fires only if all of them finish without
        // error, because any error ends the merged stream and goes to the error handler instead.
        Observable.merge(scanObservables).doOnComplete {
            if(!isResultListenerCalled){
                ConfigurationPartThree.mResultListener?.lanScannerResult("DONE")
            }
        }.subscribe({
            Log.d("lanScan==", "accept")

            val mac = it.lanScannerMacId

            val ip =it.lanScannerIpAddress

            if (mac != null && ip != null) {
                // Keeps the last 8 characters, so "AA:BB:CC:DD:EE:FF" becomes "DD:EE:FF". A MAC
                // shorter than 8 characters throws.
                val subMac = mac.substring(mac.length - 8)

                val allMacFormDb = mDatabaseManager.allMacId

                for (macAddress in allMacFormDb){
                    // contains lets a stored id match as long as it includes the suffix somewhere.
                    if(macAddress.contains(subMac)){
                        val ipAddDb = mDatabaseManager.getIpAddress(macAddress)
                        // A real stored IP is rewritten only when it differs, while a missing or
                        // "NA" IP is always recorded.
                        if(!ipAddDb.isNullOrEmpty() && ipAddDb != "NA"){
                            Log.d("lanScan==", "ipAddDb =$ipAddDb  newIp =$ip")
                            if(ipAddDb != ip){
                                mDatabaseManager.updateIpForMacNew(macAddress,ip)
                                var flag = mDatabaseManager.getMasterFlag(mDatabaseManager.getSerialNumberForMacId(macAddress))
                                // Replaces the second character only, so "000" becomes "010". The
                                // flag must be at least 2 characters long.
                                flag = flag.replaceRange(1,2,"1")
                                mDatabaseManager.updateFlagForMaster(mDatabaseManager.getSerialNumberForMacId(macAddress),flag)
                                Log.d("SERVICE==","flag updated from lanscanner")
                                DownloadStatusStringUtil().updateDownloadStatus(mDatabaseManager, arrayListOf("master"))
                                val instantUpdateController = InstantUpdateController(context)
                                instantUpdateController.updateIpAddressInDynamoDbMasterTable(mDatabaseManager.getSerialNumberForMacId(macAddress))
                            }
                        }else{
                            mDatabaseManager.updateIpForMacNew(macAddress,ip)
                            var flag = mDatabaseManager.getMasterFlag(mDatabaseManager.getSerialNumberForMacId(macAddress))
                            flag = flag.replaceRange(1,2,"1")
                            mDatabaseManager.updateFlagForMaster(mDatabaseManager.getSerialNumberForMacId(macAddress),flag)
                            Log.d("SERVICE==","flag updated from lanscanner")
                            DownloadStatusStringUtil().updateDownloadStatus(mDatabaseManager, arrayListOf("master"))
                            val instantUpdateController = InstantUpdateController(context)
                            instantUpdateController.updateIpAddressInDynamoDbMasterTable(mDatabaseManager.getSerialNumberForMacId(macAddress))
                        }

                        // This check sits inside the database match, so the configured device is
                        // reported only if its MAC is also stored.
                        if(macId != null){
                            if(macId.substring(macId.length-8) == subMac){
                                Log.d("lanScan==","Current MacId Found")
                                isResultListenerCalled = true
                                ConfigurationPartThree.mResultListener?.lanScannerResult("DONE")
                            }
                        }
                    }
                }
                Log.e("lanScan==", "mac=${it.lanScannerMacId}  ip==$ip")
            }
        },{
            Log.d("lanScan==","exception in tcp")
            it.printStackTrace()
        })
    }

    fun runLanScanner(){
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifiManager.connectionInfo
            val address = info.ipAddress
            // ipAddress keeps the first octet in the low byte, so 0x2501A8C0 gives 192.168.1.37.
            val ip = String.format(Locale.ENGLISH,"%d.%d.%d.%d", address and 0xff, address shr 8 and 0xff, address shr 16 and 0xff, address shr 24 and 0xff)
            val formatedIpAddress = address.toString(2)
            Log.d("lanScan==", "address == $formatedIpAddress IP Address Formatted == $ip")
            sendLanScannerRequest(ip)
        }catch (e: Exception){
            Log.e("lanScan==","exption in lan scanner")
            e.printStackTrace()
        }
    }

}
