/*
 * Drives the seek bar of a card identified only by the first entry of applianceArrList. While the
 * thumb moves, it shows a percentage from RedLightPercentCalculator. On release, with all three
 * edit flags clear, the connection check passing and the item not in progress, it pads the
 * progress to three digits for the request model. It builds IoT and TCP messages from the raw
 * progress through the fragment's and MakeTcpMessage's 1cm builders, then registers and sends the
 * request, starts the spinner and sets the progress flag. In edit, drag or favourite-scene mode it
 * reloads the card from the stored model.
 */
package com.syroza.internetofthings.views.homecontrol

import android.util.Log
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel
import com.syroza.internetofthings.models.RoomRequestModel
import com.syroza.internetofthings.tcp.MakeTcpMessage
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.views.homecontrol.ControlRoomInnerFragment1.ApplianceGroupAdapter
import com.syroza.internetofthings.views.homecontrol.ControlRoomInnerFragment1.ApplianceGroupAdapter.RlViewHolder

/**
 * holder is typed as a plain ViewHolder but every use casts it to RlViewHolder, and only
 * applianceArrList[0] is ever read or changed.
 */
class RlSeekBarListener(
    private val holder: RecyclerView.ViewHolder,
    private val fragment: ControlRoomInnerFragment1,
    private val applianceArrList: ArrayList<ApplianceData>,
    private val rlCurrStat: String,
    private val position: Int,
    private val adapter: ApplianceGroupAdapter
) : SeekBar.OnSeekBarChangeListener {

    /**
     * The cast throws ClassCastException if the listener is given another holder type; fromUser is
     * not checked, so programmatic changes also update the label.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val convertProgressToPercentRedLight =
            "" + RedLightPercentCalculator().convertProgressToPercentRedLight(progress)
        (holder as RlViewHolder).rlViewHolder
            .findViewById<TextView>(R.id.rl_brightness_txt2).text =
            convertProgressToPercentRedLight

    }


    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // All three flags must be false to send; otherwise the else branch restores the card.
        if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){

            // An empty applianceArrList makes this index throw IndexOutOfBoundsException.
            if (fragment.checkInternetConnection(applianceArrList[0].serialNumber, "RL", applianceArrList[0])){
                // A release while the first item's progress flag is true sends nothing.
                if (!applianceArrList[0].progress){
                    if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){
                        //edit/drag is complete 
                        val progress = (holder as RlViewHolder).rlViewHolder.findViewById<AppCompatSeekBar>(R.id.rl_seekbar).progress
                        // Logs at error level even on the normal path.
                        Log.e(fragment.dataLog, "1cm touchUpProg = $progress")

                        // The list index argument is always 0 here and the listener's position
                        // goes in the next-to-last slot; "%03d" zero-pads, so progress 7 becomes
                        // "007" and 120 stays "120".
                        fragment.allAppHashMap[applianceArrList[0].serialNumber + fragment.delComma + applianceArrList[0].applianceId] =
                            RoomRequestModel(
                                0,
                                "%03d".format(progress),
                                rlCurrStat,
                                "RL",
                                position,
                                adapter
                            )
                        // Both message builders take the raw integer progress, not the padded
                        // string stored in the models.
                        val iotMessage = fragment.get1cmIOTMessage(progress)
                        val tcpMessage = (MakeTcpMessage().get1cmTcpMessage(applianceArrList[0].serialNumber, progress))

                        val applianceMsgModel = ApplianceTcpIotMsgModel(iotMessage, "", "", "", tcpMessage)

                        // Same fields as the map entry plus the message model; this is what gets
                        // registered and sent.
                        val requestModelObj =
                            RoomRequestModel(
                                0,
                                "%03d".format(progress),
                                rlCurrStat,
                                "RL",
                                position,
                                adapter,
                                appMsgModel = applianceMsgModel
                            )
                        // Registration precedes sendMessage, both with the first list item.
                        fragment.updateRequestHashMapp(applianceArrList[0], requestModelObj)
                        fragment.sendMessage(applianceArrList[0], requestModelObj)

                        // holder is already smart-cast by the earlier as, so the view types come
                        // from startProgress's parameters.
                        fragment.startProgress(
                            holder.rlViewHolder.findViewById(R.id.app_rl_img),
                            holder.rlViewHolder.findViewById(R.id.rl_progress)
                        )
                        // Set last, so the progress check above blocks later releases.
                        applianceArrList[0].progress = true
                    }
                }
            }
        }else{
            //its edit or drag mode something
            val requestModel =
                fragment.allAppHashMap[applianceArrList[0].serialNumber + fragment.delComma + applianceArrList[0].applianceId]
            // Needs an entry stored under this key earlier; otherwise the !! throws
            // NullPointerException.
            fragment.reloadCardFormPosition(requestModel!!)
        }

    }
}
