/*
 * Drives a tunable dimmer card's seek bar through a nullable adapter. While the thumb moves, it
 * shows a percentage converted from the raw progress. On release, with all three edit flags clear,
 * the connection check passing and the item not in progress, it turns the bar's progress into a
 * dimmer send value. It stores a request model under the appliance's key and builds IoT and TCP
 * messages from that value, then registers and sends the request, starts the spinner and sets the
 * progress flag. Whenever an edit flag blocks sending, it reloads the card from the stored model,
 * which must already exist.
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
import com.syroza.internetofthings.views.homecontrol.ControlRoomInnerFragment1.TunableDimmAdapter
import com.github.ybq.android.spinkit.SpinKitView

/**
 * adapter is nullable, yet both branches of onStopTrackingTouch dereference it with !!, so a null
 * adapter throws there.
 */
class TunableDimmSeekBarListener(
    private val dimmViewHolder: TunableDimmAdapter.TunableDimmViewHolder,
    private val fragment: ControlRoomInnerFragment1,
    private val adapter: TunableDimmAdapter?,
    private val position: Int,
    private val dimmCurrStat: String,
): SeekBar.OnSeekBarChangeListener {
    /**
     * Fires for programmatic changes too and only updates the label.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val dimmPercent = FanDimmValueConverter().getDimmPercentFromProg(progress)

        dimmViewHolder.dimmView.findViewById<TextView>(R.id.app_dimm_prog_txt2).text =
            "" + dimmPercent
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // All three flags must be false to send; otherwise the outer else restores the card.
        if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){

            // The !! throws NullPointerException for a null adapter; after it, adapter is
            // smart-cast to non-null for the rest of this branch.
            if (fragment.checkInternetConnection(
                    adapter!!.getDimmList()[position].serialNumber,
                    "DL",
                    adapter.getDimmList()[position]
                )
            ){
                // A release while the item's progress flag is true sends nothing.
                if (!adapter.getDimmList()[position].progress){
                    // If a flag became set after the outer check, the inner else reloads the card
                    // instead of sending.
                    if (!fragment.isDragEdit && !fragment.isEditQuickBtn && !fragment.isEditFavScene){

                        val dimmseekBar = dimmViewHolder.dimmView.findViewById<AppCompatSeekBar>(R.id.dimm_seekbar)

                          // The value sent comes from the bar at release time, not from the last
                          // onProgressChanged call.
                          val touchUpProg = dimmseekBar.progress
                            Log.e(fragment.dataLog, " dimmable touchUpProg = " + touchUpProg)

                        // This send value feeds the stored model and both messages.
                        val dimmSendValFromProg: String =
                            FanDimmValueConverter().getDimmSendValFromProg(touchUpProg, "iot")





                        // The key matches the edit-mode lookups.
                        fragment.allAppHashMap[adapter.getDimmList()[position].serialNumber + fragment.delComma + adapter.getDimmList()[position].applianceId] =
                            RoomRequestModel(
                                position,
                                dimmSendValFromProg,
                                dimmCurrStat,
                                "DL",
                                0,
                                adapter,
                            )


                        // The IoT message is built from the item's applianceType and the send
                        // value.
                        val iotMessage = fragment.getIotMessaage(
                            applianceType = adapter.getDimmList()[position].applianceType,
                            stat = dimmSendValFromProg
                        )


                        // The TCP message needs the fragment's dbManager as well as the serial
                        // number, send value and appliance id.
                        val tcpMessage = MakeTcpMessage().getTcpMessage(adapter.getDimmList()[position].serialNumber,dimmSendValFromProg,fragment.dbManager,adapter.getDimmList()[position].applianceId)
                        val applianceMsgModel = ApplianceTcpIotMsgModel(iotMessage, "", "", "", tcpMessage)


                        // The next-to-last argument is always 0 here, where the plain dimmer
                        // listener passes adapter.getDimmType(); this model also carries the
                        // messages.
                        val requestModelObj =
                            RoomRequestModel(
                                position,
                                dimmSendValFromProg,
                                dimmCurrStat,
                                "DL",
                                0,
                                adapter,
                                appMsgModel = applianceMsgModel
                            )

                        // Registration precedes sendMessage, with the same item and model for
                        // both.
                        fragment.updateRequestHashMapp(adapter.getDimmList()[position], requestModelObj)
                        fragment.sendMessage(adapter.getDimmList()[position], requestModelObj)

                        fragment.startProgress(
                            dimmViewHolder.dimmView.findViewById<ImageView>(R.id.app_dimm_img),
                            dimmViewHolder.dimmView.findViewById<SpinKitView>(R.id.dimm_progress)
                        )
                        // Set last, so the progress check above blocks later releases.
                        adapter.getDimmList()[position].progress = true
                    }else{
                        //its edit or drag mode something
                        val requestModel =
                            fragment.allAppHashMap[adapter.getDimmList()[position].serialNumber + fragment.delComma + adapter.getDimmList()[position].applianceId]
                        // Throws NullPointerException through !! if no entry was stored under this
                        // key.
                        fragment.reloadCardFormPosition(requestModel!!)
                    }
                }
            }
        }else{
            //its edit or drag mode something
            val requestModel =
                fragment.allAppHashMap[adapter?.getDimmList()?.get(position)!!.serialNumber + fragment.delComma + adapter.getDimmList()[position].applianceId]
            // Needs an entry written by an earlier send; otherwise the !! throws
            // NullPointerException.
            fragment.reloadCardFormPosition(requestModel!!)
        }
    }

}
