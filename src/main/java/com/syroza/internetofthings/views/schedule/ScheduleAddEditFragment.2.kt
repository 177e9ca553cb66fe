package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import java.util.ArrayList

/*
 * Part of the ScheduleAddEditFragment class. This part fills the appliance area of the
 * schedule screen: for a single appliance that is not a light, fan or similar switch it
 * picks a row layout by appliance type, otherwise it builds the light and fan grid.
 * Members used here but declared in other parts of the class:
 * private fun setAcStatus()
 * private fun setCurtainStatus()
 * private fun setDthStatus()
 * private fun setDvdStatus()
 * private fun setHomeTheaterStatus()
 * private fun setMoodlightStatus()
 * private fun setProjectorStatus()
 * private fun setTvStatus()
 * class LightFanAdapter : RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    lateinit var schedule_appliances_view: View
    var selectedAppliances: ArrayList<ApplianceData>? = null


    /*Inflates appliance view*/
    @SuppressLint("InflateParams")
    private fun inflateAppliances() {
        // A null list returns before anything is touched, so the appliance note, list and schedule
        // groups keep their previous visibility.
        if (selectedAppliances == null) {
            return
        }
        // The grid is used for zero or several appliances, or for one whose id contains LI, RL,
        // DL, FA or PM anywhere. The leading and trailing .* make matches() act as a contains
        // test. Only a single appliance without those codes gets a dedicated row layout.
        if (selectedAppliances!!.size != 1 || Regex(".*(LI|RL|DL|FA|PM).*").matches(selectedAppliances!![0].applianceId)) {
            // The grid is 6 cells wide on large screens and 4 otherwise. The span lookup below
            // fills a whole row with this same value.
            val sp1 = if (resources.getBoolean(R.bool.isLarge)) 6 else 4
            // The view from an earlier call is removed first, so calling this again replaces the
            // appliance area instead of stacking another copy under it.
            if (requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).removeView(schedule_appliances_view)
            }
            // Inflated without a parent, so the root's XML layout params are dropped and addView
            // supplies the list's default params.
            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_light_group, null)

            // The divider is resized only when the layout has one and shows it.
            if (schedule_appliances_view.findViewById<View>(R.id.light_group_view) != null && schedule_appliances_view.findViewById<View>(
                    R.id.light_group_view
                ).visibility == View.VISIBLE
            ) {
                val layoutParams = schedule_appliances_view.findViewById<View>(R.id.light_group_view).layoutParams
                // Converts 1dp to whole pixels, rounded to the nearest pixel. Density 2.0 gives
                // 2.5, truncated to 2. Density 2.75 gives 3.25, truncated to 3.
                layoutParams.height =
                    (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                schedule_appliances_view.findViewById<View>(R.id.light_group_view).layoutParams = layoutParams
                schedule_appliances_view.findViewById<View>(R.id.light_group_view).setBackgroundColor(
                    ThemeUtils.getData(
                        R.attr.textColor,
                        requireContext()
                    )
                )
            }

            val gridLayoutManager = GridLayoutManager(requireContext(), sp1)

            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Spans are chosen from the first two characters of the id. An id shorter than
                    // two characters throws here. The position indexes selectedAppliances
                    // directly, so it must line up with LightFanAdapter's positions.
                    val ch = selectedAppliances!![position].applianceId.substring(0, 2)
                    when (ch) {
                        "DL" -> {
                            // With 4 columns, a dimmable DL fills its own row, while non-dimmable
                            // DL items sit four to a row.
                            return if (selectedAppliances!![position].dimmableStatus == 1) {
                                sp1
                            } else {
                                1
                            }
                        }
                        "RL", "FA" -> {
                            return sp1
                        }
                        else -> return 1
                    }
                }
            }
            schedule_appliances_view.findViewById<RecyclerView>(R.id.light_group).layoutManager =
                gridLayoutManager
            schedule_appliances_view.findViewById<RecyclerView>(R.id.light_group).adapter = LightFanAdapter()
            // Stops the grid from taking part in nested scrolling with an outer scrolling parent.
            schedule_appliances_view.findViewById<RecyclerView>(R.id.light_group).isNestedScrollingEnabled = false
            requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list)
                .addView(schedule_appliances_view)

        } else {
            val data: ApplianceData = selectedAppliances!![0]
            if (requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).removeView(schedule_appliances_view)
            }
            // Reached only for exactly one appliance whose id has none of the grid codes. The
            // two-letter prefix picks the row family.
            when (data.applianceId.substring(0, 2)) {
                "WR", "WL" -> {
                    // IR remotes: the row layout follows the appliance type
                    when (data.applianceType) {
                        "TV" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_tv_item, null)
                            // The per-item checkbox is hidden, and the divider below is thinned to
                            // 1dp in the theme's text colour. The same steps repeat for every
                            // single-appliance row.
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_tv_checkbox).visibility = View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.tv_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.tv_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.tv_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            // Each set...Status() call comes after schedule_appliances_view
                            // already holds the newly inflated row.
                            setTvStatus()
                        }
                        "AC" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_ac_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_ac_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.ac_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.ac_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.ac_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setAcStatus()
                        }
                        "DTH" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_dth_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_dth_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.dth_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.dth_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.dth_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setDthStatus()
                        }
                        "DVD/BD PLAYER" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_dvd_player_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_dvd_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.dvd_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.dvd_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.dvd_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setDvdStatus()
                        }
                        "HOME THEATRE" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_home_theatre_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_hometh_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.hometh_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.hometh_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.hometh_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setHomeTheaterStatus()
                        }

                        "PROJECTOR" -> {
                            schedule_appliances_view = layoutInflater.inflate(R.layout.scene_projector_item, null)
                            schedule_appliances_view.findViewById<CheckBox>(R.id.scene_projector_checkbox).visibility =
                                View.GONE
                            val layoutParams = schedule_appliances_view.findViewById<View>(R.id.projector_item_view).layoutParams
                            layoutParams.height =
                                (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                            schedule_appliances_view.findViewById<View>(R.id.projector_item_view).layoutParams = layoutParams
                            schedule_appliances_view.findViewById<View>(R.id.projector_item_view)
                                .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                            setProjectorStatus()
                        }
                        else -> View(requireContext())
                    }
                }
                "RG", "ML" -> {
                    schedule_appliances_view = layoutInflater.inflate(R.layout.scene_moodlight_item, null)
                    schedule_appliances_view.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).visibility =
                        View.GONE
                    val layoutParams = schedule_appliances_view.findViewById<View>(R.id.moodlight_item_view).layoutParams
                    layoutParams.height =
                        (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                    schedule_appliances_view.findViewById<View>(R.id.moodlight_item_view).layoutParams = layoutParams
                    schedule_appliances_view.findViewById<View>(R.id.moodlight_item_view)
                        .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                    setMoodlightStatus()
                }
                "CM" -> {
                    schedule_appliances_view = layoutInflater.inflate(R.layout.scene_curtain_item_new, null)
                    schedule_appliances_view.findViewById<CheckBox>(R.id.scene_curtain_checkbox).visibility =
                        View.GONE
                    // Only the curtain row forces its divider visible before sizing it. The other
                    // rows leave the divider's visibility as inflated.
                    schedule_appliances_view.findViewById<View>(R.id.curtain_item_view).visibility = View.VISIBLE
                    val layoutParams = schedule_appliances_view.findViewById<View>(R.id.curtain_item_view).layoutParams
                    layoutParams.height =
                        (1 * requireContext().resources.displayMetrics.density + 0.5f).toInt()
                    schedule_appliances_view.findViewById<View>(R.id.curtain_item_view).layoutParams = layoutParams
                    schedule_appliances_view.findViewById<View>(R.id.curtain_item_view)
                        .setBackgroundColor(ThemeUtils.getData(R.attr.textColor, requireContext()))
                    setCurtainStatus()
                }
                else -> View(requireContext())
            }

            requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list)
                .addView(schedule_appliances_view)
        }
        // This runs on both paths, including an empty list. Once the appliance area is built, the
        // note, the list and the everyday, time and weekday pickers are all shown.
        requireView().findViewById<TextView>(R.id.appliance_note).visibility = View.VISIBLE
        Log.e("note==","in inflateAppliances()22 note visible")
        requireView().findViewById<LinearLayout>(R.id.schedule_appliance_list).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.everyday_group).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.select_time_group).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.week_days_group).visibility = View.VISIBLE
    }

}
