package com.syroza.internetofthings.views.scene

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil

/**
 * The fragment lets the user pick which appliances a scene includes and whether each one is on or
 * off. Each status is "a" (excluded), "0" (off) or "1" (on).
 */
class SceneAddEditFragment : Fragment(),
    TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    inner class ApplianceAdapter : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            /**
             * View types 34 and 36 share the moodlight layout. Any type not listed gets a blank
             * View instead of failing. context!! throws if the fragment is not attached.
             */
            val view:View = when(viewType){
                19 -> layoutInflater.inflate(R.layout.scene_dimmable_group,parent,false)
                18->layoutInflater.inflate(R.layout.scene_fan_group,parent,false)
                25->layoutInflater.inflate(R.layout.scene_tv_item,parent,false)
                17->layoutInflater.inflate(R.layout.scene_light_group,parent,false)
                34->layoutInflater.inflate(R.layout.scene_moodlight_item,parent,false)
                20->layoutInflater.inflate(R.layout.scene_power_group,parent,false)
                22->layoutInflater.inflate(R.layout.scene_projector_item,parent,false)
                23->layoutInflater.inflate(R.layout.scene_home_theatre_item,parent,false)
                24->layoutInflater.inflate(R.layout.scene_ac_item,parent,false)
                36->layoutInflater.inflate(R.layout.scene_moodlight_item,parent,false)
                33->layoutInflater.inflate(R.layout.scene_dvd_player_item,parent,false)
                32->layoutInflater.inflate(R.layout.scene_dth_item,parent,false)
                35->layoutInflater.inflate(R.layout.scene_red_light_item,parent,false)
                21->layoutInflater.inflate(R.layout.scene_curtain_group,parent,false)
                else-> View(context!!)
            }

            return ApplianceViewHolder(view)
        }

        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
        }

        override fun getItemCount(): Int {
            return 0
        }
    }

    /**
     * Shows one row per light. Every checkbox or image change writes the new status straight into
     * the ApplianceData objects of the list passed in, so the caller reads the chosen scene from
     * that same list.
     */
    inner class LightAdapter(
        private val applianceList: ArrayList<ApplianceData>
    ) : RecyclerView.Adapter<LightAdapter.LightViewHolder>() {

        inner class LightViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LightViewHolder {
            val view = layoutInflater.inflate(R.layout.scene_light_item, parent, false)

            return LightViewHolder(view)
        }

        override fun onBindViewHolder(holder: LightViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.light_name)
                .text = applianceList[position].getApplianceName()
            // Status "a": left out of the scene, "1": on, "0": off
            if (applianceList[position].getApplianceStatus() ==
                "a"
            ) {
                holder.itemView.findViewById<ImageView>(R.id.light_image)
                    .setImageAttr(R.attr.lightOffImage)
                // An excluded light gets tag 0, but the image click handler resets the tag
                // whenever the checkbox was unticked, so this value never decides a tap.
                holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                holder.itemView.findViewById<CheckBox>(
                    R.id.light_checkbox
                )
                    .isChecked = false
                // An alpha of 0.3 marks a row as left out of the scene, and 1 marks it as
                // included. The checked listener keeps to the same values.
                holder.itemView.findViewById<ImageView>(
                    R.id.light_image
                ).alpha = 0.3f
                holder.itemView.findViewById<TextView>(
                    R.id.light_name
                ).alpha = 0.3f
            } else {
                if (applianceList[position].getApplianceStatus() ==
                    "1"
                ) {
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).setImageAttr(R.attr.lightOnImage)
                    // While the light is included, the tag is the opposite of its status: on ("1")
                    // gets tag 0 and off ("0") gets tag 1. The image click handler relies on this.
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                    holder.itemView.findViewById<CheckBox>(
                        R.id.light_checkbox
                    )
                        .isChecked = true
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).alpha = 1f
                } else {
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).setImageAttr(R.attr.lightOffImage)
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(1)
                    holder.itemView.findViewById<CheckBox>(
                        R.id.light_checkbox
                    )
                        .isChecked = true
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).alpha = 1f
                }
                holder.itemView.findViewById<TextView>(
                    R.id.light_name
                ).alpha = 1f
            }
            // Ticking includes the light as off ("0") and sets tag 1 so the next image tap turns
            // it on. The image is left as drawn, which was the off image while excluded. Unticking
            // excludes it ("a"), draws it off and dims it.
            holder.itemView.findViewById<CheckBox>(
                R.id.light_checkbox
            )
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        applianceList[position].setApplianceStatus("0")
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(1)
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(
                            R.id.light_name
                        ).alpha = 1f
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                        applianceList[position].setApplianceStatus("a")
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(
                            R.id.light_name
                        ).alpha = 0.3f
                    }
                }
            // Image tag 1 means the next tap switches the light on
            holder.itemView.findViewById<ImageView>(R.id.light_image)
                .setOnClickListener {
                    // Tapping an excluded light first ticks its checkbox, which fires the checked
                    // listener (status "0", tag 1), and then forces tag 0. So the branch below
                    // turns it off: status "a" -> tap -> off image, tag 1, status "0". A second
                    // tap gives the on image, tag 0 and status "1".
                    if (!holder.itemView.findViewById<CheckBox>(
                            R.id.light_checkbox
                        ).isChecked
                    ) {
                        holder.itemView.findViewById<CheckBox>(
                            R.id.light_checkbox
                        ).isChecked = true
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                    }
                    if (holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 1) {
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).setImageAttr(R.attr.lightOnImage)
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).tag = 0
                        // The on image and status "1" are always set together, so what is shown
                        // matches what is saved.
                        applianceList[position].setApplianceStatus("1")
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).tag = 1
                        applianceList[position].setApplianceStatus("0")
                    }
                }

        }

        override fun getItemCount(): Int {
            // The count follows the list's size, so the list must not change length without the
            // adapter being notified.
            return applianceList.size
        }
    }

    /**
     * Works like LightAdapter, but its images come from GetPowerModuleImageResFromTypeAndStatus,
     * chosen by the module type and "0" or "1". Statuses are written back into the given list's
     * items.
     */
    inner class PowerAdapter(
        private val applianceList: ArrayList<ApplianceData>
    ) : RecyclerView.Adapter<PowerAdapter.PowerViewHolder>() {

        inner class PowerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PowerViewHolder {
            val view = layoutInflater.inflate(R.layout.scene_power_item, parent, false)
            return PowerViewHolder(view)
        }

        override fun onBindViewHolder(holder: PowerViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.power_name)
                .text = applianceList[position].getApplianceName()
            if (applianceList[position].getApplianceStatus() ==
                "a"
            ) {
                // An excluded module uses the "0" image of its type and is dimmed to 0.3 alpha,
                // the same look as an unticked checkbox.
                holder.itemView.findViewById<ImageView>(R.id.power_image)
                    .setImageResource(
                        GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                            applianceList[position].getPowerModuleType(),
                            "0", context!!
                        )
                    )
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                holder.itemView.findViewById<CheckBox>(
                    R.id.power_checkbox
                ).isChecked = false
                holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                    0.3f
                holder.itemView.findViewById<ImageView>(
                    R.id.power_image
                ).alpha = 0.3f
            } else {
                if (applianceList[position].getApplianceStatus() ==
                    "1"
                ) {
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    )
                        .setImageResource(
                            GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                applianceList[position].getPowerModuleType(),
                                "1", context!!
                            )
                        )
                    holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                    holder.itemView.findViewById<CheckBox>(
                        R.id.power_checkbox
                    ).isChecked = true
                    holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                        1f
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    ).alpha = 1f
                } else {
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    )
                        .setImageResource(
                            GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                applianceList[position].getPowerModuleType(),
                                "0", context!!
                            )
                        )
                    // Off modules get tag 1 so the next image tap switches them on; on modules get
                    // tag 0.
                    holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                    holder.itemView.findViewById<CheckBox>(
                        R.id.power_checkbox
                    ).isChecked = true
                    holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                        1f
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    ).alpha = 1f
                }
            }
            // Same rule as the light checkbox: ticking includes the module as off with tag 1 so
            // the next tap turns it on, and unticking excludes it ("a") and dims it.
            holder.itemView.findViewById<CheckBox>(
                R.id.power_checkbox
            )
                .setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {

                        applianceList[position].setApplianceStatus("0")
                        holder.itemView.findViewById<ImageView>(R.id.power_image)
                            .tag = 1
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                            1f
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).alpha = 1f
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .setImageResource(
                                GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                    applianceList[position].getPowerModuleType(),
                                    "0", context!!
                                )
                            )
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .tag = 0

                        applianceList[position].setApplianceStatus("a")
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                            0.3f
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).alpha = 0.3f
                    }
                }
            holder.itemView.findViewById<ImageView>(R.id.power_image)
                .setOnClickListener {
                    // Same walk-through as the light image: a tap on an excluded module includes
                    // it as off ("0", tag 1), and the next tap switches it on ("1", tag 0).
                    if (!holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked) {
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                    }
                    // Tag 1 means the module is currently off, so this tap switches it on.
                    if (holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 1) {
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .setImageResource(
                                GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                    applianceList[position].getPowerModuleType(),
                                    "1", context!!
                                )
                            )
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).tag = 0
                        applianceList[position].setApplianceStatus("1")
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .setImageResource(
                                GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                    applianceList[position].getPowerModuleType(),
                                    "0", context!!
                                )
                            )

                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).tag = 1
                        applianceList[position].setApplianceStatus("0")
                    }
                }

        }

        override fun getItemCount(): Int {
            return applianceList.size
        }
    }
}
