package com.syroza.internetofthings.views.schedule

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution

class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    private var selectedAppliances: ArrayList<ApplianceData>? = null


    inner class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {

        inner class LightFanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        // Checks the red light card, enables its seekbar and resets the appliance status
        private fun onRedLightClick(
            holder: LightFanViewHolder,
            fragment: ScheduleAddEditFragment,
            position: Int,
            view: View
        ) {


            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked = true
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled = true
            /**
             * The status is replaced whatever it held before.
             */
            selectedAppliances!![position].applianceStatus = "0,000,000,000"

            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag=0
            /**
             * Full opacity on every part of the card.
             */
            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1.0f
            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1.0f
            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha =1.0f
            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha = 1.0f
            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha = 1.0f
            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha = 1.0f

        }

        /**
         * A null list counts as empty, so the position-based methods that assert non-null are only
         * reached once it is set.
         */
        override fun getItemCount() = if(selectedAppliances==null) 0 else selectedAppliances!!.size

        // View type is chosen by the two-letter prefix of the appliance id
        override fun getItemViewType(position: Int): Int {
            // Ids must have at least two characters, or substring throws; any other prefix falls
            // through to the adapter's default type, 0.
            val strLight: String = selectedAppliances!![position].applianceId.substring(0, 2)
            when (strLight) {
                "DL"-> {
                    // A dimmable "DL" item gets its own type, 19; a non-dimmable one shares type
                    // 17 with "LI".
                    return if(selectedAppliances!![position].dimmableStatus==1) 19 else 17
                }
                "FA"-> {
                    return 18
                }
                "LI" -> return 17
                "PM" -> return 20
                "RL" -> return 35
            }
            return super.getItemViewType(position)
        }
    }

}
