/*
 * Handles the dimmable checkbox for one appliance row. Checking it records the appliance as
 * dimmable, relabels the row, marks data as changed, and then looks up the module's ZBSEQ and
 * triac-state strings by serial number. If both exist and the appliance's state entry marks triac
 * dimming, it sets the first character of the matching ZBPARAM value to "1". It then sends that
 * value as a desired-state message over IoT and opens the triac dimming dialog. Unchecking only
 * clears the checkbox.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.util.Log
import android.widget.CheckBox
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.models.ApplianceData

class DimmableToggleHandler(
    private val fragment: LightFanSettingsFragment,
    private val data: ApplianceData,
    private val holder: LightFanSettingsFragment.LightFanListAdapter.LightFanViewHolder
) : Function1<Boolean, Unit> {

    override fun invoke(checked: Boolean) {
        if (checked) {
            fragment.isDimmableChanged = true
            // 1 marks the appliance as dimmable; the unchecked branch never writes to this map.
            fragment.dimmableStatusMap[data.applianceId] = 1

            holder.itemView.findViewById<TextView>(R.id.light_dimmable_text).setText(R.string.dimmable)
            fragment.hasDataChanged = true

            val zbStateString = fragment.databaseManager.getTriacDimmingFromSerialNumber(fragment.mSerialNumber!!)
            val zbseq = fragment.databaseManager.getZbseqFromSerialNumber(fragment.mSerialNumber!!)
            Log.e("zdp==", "Database zbseq = $zbseq  zbStateString = $zbStateString")

            // If either lookup returns "NA", the handler logs and skips everything below, but the
            // map entry, label and changed flag set above remain.
            if (zbStateString != "NA" && zbseq != "NA") {
                val zbseqArray = zbseq.substringAfter(":").split(",")
                val type = fragment.databaseManager.getApplianceType(data.applianceId)
                // The appliance type's position in the comma-separated sequence after "ZBSEQ:"
                // picks the keys, e.g. zbseq "ZBSEQ:A,B" with type "B" gives "ZBSTATE1" and
                // "ZBPARAM1". A type not in
                // the list gives index -1.
                val index = zbseqArray.indexOf(type)
                val zbStateStrKey = "ZBSTATE$index"
                val zbParamStrKey = "ZBPARAM$index"

                // The parsed map is then searched with the index-built ZBSTATE and ZBPARAM keys
                // from above.
                val zbStateMap = fragment.convertStringToMap(zbStateString)

                if (zbStateMap.size > 0) {
                    val isZbParamFound = zbStateMap.containsKey(zbParamStrKey)

                    if (zbStateMap.containsKey(zbStateStrKey)) {
                        val zbstate = zbStateMap[zbStateStrKey]!!
                        // The state entry is a comma-separated list, and its third field is tested
                        // below.
                        val zbstateArray = zbstate.split(",")
                        // Only a triac-dimmable appliance (state field "22") is enabled for dimming
                        if (zbstateArray.size > 2 && zbstateArray[2] == "22") {
                            if (isZbParamFound) {
                                val oldZbParam = zbStateMap[zbParamStrKey]!!
                                // Only the first character is replaced, so for example "0ab"
                                // becomes "1ab" and the rest is sent unchanged.
                                val newZbParamMsg = "1" + oldZbParam.substring(1, oldZbParam.length)
                                // Builds {"state":{"desired":{"PING":"ping","<ZBPARAM key>":"<new
                                // value>"}}}, with the key and value quoted as strings.
                                val msg = buildString {
                                    append("{"); append("\"state\":{\"desired\":{\"PING\":\"ping\",")
                                    append("\""); append(zbParamStrKey); append("\""); append(":")
                                    append("\""); append(newZbParamMsg); append("\"")
                                    append("}}}")
                                }

                                // With no connection, nothing is sent and no dialog opens, yet the
                                // checkbox stays checked and the map still holds 1.
                                if (fragment.checkInternetConnection()) {
                                    SendMessageUsingIot().sendIotMessage(
                                        fragment.context!!,
                                        fragment.mSerialNumber!!,
                                        msg
                                    )
                                    Log.e("triac==", " For triac first Enable dimming here msg = $msg")
                                    fragment.showTriacDimmingDialog(data.applianceId, zbParamStrKey, zbStateMap)
                                }
                            } else {
                                Log.e("triac==", "EXCEPTION ZBPARAM is not found in map  isZbParamFound = $isZbParamFound")
                            }
                        }
                    }
                } else {
                    Log.e("triac==", "EXCEPTION zbStateMap size = ${zbStateMap.size}")
                }
            } else {
                Log.e("triac==", "EXCEPTION NA FOUND  Database zbseq = $zbseq  zbStateString = $zbStateString")
            }
        } else {
            // Unchecking does not undo dimmableStatusMap or hasDataChanged.
            holder.itemView.findViewById<CheckBox>(R.id.light_dimmable_checkbox).isChecked = false
        }
    }
}
