/*
 * Drives a fan card's seek bar. While the thumb moves, it shows the raw progress number. On
 * release, with all three edit flags clear and the connection check passing, it converts the bar's
 * progress to a fan send value. It stores a request model in allAppHashMap and builds IoT and TCP
 * messages from that value. It then registers and sends the request, starts the spinner and marks
 * the item in progress. In edit, drag or favourite-scene mode it reloads the card from the stored
 * model instead.
 */
package com.syroza.internetofthings.views.homecontrol

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.RoomRequestModel
import com.syroza.internetofthings.tcp.MakeTcpMessage
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.views.homecontrol.ControlRoomInnerFragment1.FanAdapter
import com.github.ybq.android.spinkit.SpinKitView

class FanSeekBarListener(
    private val fanViewHolder: FanAdapter.FanViewHolder,
    private val fragment: ControlRoomInnerFragment1,
    private val adapter: FanAdapter,
    private val position: Int,
    private val fanCurrStat: String,
): SeekBar.OnSeekBarChangeListener {
    /**
     * Fires for programmatic changes too; the number shown is the raw progress, not a converted
     * value.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Makes the first label visible on the first change, since the text alone is set on the
        // second label.
        fanViewHolder.fanItemView.findViewById<TextView>(R.id.app_fan_prog_txt1).visibility = View.VISIBLE
        fanViewHolder.fanItemView.findViewById<TextView>(R.id.app_fan_prog_txt2).text = "" + progress

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Sending happens only when all three flags are false; otherwise the else branch restores
        // the card.
        if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){
            // Unlike the dimmer listeners, no check of fanList[position].progress follows, so each
            // release that passes this check sends again.
            if (fragment.checkInternetConnection(
                    adapter.fanList[position].serialNumber,
                    "FA",
                    adapter.fanList[position]
                )
            ){
                // Progress is read from the held view at release time rather than from the
                // nullable seekBar argument.
                val progress = fanViewHolder.fanItemView.findViewById<AppCompatSeekBar>(R.id.fan_seekbar)
                    .progress



                // The same send value goes into the stored model and both messages.
                val fanSendValFromProg: String =
                    FanDimmValueConverter().getFanSendValFromProg(progress)

                // Written under the serial number and appliance id joined by fragment.delComma,
                // the key the else branch later reads.
                fragment.allAppHashMap[adapter.fanList[position].serialNumber + fragment.delComma + adapter.fanList[position].applianceId] =
                    RoomRequestModel(
                        position,
                        fanSendValFromProg,
                        fanCurrStat,
                        "FA",
                        adapter.getRoomId(),
                        adapter
                    )

                val iotMessage = fragment.getIotMessaage(
                    applianceType = adapter.fanList[position].applianceType,
                    stat = fanSendValFromProg
                )

                // The TCP message is built from the serial number, send value, the fragment's
                // dbManager and the appliance id.
                val tcpMessage = MakeTcpMessage().getTcpMessage(adapter.fanList[position].serialNumber,fanSendValFromProg,fragment.dbManager,adapter.fanList[position].applianceId)

                val applianceMsgModel = ApplianceTcpIotMsgModel(iotMessage, "", "", "", tcpMessage)


                // Carries the message model that the map entry above lacks; this is the object
                // registered and sent.
                val requestModelObj =
                    RoomRequestModel(
                        position,
                        fanSendValFromProg,
                        fanCurrStat,
                        "FA",
                        adapter.getRoomId(),
                        adapter,
                        appMsgModel = applianceMsgModel
                    )
                // Registration precedes sendMessage, with the same item and model for both.
                fragment.updateRequestHashMapp(adapter.fanList[position], requestModelObj)

                fragment.sendMessage(adapter.fanList[position], requestModelObj)

                fragment.startProgress(
                    fanViewHolder.fanItemView.findViewById<ImageView>(R.id.app_fan_img),
                    fanViewHolder.fanItemView.findViewById<SpinKitView>(R.id.fan_progress)
                )
                // Set after sending even though no check of it guards this listener.
                adapter.fanList[position].progress = true
            }
        }else{
            //its edit or drag mode something
            val requestModel = fragment.allAppHashMap[adapter.fanList[position].serialNumber + fragment.delComma + adapter.fanList[position].applianceId]
            // Throws NullPointerException through !! if no earlier send stored a model under this
            // key.
            fragment.reloadCardFormPosition(requestModel!!)
        }
    }


}
