package com.syroza.internetofthings.views.scene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import kotlinx.android.synthetic.main.scene_curtain_item.view.*
import kotlinx.android.synthetic.main.scene_dimmable_light_item.view.*
import java.util.ArrayList

/**
 * The adapters below edit the scene by writing each appliance's applianceStatus string back into
 * the shared list, and a rebind redraws each row from that string alone.
 */
class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    // ===== Dimmable light list =====

    inner class DimmAdapter(val applianceList: ArrayList<ApplianceData>) : RecyclerView.Adapter<DimmAdapter.DimmViewHolder>() {

        inner class DimmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DimmViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.scene_dimmable_light_item, parent, false)
            return DimmViewHolder(view)
        }

        override fun onBindViewHolder(holder: DimmViewHolder, position: Int) {
            holder.itemView.scene_dimm_light_name.text = applianceList[position].applianceName

            // "a": light left out of the scene, "0": in the scene and off, else a dimm level
            when (applianceList[position].applianceStatus) {
                "a" -> {
                    // Each branch sets the image, progress, checkbox and every alpha, because a
                    // recycled row keeps whatever the previous bind left on those views.
                    holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                    holder.itemView.scene_dimm_light_seekbar.progress = 0
                    holder.itemView.scene_dimm_light_seekbar.isEnabled = false
                    holder.itemView.scene_dimm_per_txt.text = "0"
                    holder.itemView.scene_dimm_checkbox.isChecked = false
                    holder.itemView.scene_dimm_light_name.alpha = 0.3f
                    holder.itemView.scene_dimm_light_img.alpha = 0.3f
                    holder.itemView.scene_dimm_light_seekbar.alpha = 0.3f
                    holder.itemView.scene_dimm_per_txt.alpha = 0.3f
                    holder.itemView.scene_dimm_brightness_txt.alpha = 0.3f
                    holder.itemView.scene_dimm_light_per_icon.alpha = 0.3f
                }
                "0" -> {
                    holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                    holder.itemView.scene_dimm_light_seekbar.progress = 0
                    holder.itemView.scene_dimm_light_seekbar.isEnabled = true
                    holder.itemView.scene_dimm_per_txt.text = "0"
                    holder.itemView.scene_dimm_checkbox.isChecked = true
                    // The image tag holds 1 when the light is on and 0 when it is off;
                    // onDimmLightToggle reads it to decide which way to switch.
                    holder.itemView.scene_dimm_light_img.tag = 0
                    holder.itemView.scene_dimm_light_name.alpha = 1f
                    holder.itemView.scene_dimm_light_img.alpha = 1f
                    holder.itemView.scene_dimm_light_seekbar.alpha = 1f
                    holder.itemView.scene_dimm_per_txt.alpha = 1f
                    holder.itemView.scene_dimm_brightness_txt.alpha = 1f
                    holder.itemView.scene_dimm_light_per_icon.alpha = 1f
                }
                else -> {
                    val value = applianceList[position].applianceStatus
                    holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOnImage)
                    // Status is converted to seek progress first, and the percent text is then
                    // derived from that progress, so the text and the bar always agree.
                    val progress = FanDimmValueConverter().getDimmProgFromStatus(value)
                    val percent = FanDimmValueConverter().getDimmPercentFromProg(progress)
                    holder.itemView.scene_dimm_light_seekbar.progress = progress
                    holder.itemView.scene_dimm_per_txt.text = percent
                    holder.itemView.scene_dimm_checkbox.isChecked = true
                    holder.itemView.scene_dimm_light_seekbar.isEnabled = true
                    holder.itemView.scene_dimm_light_img.tag = 1
                    holder.itemView.scene_dimm_light_name.alpha = 1f
                    holder.itemView.scene_dimm_light_img.alpha = 1f
                    holder.itemView.scene_dimm_light_seekbar.alpha = 1f
                    holder.itemView.scene_dimm_per_txt.alpha = 1f
                    holder.itemView.scene_dimm_brightness_txt.alpha = 1f
                    holder.itemView.scene_dimm_light_per_icon.alpha = 1f
                }
            }
            // Handlers capture this bind's position, so the list must be notified and rebound
            // whenever items are inserted, removed or moved. They are attached after the state
            // above is applied, so this bind's own isChecked and progress writes never reach them.
            holder.itemView.scene_dimm_checkbox.setOnCheckedChangeListener { checkBox, isChecked ->
                onDimmCheckedChanged(holder, this, position, checkBox, isChecked)
            }

            holder.itemView.dimm_constraint.setOnClickListener {
                onDimmRowClick(holder, this, position, it)
            }

            holder.itemView.scene_dimm_light_img.setOnClickListener {
                onDimmLightToggle(holder, this, position, it)
            }

            holder.itemView.scene_dimm_light_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so the progress writes in bind and in the handlers also
                    // run this and rewrite the percent text.
                    holder.itemView.scene_dimm_per_txt.text = FanDimmValueConverter().getDimmPercentFromProg(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }

        private fun onDimmCheckedChanged(holder: DimmViewHolder, dimmAdapter: DimmAdapter, position: Int, checkBox: CompoundButton, isChecked: Boolean) {
            // Either way the light is marked off. Checking puts it in the scene at status "0" but
            // leaves the image and progress as they were. Unchecking resets them and writes "a".
            holder.itemView.scene_dimm_light_img.setTag(0)
            if (isChecked) {
                holder.itemView.scene_dimm_light_seekbar.setEnabled(true)
                dimmAdapter.applianceList[position].applianceStatus="0"
                holder.itemView.scene_dimm_light_name.alpha = 1f
                holder.itemView.scene_dimm_light_img.alpha = 1f
                holder.itemView.scene_dimm_light_seekbar.alpha = 1f
                holder.itemView.scene_dimm_per_txt.alpha = 1f
                holder.itemView.scene_dimm_brightness_txt.alpha = 1f
                holder.itemView.scene_dimm_light_per_icon.alpha = 1f
            } else {
                holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                holder.itemView.scene_dimm_light_seekbar.progress = 0
                holder.itemView.scene_dimm_light_seekbar.setEnabled(false)
                holder.itemView.scene_dimm_per_txt.text = "0"
                dimmAdapter.applianceList[position].applianceStatus="a"
                holder.itemView.scene_dimm_light_name.alpha = 0.3f
                holder.itemView.scene_dimm_light_img.alpha = 0.3f
                holder.itemView.scene_dimm_light_seekbar.alpha = 0.3f
                holder.itemView.scene_dimm_per_txt.alpha = 0.3f
                holder.itemView.scene_dimm_brightness_txt.alpha = 0.3f
                holder.itemView.scene_dimm_light_per_icon.alpha = 0.3f
            }
        }

        private fun onDimmRowClick(holder: DimmViewHolder, dimmAdapter: DimmAdapter, position: Int, it: View) {
            holder.itemView.scene_dimm_checkbox.setChecked(true)
            holder.itemView.scene_dimm_light_seekbar.setEnabled(true)
            dimmAdapter.applianceList[position].applianceStatus="0"
            holder.itemView.scene_dimm_light_img.setTag(0)
            holder.itemView.scene_dimm_light_name.alpha = 1f
            holder.itemView.scene_dimm_light_img.alpha = 1f
            holder.itemView.scene_dimm_light_seekbar.alpha = 1f
            holder.itemView.scene_dimm_per_txt.alpha = 1f
            holder.itemView.scene_dimm_brightness_txt.alpha = 1f
            holder.itemView.scene_dimm_light_per_icon.alpha = 1f
        }

        /**
         * Worked example: tapping the image on an excluded light checks the box, whose handler
         * sets tag 0 and status "0"; the tag is then forced to 1, so the branch below takes the
         * off path. The light joins the scene switched off, not on.
         */
        private fun onDimmLightToggle(holder: DimmViewHolder, dimmAdapter: DimmAdapter, position: Int, view: View) {

            if (holder.itemView.scene_dimm_checkbox.isChecked == false) {
                holder.itemView.scene_dimm_checkbox.setChecked(true)
                holder.itemView.scene_dimm_light_img.setTag(1)
            }
            // getTag returns Any?, and == compares it by boxed equality with 0. A null tag goes to
            // the else branch, which switches the light off.
            if (holder.itemView.scene_dimm_light_img.getTag()==0){
                // Switching on starts at the lowest step, with progress 1 and status "1".
                holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOnImage)
                holder.itemView.scene_dimm_light_img.setTag(1)
                holder.itemView.scene_dimm_light_seekbar.setProgress(1)
                // setProgress(1) may already have run the seek bar listener; this fixed text
                // replaces whatever that wrote.
                holder.itemView.scene_dimm_per_txt.text = "6"
                dimmAdapter.applianceList[position].applianceStatus="1"
            }else{
                holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                holder.itemView.scene_dimm_light_seekbar.setProgress(0)
                holder.itemView.scene_dimm_light_img.setTag(0)
                holder.itemView.scene_dimm_per_txt.text = "0"
                dimmAdapter.applianceList[position].applianceStatus="0"
            }
        }

        override fun getItemCount(): Int {
            return applianceList.size
        }
    }

    // ===== Curtain list =====

    inner class CurtainAdapter(private val applianceList: ArrayList<ApplianceData>) : RecyclerView.Adapter<CurtainAdapter.CurtainViewHolder>() {

        inner class CurtainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurtainViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.scene_curtain_item, parent, false)
            return CurtainViewHolder(view)
        }

        override fun onBindViewHolder(holder: CurtainViewHolder, position: Int) {
            holder.itemView.scene_curtain_name.text = applianceList[position].applianceName
            // "a" and "fa" are excluded with the open and closed image; "0" and "10" are included
            // with the same two images. Any other status counts as included and shows the stop
            // image.
            when (applianceList[position].applianceStatus) {
                "a" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainOpen)
                    holder.itemView.scene_curtain_checkbox.isChecked = false
                    holder.itemView.scene_curtain_name.alpha = 0.3f
                    holder.itemView.scene_curtain_img.alpha = 0.3f
                }
                "0" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainOpen)
                    holder.itemView.scene_curtain_checkbox.isChecked = true
                    holder.itemView.scene_curtain_img.tag = 0
                    holder.itemView.scene_curtain_name.alpha = 1f
                    holder.itemView.scene_curtain_img.alpha = 1f
                }
                "fa" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainClose)
                    holder.itemView.scene_curtain_checkbox.isChecked = false
                    holder.itemView.scene_curtain_name.alpha = 0.3f
                    holder.itemView.scene_curtain_img.alpha = 0.3f
                }
                "10" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainClose)
                    holder.itemView.scene_curtain_checkbox.isChecked = true
                    holder.itemView.scene_curtain_img.tag = 0
                    holder.itemView.scene_curtain_name.alpha = 1f
                    holder.itemView.scene_curtain_img.alpha = 1f
                }
                else -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainStop)
                    holder.itemView.scene_curtain_checkbox.isChecked = true
                    holder.itemView.scene_curtain_img.tag = 0
                    holder.itemView.scene_curtain_name.alpha = 1f
                    holder.itemView.scene_curtain_img.alpha = 1f
                }
            }

            // This is a click listener, not a checked-change one, so the isChecked writes in bind
            // never reach it. A CompoundButton toggles itself before calling click listeners, so
            // this test sees the state after the tap, which means the user just unchecked the box.
            holder.itemView.scene_curtain_checkbox.setOnClickListener {
                onCurtainClick0(holder, this, position, this@SceneAddEditFragment, it)
            }

            // The row and the image do not toggle the box, so for these two the same test means
            // the curtain is currently excluded, and tapping it includes it with status "110".
            holder.itemView.curtain_constraint.setOnClickListener {
                onCurtainClick1(holder, this, position, this@SceneAddEditFragment, it)
            }

            holder.itemView.scene_curtain_img.setOnClickListener {
                onCurtainClick2(holder, this, position, this@SceneAddEditFragment, it)
            }
        }

        override fun getItemCount(): Int {
            return applianceList.size
        }

        private fun onCurtainClick0(holder: CurtainViewHolder, curtainAdapter: CurtainAdapter, position: Int, sceneAddEditFragment: SceneAddEditFragment, it: View){
            if (!holder.itemView.scene_curtain_checkbox.isChecked) {
                // "110" matches none of "a", "0", "fa" or "10", so a later rebind shows this
                // curtain with the stop image and a checked box.
                curtainAdapter.applianceList[position].applianceStatus="110"
                sceneAddEditFragment.setCurtainDefaultStatus(holder)
            }
        }

        private fun onCurtainClick1(holder: CurtainViewHolder, curtainAdapter: CurtainAdapter, position: Int, sceneAddEditFragment: SceneAddEditFragment, it: View){
            if (!holder.itemView.scene_curtain_checkbox.isChecked) {
                curtainAdapter.applianceList[position].applianceStatus="110"
                sceneAddEditFragment.setCurtainDefaultStatus(holder)
            }
        }

        private fun onCurtainClick2(holder: CurtainViewHolder, curtainAdapter: CurtainAdapter, position: Int, sceneAddEditFragment: SceneAddEditFragment, it: View){
            if (!holder.itemView.scene_curtain_checkbox.isChecked) {
                curtainAdapter.applianceList[position].applianceStatus="110"
                sceneAddEditFragment.setCurtainDefaultStatus(holder)
            }
        }
    }


}
