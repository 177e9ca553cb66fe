/*
 * Drives a dimmable light card's seek bar. While the thumb moves, it shows a percentage converted
 * from the raw progress. On release it sends a command for the appliance at the fixed list
 * position, but only when all three edit flags are clear, the fragment's connection check passes
 * and the item is not already marked in progress. It stores a request model in the fragment's
 * allAppHashMap, builds IoT and TCP messages from one send value, registers and sends the request,
 * then starts the card's spinner and sets the progress flag. In edit, drag or favourite-scene mode
 * it instead reloads the card from the stored model.
 */
package com.syroza.internetofthings.views.homecontrol

import android.util.Log
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.RoomRequestModel
import com.syroza.internetofthings.tcp.MakeTcpMessage
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.views.homecontrol.ControlRoomInnerFragment1.DimmAdapter
import com.github.ybq.android.spinkit.SpinKitView

/**
 * position indexes adapter.dimmList and is fixed at construction, so if the list changes order
 * this listener addresses whatever item now sits there.
 */
class DimmSeekBarListener(
    private val dimmViewHolder: DimmAdapter.DimmViewHolder,
    private val fragment: ControlRoomInnerFragment1,
    private val adapter: DimmAdapter,
    private val position: Int,
    private val dimmCurrStat: String,
) : SeekBar.OnSeekBarChangeListener {
    /**
     * Runs on every change, user or programmatic, because fromUser is not checked; only the label
     * is updated and nothing is sent.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val dimmPercent = FanDimmValueConverter().getDimmPercentFromProg(progress)

        dimmViewHolder.dimmView.findViewById<TextView>(R.id.app_dimm_prog_txt2).text =
            "" + dimmPercent
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // All three fragment flags must be false to send; if any is set, the else branch restores
        // the card instead.
        if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){

            // A false result from the connection check ends the handler with nothing stored, sent
            // or flagged.
            if (fragment.checkInternetConnection(
                    adapter.dimmList[position].serialNumber,
                    "DL",
                    adapter.dimmList[position]
                )
            ){
                // A release while the item's progress flag is true sends nothing, so a second drag
                // cannot issue another request until the flag is cleared.
                if (!adapter.dimmList[position].progress){
                    if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){
                        val dimmseekBar = dimmViewHolder.dimmView.findViewById<AppCompatSeekBar>(R.id.dimm_seekbar)
                        // The value sent is read from the bar at release time, not taken from the
                        // last onProgressChanged call.
                        val touchUpProg = dimmseekBar.progress
                        Log.e(fragment.dataLog, " dimmable touchUpProg = " + touchUpProg)

                        // This one send value feeds the stored model, the IoT message and the TCP
                        // message, so all three carry the same level.
                        val dimmSendValFromProg: String =
                            FanDimmValueConverter().getDimmSendValFromProg(touchUpProg, "iot")


                        // Keyed by serial number and appliance id joined by fragment.delComma; the
                        // edit-mode branch reads this same key, so a reload only works after a
                        // send has written it.
                        fragment.allAppHashMap[adapter.dimmList[position].serialNumber + fragment.delComma + adapter.dimmList[position].applianceId] =
                            RoomRequestModel(
                                position,
                                dimmSendValFromProg,
                                dimmCurrStat,
                                "DL",
                                adapter.getDimmType(),
                                adapter
                            )


                        val iotMessage = fragment.getIotMessaage(
                            applianceType = adapter.dimmList[position].applianceType,
                            stat = dimmSendValFromProg
                        )
                        // The TCP message needs the fragment's dbManager as well as the serial
                        // number, send value and appliance id.
                        val tcpMessage = MakeTcpMessage().getTcpMessage(adapter.dimmList[position].serialNumber,dimmSendValFromProg,fragment.dbManager,adapter.dimmList[position].applianceId)
                        // Only the IoT and TCP slots are filled; the three middle fields are empty
                        // strings.
                        val applianceMsgModel = ApplianceTcpIotMsgModel(iotMessage, "", "", "", tcpMessage)


                        // Same fields as the map entry plus the message model; this object, not
                        // the map entry, is what gets registered and sent.
                        val requestModelObj =
                            RoomRequestModel(
                                position,
                                dimmSendValFromProg,
                                dimmCurrStat,
                                "DL",
                                adapter.getDimmType(),
                                adapter,
                                appMsgModel = applianceMsgModel
                            )
                        // Registered with the fragment before sendMessage, using the same item and
                        // model.
                        fragment.updateRequestHashMapp(adapter.dimmList[position], requestModelObj)
                        fragment.sendMessage(adapter.dimmList[position], requestModelObj)

                        fragment.startProgress(
                            dimmViewHolder.dimmView.findViewById<ImageView>(R.id.app_dimm_img),
                            dimmViewHolder.dimmView.findViewById<SpinKitView>(R.id.dimm_progress)
                        )
                        // Set last, after the send and spinner start, so the progress check above
                        // blocks later releases on this card.
                        adapter.dimmList[position].progress = true
                    }
                }
            }
        }else{
            //its edit or drag mode something
            val requestModel =
                fragment.allAppHashMap[adapter.dimmList[position].serialNumber + fragment.delComma + adapter.dimmList[position].applianceId]
            // Needs an entry stored under this key by an earlier send; with none, the !! throws
            // NullPointerException.
            fragment.reloadCardFormPosition(requestModel!!)

        }
    }



}
