/*
 * Binds a list of curtain appliances into rows of a scene editor and lets the user pick a
 * direction and a percentage for each row. Each row is driven by the appliance's status string.
 * Its first character picks the mode: '1' draws the open button pressed, '2' draws the close
 * button pressed, and 'a' disables the row. The remaining digits are shown as the percentage
 * label. Open, close, minus and plus clicks write a new status back into the same list entry. The
 * checkbox writes temporarySelectStatus, so the list passed to the adapter carries every edit made
 * in the rows.
 */
package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import kotlinx.android.synthetic.main.scene_curtain_item_new.view.*

import java.util.ArrayList

/**
 * Hosts the curtain adapter and supplies the typefaces, context and activity that its rows use.
 */
class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    companion object {
    }

    /**
     * The bold face marks the chosen direction label and the normal face marks the other one; both
     * are read on every bind and every direction click.
     */
    private var openSansNormal: Typeface? = null
    private var openSansBold: Typeface? = null


    /**
     * The list is not copied, so every click edits the caller's ApplianceData objects in place.
     */
    inner class CurtainAdapter(private val applianceList: ArrayList<ApplianceData>) :
        RecyclerView.Adapter<CurtainAdapter.CurtainViewHolder>() {
        /**
         * Holds only itemView; the row's widgets are reached through the synthetic layout
         * properties on itemView.
         */
        inner class CurtainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Text is set from string concatenation such as the number plus "%", which is why this
         * lint check is suppressed.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: CurtainViewHolder, position: Int) {

            holder.itemView.scene_curtain_name_text.text = applianceList[position].applianceName
            /**
             * The listener is removed before isChecked is set below, so the state set during
             * binding does not fire a listener left over from an earlier bind of this recycled
             * view.
             */
            holder.itemView.scene_curtain_checkbox.setOnCheckedChangeListener(null)

            Log.e("scene==", "curtain status==" + applianceList[position].applianceStatus)
            /**
             * A status of "NA" is turned into "110", so the row binds as open at "10%". The new
             * value is stored in the list entry, not just used for display.
             */
            if (applianceList[position].applianceStatus == "NA") {
                applianceList[position].applianceStatus = "110"
            }
            /**
             * The status must be non-empty because its first character is read here. A leading
             * character other than '2', '1' or 'a' matches no branch, and this block then leaves
             * the row's views as they are.
             */
            when(applianceList[position].applianceStatus[0]){
                '2' ->{

                    val status: String =applianceList[position].applianceStatus
                    // For status "245" this yields "45", and the label below shows "45%".
                    val subAfterOne = status.substring(1, status.length) //get the sub string after first char

                    holder.itemView.scene_curtain_duration_txt.text = subAfterOne+"%"
                    holder.itemView.scene_curtain_checkbox.isChecked =true

                    holder.itemView.scene_curtain_close_text.typeface = openSansBold
                    holder.itemView.scene_curtain_close_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
                    holder.itemView.scene_curtain_open_text.typeface = openSansNormal
                    holder.itemView.scene_curtain_open_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

                    setImageAttr(holder.itemView.curtain_close_button,R.attr.curtainClosePressed)
                    // A tag of 1 marks the pressed direction and 0 marks the other. The minus and
                    // plus handlers act only when one of the two buttons carries tag 1.
                    holder.itemView.curtain_close_button.tag=1

                    setImageAttr(holder.itemView.curtain_open_button,R.attr.curtainOpenNormal)
                    holder.itemView.curtain_open_button.tag=0

                    // Every element is at full opacity except the open button, which is dimmed to
                    // 0.3 because close is the direction already in effect.
                    holder.itemView.curtain_image.alpha=1f
                    holder.itemView.scene_curtain_open_text.alpha=1f
                    holder.itemView.scene_curtain_close_text.alpha=1f
                    holder.itemView.scene_curtain_name_text.alpha=1f
                    holder.itemView.scene_curtain_duration_txt.alpha=1f
                    holder.itemView.duration_minus_button.alpha=1f
                    holder.itemView.duration_plus_button.alpha=1f
                    holder.itemView.curtain_value_text.alpha=1f
                    holder.itemView.curtain_open_button.alpha=0.3f
                    holder.itemView.curtain_close_button.alpha=1f

                }
                '1' ->{
                    val status: String =applianceList[position].applianceStatus
                    val subAfterOne = status.substring(1, status.length) //get the sub string after first char

                    holder.itemView.scene_curtain_duration_txt.text = subAfterOne+"%"
                    holder.itemView.scene_curtain_checkbox.isChecked =true

                    holder.itemView.scene_curtain_open_text.typeface =openSansBold
                    holder.itemView.scene_curtain_open_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))

                    holder.itemView.scene_curtain_close_text.typeface = openSansNormal
                    holder.itemView.scene_curtain_close_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

                    setImageAttr( holder.itemView.curtain_open_button,R.attr.curtainOpenPressed)
                    holder.itemView.curtain_open_button.tag=1

                    setImageAttr(holder.itemView.curtain_close_button,R.attr.curtainCloseNormal)
                    holder.itemView.curtain_close_button.tag=0

                    // This mirrors the '2' branch, with the close button dimmed instead of the
                    // open one.
                    holder.itemView.curtain_image.alpha=1f
                    holder.itemView.scene_curtain_open_text.alpha=1f
                    holder.itemView.scene_curtain_close_text.alpha=1f
                    holder.itemView.scene_curtain_name_text.alpha=1f
                    holder.itemView.scene_curtain_duration_txt.alpha=1f
                    holder.itemView.duration_minus_button.alpha=1f
                    holder.itemView.duration_plus_button.alpha=1f
                    holder.itemView.curtain_value_text.alpha=1f
                    holder.itemView.curtain_open_button.alpha=1f
                    holder.itemView.curtain_close_button.alpha=0.3f


                }
                'a' ->{
                    // The row for an 'a' status shows a fixed "10%" and is left unchecked. No
                    // direction tag is set to 1 here, so minus and plus do nothing on this row.
                    holder.itemView.scene_curtain_duration_txt.text = "10%"
                    holder.itemView.scene_curtain_checkbox.isChecked =false

                    holder.itemView.scene_curtain_open_text.typeface = openSansNormal
                    holder.itemView.scene_curtain_open_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

                    holder.itemView.scene_curtain_close_text.typeface = openSansNormal
                    holder.itemView.scene_curtain_close_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

                    setImageAttr(holder.itemView.curtain_close_button,R.attr.curtainCloseNormal)
                    holder.itemView.curtain_close_button.tag=0

                    setImageAttr(holder.itemView.curtain_open_button,R.attr.curtainOpenNormal)
                    holder.itemView.curtain_open_button.tag=0

                    // Every element is dimmed to 0.3 so the whole row looks disabled.
                    holder.itemView.curtain_image.alpha=0.3f
                    holder.itemView.scene_curtain_open_text.alpha=0.3f
                    holder.itemView.scene_curtain_close_text.alpha=0.3f
                    holder.itemView.scene_curtain_name_text.alpha=0.3f
                    holder.itemView.scene_curtain_duration_txt.alpha=0.3f
                    holder.itemView.duration_minus_button.alpha=0.3f
                    holder.itemView.duration_plus_button.alpha=0.3f
                    holder.itemView.curtain_value_text.alpha=0.3f
                    holder.itemView.curtain_open_button.alpha=0.3f
                    holder.itemView.curtain_close_button.alpha=0.3f


                }


            }

            /**
             * The row container, the image and the name all share one handler. For an 'a' status
             * it shows a toast, and for any other status it flips the checkbox, which then fires
             * the listener at 188.
             */
            holder.itemView.scene_curtain_cons.setOnClickListener {
                // The status is read when the click happens rather than when the row is bound, so
                // changes made by the direction buttons are taken into account.
                when(applianceList[position].applianceStatus[0]){
                    'a' ->{
                        utils?.showToast("Selection not possible, currently curtain is not associated with room controller.",requireActivity(),true,false)

                    }
                    else -> {
                        if (holder.itemView.scene_curtain_checkbox.isChecked)
                            holder.itemView.scene_curtain_checkbox.isChecked = false
                        else holder.itemView.scene_curtain_checkbox.isChecked = true
                    }


                }
            }

            holder.itemView.curtain_image.setOnClickListener {
                when(applianceList[position].applianceStatus[0]){
                    'a' ->{
                        utils?.showToast("Selection not possible, currently curtain is not associated with room controller.",requireActivity(),true,false)

                    }
                    else -> {
                        if (holder.itemView.scene_curtain_checkbox.isChecked)
                            holder.itemView.scene_curtain_checkbox.isChecked = false
                        else holder.itemView.scene_curtain_checkbox.isChecked = true
                    }


                }
            }

            holder.itemView.scene_curtain_name_text.setOnClickListener {
                when(applianceList[position].applianceStatus[0]){
                    'a' ->{
                        utils?.showToast("Selection not possible, currently curtain is not associated with room controller.",requireActivity(),true,false)

                    }
                    else -> {
                        if (holder.itemView.scene_curtain_checkbox.isChecked)
                            holder.itemView.scene_curtain_checkbox.isChecked = false
                        else holder.itemView.scene_curtain_checkbox.isChecked = true
                    }


                }
            }

            /**
             * This is the only place where temporarySelectStatus is written. It fires on user
             * toggles and on every programmatic isChecked change made by the click handlers.
             */
            holder.itemView.scene_curtain_checkbox.setOnCheckedChangeListener { _, b ->

                if (b) {
                    applianceList[position].temporarySelectStatus = true
                } else applianceList[position].temporarySelectStatus = false


            }

            /**
             * A status that already starts with '1' is rejected with a toast. Otherwise the open
             * direction is selected and the label's number is kept with a new leading '1'.
             */
            holder.itemView.curtain_open_button.setOnClickListener {

                when(applianceList[position].applianceStatus[0]){
                    '1' ->{
                        utils?.showToast("This curtain is currently open.",requireActivity(),true,false)

                    }
                    'a' ->{
                        utils?.showToast("Selection not possible, currently curtain is not associated with room controller.",requireActivity(),true,false)

                    }
                    else ->{

                        holder.itemView.scene_curtain_open_text.typeface =openSansBold
                        holder.itemView.scene_curtain_open_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))

                        holder.itemView.scene_curtain_close_text.typeface = openSansNormal
                        holder.itemView.scene_curtain_close_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

                        setImageAttr( holder.itemView.curtain_open_button,R.attr.curtainOpenPressed)
                        holder.itemView.curtain_open_button.tag=1

                        setImageAttr(holder.itemView.curtain_close_button,R.attr.curtainCloseNormal)
                        holder.itemView.curtain_close_button.tag=0

                        // The label "45%" splits to "45", so a status of "245" becomes "145". An
                        // empty label leaves the status unchanged, even though the visuals have
                        // already switched to open.
                        if ( holder.itemView.scene_curtain_duration_txt.text.toString()!=""){
                            applianceList[position].applianceStatus = "1"+holder.itemView.scene_curtain_duration_txt.text.toString().split("%")[0]
                        }
                        // Choosing a direction also selects the row, which sets
                        // temporarySelectStatus to true through the listener at 188.
                        if (!holder.itemView.scene_curtain_checkbox.isChecked){
                            holder.itemView.scene_curtain_checkbox.isChecked = true
                        }

                    }
                }



            }

            /**
             * This mirrors the open handler. A status that already starts with '2' is rejected
             * with a toast, and otherwise the status becomes '2' followed by the label's number.
             */
            holder.itemView.curtain_close_button.setOnClickListener {

                when(applianceList[position].applianceStatus[0]){
                    '2' ->{
                        utils?.showToast("This curtain is currently closed.",requireActivity(),true,false)

                    }
                    'a' ->{
                        utils?.showToast("Selection not possible, currently curtain is not associated with room controller.",requireActivity(),true,false)

                    }
                    else ->{
                        holder.itemView.scene_curtain_close_text.typeface = openSansBold
                        holder.itemView.scene_curtain_close_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))

                        holder.itemView.scene_curtain_open_text.typeface =openSansNormal
                        holder.itemView.scene_curtain_open_text.setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))


                        setImageAttr(holder.itemView.curtain_close_button,R.attr.curtainClosePressed)
                        holder.itemView.curtain_close_button.tag=1

                        setImageAttr(holder.itemView.curtain_open_button,R.attr.curtainOpenNormal)
                        holder.itemView.curtain_open_button.tag=0

                        if ( holder.itemView.scene_curtain_duration_txt.text.toString()!=""){
                            applianceList[position].applianceStatus = "2"+holder.itemView.scene_curtain_duration_txt.text.toString().split("%")[0]
                        }

                        if (!holder.itemView.scene_curtain_checkbox.isChecked){
                            holder.itemView.scene_curtain_checkbox.isChecked = true
                        }

                    }
                }

            }
            /**
             * The handler needs a chosen direction, meaning one button tagged 1, and it does
             * nothing before that. Stepping the value also selects the row.
             */
            holder.itemView.duration_minus_button.setOnClickListener {
                if(holder.itemView.curtain_open_button.tag==1 || holder.itemView.curtain_close_button.tag==1 ){

                    if (!holder.itemView.scene_curtain_checkbox.isChecked){
                        holder.itemView.scene_curtain_checkbox.isChecked = true
                    }


                    // The lower bound is 10, so the label never steps below "10%". The check
                    // compares the label text, not the number stored in the status.
                    if ( holder.itemView.scene_curtain_duration_txt.text.toString().split("%")[0] != "10"){
                        // Keeps the direction character and writes the stepped number. For "145"
                        // with the label "45%", the result is "144". The label is then updated
                        // to match the list entry.
                        applianceList[position].applianceStatus = applianceList[position].applianceStatus[0]+(holder.itemView.scene_curtain_duration_txt.text.toString().split("%")[0].toInt()-1).toString()
                        holder.itemView.scene_curtain_duration_txt.text = applianceList[position].applianceStatus.substring(1)+"%"

                    }

                }
            }

            /**
             * This mirrors the minus handler with an upper bound of 100 instead of 10.
             */
            holder.itemView.duration_plus_button.setOnClickListener {
                if(holder.itemView.curtain_open_button.tag==1 || holder.itemView.curtain_close_button.tag==1 ){
                    if (!holder.itemView.scene_curtain_checkbox.isChecked){
                        holder.itemView.scene_curtain_checkbox.isChecked = true
                    }

                    // For example, a status of "199" with the label "99%" becomes "1100" and the
                    // label becomes "100%". After that, further plus clicks are ignored.
                    if ( holder.itemView.scene_curtain_duration_txt.text.toString().split("%")[0] != "100"){
                        applianceList[position].applianceStatus = applianceList[position].applianceStatus[0]+(holder.itemView.scene_curtain_duration_txt.text.toString().split("%")[0].toInt()+1).toString()
                        holder.itemView.scene_curtain_duration_txt.text = applianceList[position].applianceStatus.substring(1)+"%"

                    }

                }
            }




        }

        /**
         * The fragment's inflater is used with the parent so the item's layout parameters apply.
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurtainViewHolder {
            return CurtainViewHolder(
                layoutInflater.inflate(
                    R.layout.scene_curtain_item_new,
                    parent,
                    false
                )
            )
        }

        /**
         * The count is read from the live list, so edits to its contents appear only after the
         * adapter is notified.
         */
        override fun getItemCount(): Int = applianceList.size

    }


}
