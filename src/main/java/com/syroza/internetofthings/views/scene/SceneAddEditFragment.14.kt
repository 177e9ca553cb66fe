package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import java.util.ArrayList

class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    /**
     * Binds one row per fan and writes every edit straight back into the applianceStatus of the
     * item at that position in applianceList. A status of "a" means the fan is left out of the
     * scene, "0" means it is in the scene but off, and any other value is a speed status.
     */
    inner class FanAdapter(private val applianceList: ArrayList<ApplianceData>) : RecyclerView.Adapter<FanAdapter.FanViewHolder>() {
        inner class FanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: FanViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).text = applianceList.get(position).applianceName
            when (applianceList.get(position).applianceStatus) {
                // "a" marks a fan that is left out of the scene
                "a" -> {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                    // Rows for excluded fans are dimmed to 30% and get their seek bar disabled, so
                    // they can only be re-included through the checkbox, the image or a row tap.
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                }
                "0" -> {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                    var fan_Status = applianceList.get(position).applianceStatus
                    // A status of "8" is shown with the same progress as "4".
                    if(fan_Status == "8") fan_Status = "4"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                    val fan_progress = FanDimmValueConverter().getFanProgressFromStatus(fan_Status)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = fan_progress
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = fan_progress.toString()
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                }
            }

            /**
             * Tapping the row includes the fan as off. It leaves the current progress and image as
             * they are.
             */
            holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                applianceList.get(position).applianceStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
            }

            /**
             * The tag is reset on both branches, so the next image tap after any checkbox change
             * turns the fan on.
             */
            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).setOnCheckedChangeListener { compoundButton, b ->
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                if(b){
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                    applianceList.get(position).applianceStatus = "0"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    // This must come after the progress is set to 0. That assignment fires
                    // onProgressChanged, which writes the status derived from progress, and "a"
                    // has to overwrite it.
                    applianceList.get(position).applianceStatus = "a"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                }
            }

            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                // Checking the box fires its listener, which resets the tag to 0. Setting the tag
                // to 1 afterwards sends the step below to the off branch, so tapping an excluded
                // fan only includes it as off.
                if(holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked.not()){
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                }
                if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag ==  0){
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "1"
                    // Setting the progress fires onProgressChanged, which stores the status
                    // derived from progress 1. This line runs last, so "1" is what stays.
                    applianceList.get(position).applianceStatus = "1"
                }
                else {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    // This runs after the progress is set to 0 and the listener writes its status,
                    // so the final status is "0".
                    applianceList.get(position).applianceStatus = "0"
                }
            }

            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    // fromUser is not checked, so every programmatic progress change also rewrites
                    // the item's status. That includes the changes made in the bind branches and
                    // the click handlers.
                    override fun onProgressChanged(seekBar:SeekBar?, progress:Int, fromUser:Boolean) {
                        // The converted status is stored in its Int form.
                        FanDimmValueConverter().getFanStatusFromProgress(progress).toInt().let {
                            applianceList.get(position).applianceStatus = it.toString()
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = progress.toString()
                            if(progress > 0) holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                            else holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                        }
                    }

                    override fun onStartTrackingTouch(seekBar:SeekBar?) { }
                    // The image only switches between coloured and off when a drag ends. During
                    // the drag, only the text and the tag follow the progress. A drag can only
                    // happen while the bar is enabled, which means the box is already checked.
                    override fun onStopTrackingTouch(seekBar:SeekBar?) {
                        if(holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress > 0){
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                        }
                    }
                })
        }

        override fun getItemCount(): Int {return applianceList.size}

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): FanViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.scene_fan_item, parent, false)
            return FanViewHolder(view)
        }
    }

}
