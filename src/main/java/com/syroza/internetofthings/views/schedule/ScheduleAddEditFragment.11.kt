package com.syroza.internetofthings.views.schedule

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import java.util.ArrayList
import java.util.Locale

/**
 * Fragment for adding or editing a schedule, and a listener for schedule-set results. Only the
 * first entry of selectedAppliances is read or written below.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

  private lateinit var schedule_appliances_view: View
  var selectedAppliances: ArrayList<ApplianceData>? = ArrayList()

  /**
   * Shows and edits a moodlight status of the form "P,RRR,GGG,BBB". This needs a non-null,
   * non-empty selectedAppliances, schedule_appliances_view already assigned, and an attached
   * fragment for context!!. Without these it throws.
   */
  private fun setMoodlightStatus() {
    var appStatus: String = selectedAppliances!![0].applianceStatus
    /*
     * appStatus should be in this format = 1,255,081,050
     * means power = ON,     r = 255    g = 081     b = 050
     * means power = OFF, then appStatus == 0,000,000,000
     */
    if (appStatus == "a") {
      /* just set power off status. */
      appStatus = "0,000,000,000"
    }
    var colorArray: Array<String>
    // Only a leading '1' or '0' updates the views and the power tag. Any other first character
    // leaves them as they were, but the listeners below are still attached.
    when (appStatus[0]) {
      '1' -> {
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
            ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, context!!)
        )
        // The tag holds the power state as an Int. The click handler and all three bar listeners
        // read it.
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
        colorArray = appStatus.split(",").toTypedArray()
        Log.e("colorArray==", "colorArray =$colorArray")
        // Only the field count is checked here. A count other than four falls back to black with
        // power on. Each field still goes through toInt(), which accepts leading zeros, so "081"
        // becomes 81.
        if (colorArray.size != 4) {
          Log.e(
              "ScheduleData==",
              "in TYPE_MOODLIGHT appId =" + selectedAppliances!![0].applianceId + " appStatus = " + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000"
          )
          colorArray = arrayOf("1", "000", "000", "000")
        }
        // These progress values are set before the listeners at the end of this method are
        // attached. On the first call they do not write the status back. For "1,255,081,050" the
        // bars become 255, 81 and 50.
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
          colorArray[1].toInt()
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
          colorArray[2].toInt()
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
          colorArray[3].toInt()
        // Alpha is fixed at 255, so the preview is always opaque.
        val nowColor: Int = Color.argb(255, colorArray[1].toInt(), colorArray[2].toInt(), colorArray[3].toInt())
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
            .setImageDrawable(CircleColourDrawable(nowColor))
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true
        // Full alpha marks the controls as active. The off state dims them to 0.3.
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1.0f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1.0f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1.0f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1.0f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1.0f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1.0f
      }
      '0' -> {
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
            ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, context!!)
        )
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
        // The bars are zeroed in the off state. Turning the power on afterwards reads 0, 0, 0 and
        // stores "1,000,000,000", not the colour that was in effect before.
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress = 0
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress = 0
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress = 0
        val nowColor: Int = Color.argb(255, 0, 0, 0)
        schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
            .setImageDrawable(CircleColourDrawable(nowColor))
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
        // The off status is written back in its full form, so an incoming "a" is stored as
        // "0,000,000,000".
        selectedAppliances!![0].applianceStatus = "0,000,000,000"
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
        schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
        schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f
      }
    }
    // The click handler toggles between the two tag values. If the tag was never set, neither
    // branch runs.
    schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power)
        .setOnClickListener { v: View? ->
          if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext())
            )
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true
            val red: Int =
              schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
            val green: Int =
              schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
            val blue: Int =
              schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
            // Turning the power on rebuilds the status from the current bar positions rather than
            // from any earlier status string.
            selectedAppliances!![0].applianceStatus = java.lang.String.format(
                Locale.getDefault(), "1,%03d,%03d,%03d",
                red, green, blue
            )
            val nowColor: Int = Color.argb(255, red, green, blue)
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                .setImageDrawable(CircleColourDrawable(nowColor))
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 1.0f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 1.0f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 1.0f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 1.0f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 1.0f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 1.0f
          } else if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).setImageResource(
                ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, requireContext())
            )
            schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
            // Turning the power off discards the colour in the stored status. The bar positions
            // are kept, so turning the power on again restores them.
            selectedAppliances!![0].applianceStatus = "0,000,000,000"
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha = 0.3f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha = 0.3f
            schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha = 0.3f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha = 0.3f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha = 0.3f
            schedule_appliances_view.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha = 0.3f
          }
        }
    // Each bar's listener reads the other two bars. The stored status therefore always reflects
    // all three current positions, not just the bar that moved.
    schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(
            seekBar: SeekBar?,
            redCol: Int,
            b: Boolean
          ) {
            // Changes are written only while the power tag is 1. In the off state, changing the
            // progress leaves "0,000,000,000" untouched.
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
              val greenCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
              val blueCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
              val nowColor: Int = Color.argb(255, redCol, greenCol, blueCol)
              schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                  .setImageDrawable(CircleColourDrawable(nowColor))
              // %03d keeps every field three digits wide, so the status keeps the same fixed shape
              // as the one parsed above. For example, red 5, green 81 and blue 200 give
              // "1,005,081,200".
              val appStatus: String = "1," + String.format("%03d", redCol) +
                  "," + String.format("%03d", greenCol) +
                  "," + String.format("%03d", blueCol)
              selectedAppliances!![0].applianceStatus = appStatus
              Log.e("MOODLIGHT==", "redCol =$redCol appStat = 1,$redCol,$greenCol,$blueCol")
            }
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {}
          override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(
            seekBar: SeekBar?,
            greenCol: Int,
            b: Boolean
          ) {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
              val redCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
              val blueCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
              val nowColor: Int = Color.argb(255, redCol, greenCol, blueCol)
              schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                  .setImageDrawable(CircleColourDrawable(nowColor))
              val appStatus: String = "1," + String.format("%03d", redCol) +
                  "," + String.format("%03d", greenCol) +
                  "," + String.format("%03d", blueCol)
              selectedAppliances!![0].applianceStatus = appStatus
              Log.e("MOODLIGHT==", "greenCol =$greenCol appStat = 1,$redCol,$greenCol,$blueCol")
            }
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {}
          override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(
            seekBar: SeekBar?,
            blueCol: Int,
            b: Boolean
          ) {
            if (schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
              val redCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
              val greenCol: Int =
                schedule_appliances_view.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
              val nowColor: Int = Color.argb(255, redCol, greenCol, blueCol)
              schedule_appliances_view.findViewById<ImageView>(R.id.scene_moodlight_img)
                  .setImageDrawable(CircleColourDrawable(nowColor))
              val appStatus: String = "1," + String.format("%03d", redCol) +
                  "," + String.format("%03d", greenCol) +
                  "," + String.format("%03d", blueCol)
              selectedAppliances!![0].applianceStatus = appStatus
              Log.e("MOODLIGHT==", "blueCol =$blueCol appStat = 1,$redCol,$greenCol,$blueCol")
            }
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {}
          override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
  }
}
