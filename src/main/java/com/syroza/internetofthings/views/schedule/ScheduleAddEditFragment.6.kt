package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setImageAttr

/** THE SCHEDULE ADDING OR EDITTING FRAGMENT */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    // OPENSANS
    private lateinit var openSansBold: Typeface
    private lateinit var openSansNormal: Typeface

    private lateinit var schedule_appliances_view: View
    var selectedAppliances: ArrayList<ApplianceData>? = ArrayList()

    /**
     * Shows the first selected appliance as a curtain and wires the open, close and duration
     * buttons. Call it only after schedule_appliances_view is assigned and while the fragment is
     * attached, since context!! throws otherwise.
     */
    @SuppressLint("SetTextI18n")
    private fun setCurtainStatus() {
        // Only index 0 is read, so selectedAppliances must be non-null and non-empty here.
        schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_name_text).text = selectedAppliances!![0].applianceName

        // first character: '2' = closing, '1' = opening; the rest is the duration percentage
        var curtainCurrentValue = selectedAppliances!![0].applianceStatus

        // "a" is mapped to "110", which the '1' branch shows as opening with "10%".
        if (curtainCurrentValue == "a")
            curtainCurrentValue = "110"

        // An empty status throws here. A status starting with neither '1' nor '2' leaves the views
        // and the stored status unchanged.
        if (curtainCurrentValue[0] == '2') {
            val values = curtainCurrentValue.substring(1, curtainCurrentValue.length)
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$values%"

            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = openSansBold
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = openSansNormal
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            // Tag 1 marks the pressed direction button and 0 the other one.
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 1

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 0

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 1f
            // Writes the value back so that a mapped "a" is stored as "110".
            selectedAppliances!![0].applianceStatus = curtainCurrentValue

        } else if (curtainCurrentValue[0] == '1') {
            val values = curtainCurrentValue.substring(1, curtainCurrentValue.length)
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$values%"

            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = openSansBold
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = openSansNormal
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenPressed)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 1

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainCloseNormal)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 0

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1f
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            selectedAppliances!![0].applianceStatus = curtainCurrentValue
        }

        // This repeats the '2' branch styling, so keep both in step when either changes.
        schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setOnClickListener {
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).typeface = openSansBold
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).typeface = openSansNormal
            schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, context!!))

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).alpha = 1f

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_close_button).tag = 1

            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).tag = 0

            // drop the trailing '%' and store as a closing status
            val durationText = schedule_appliances_view.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            // Relies on the text ending in '%' as set above. For example, "45%" gives "45" and is
            // stored as "245". An empty text makes this substring throw.
            val values = durationText.substring(0, durationText.length - 1)
            selectedAppliances!![0].applianceStatus = "2$values"
        }

        schedule_appliances_view.findViewById<ImageView>(R.id.curtain_open_button).setOnClickListener { view -> onCurtainOpenClick(view) }

        schedule_appliances_view.findViewById<ImageView>(R.id.duration_minus_button).setOnClickListener { view -> onDurationMinusClick(view) }

        schedule_appliances_view.findViewById<ImageView>(R.id.duration_plus_button).setOnClickListener { view -> onDurationPlusClick(view) }
    }
}
