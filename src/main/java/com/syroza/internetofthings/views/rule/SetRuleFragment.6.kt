package com.syroza.internetofthings.views.rule

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.ThemeUtils

class SetRuleFragment : Fragment() {

    /**
     * This must be assigned before setCurtainStatus runs, because every view lookup goes through
     * it.
     */
    lateinit var ruleAppliancesView: View

    var selectedAppliances: ArrayList<ApplianceData>? = null

    /**
     * While these are null, setTypeface falls back to the default typeface.
     */
    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null

    /**
     * Shows the first selected curtain's state (open/close and percentage) and wires up
     * the open, close, minus and plus buttons of the curtain rule view.
     */
    @SuppressLint("SetTextI18n")
    private fun setCurtainStatus() {
        var curtainCurrentStatus: String
        var ignoreLastCharacter: String

        val curtainName = ruleAppliancesView
            .findViewById<View>(R.id.scene_curtain_name_text) as TextView
        // selectedAppliances must be non-null and non-empty. Only the first entry is read and
        // written.
        curtainName.text = selectedAppliances!![0].applianceName

        curtainCurrentStatus = selectedAppliances!![0].applianceStatus

        // A status of "a" is handled as "110": the open state, with "10" as the percentage text.
        if (curtainCurrentStatus == "a") {
            curtainCurrentStatus = "110"
        }

        // The first character picks the state: '2' highlights close and '1' highlights open. Any
        // other first character leaves these views untouched, but the buttons below are still
        // wired. An empty status throws here.
        if (curtainCurrentStatus[0] == '2') {

            // Drops the leading state character, so "250" gives "50", shown as "50%".
            ignoreLastCharacter = curtainCurrentStatus.substring(1, curtainCurrentStatus.length)

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text =
                "$ignoreLastCharacter%"

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansBold
            )

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )


            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            // Tag 1 marks the highlighted button and 0 the other one. The highlighted button is
            // drawn at full alpha and the other at 0.3.
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 1

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 0

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 0.3f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 1f

            // Writes the status back, so a status that arrived as "a" is stored as "110".
            selectedAppliances!![0].applianceStatus = curtainCurrentStatus

        } else if (curtainCurrentStatus[0] == '1') {
            ignoreLastCharacter = curtainCurrentStatus.substring(1, curtainCurrentStatus.length)
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text =
                "$ignoreLastCharacter%"

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansBold
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenPressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 1

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainCloseNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 0

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 1f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 0.3f

            selectedAppliances!![0].applianceStatus = curtainCurrentStatus
        }


        ruleAppliancesView
            .findViewById<View>(R.id.curtain_close_button).setOnClickListener { view ->
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansBold
            )

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )

            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 0.3f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 1f

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainClosePressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 1
            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 0


            val duration =
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()
            // Strips the trailing '%' and prefixes '2' for close. For example, "50%" becomes
            // status "250", and "05%" keeps its zero and becomes "205".
            val rmDuration = duration.substring(0, duration.length - 1)


            selectedAppliances!![0].applianceStatus = "2$rmDuration"

        }



        ruleAppliancesView
            .findViewById<View>(R.id.curtain_open_button).setOnClickListener { view ->
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTypeface(
                openSansBold
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_open_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_select_color,
                    context!!
                )
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTypeface(
                openSansNormal
            )
            (ruleAppliancesView
                .findViewById<View>(R.id.scene_curtain_close_text) as TextView).setTextColor(
                ThemeUtils.getData(
                    R.attr.curtain_btn_deselect_color,
                    context!!
                )
            )

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_open_button).setImageAttr(R.attr.curtainOpenPressed)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).tag = 1

            ruleAppliancesView
                .findViewById<ImageView>(R.id.curtain_close_button).setImageAttr(R.attr.curtainCloseNormal)
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).tag = 0

            ruleAppliancesView
                .findViewById<View>(R.id.curtain_open_button).alpha = 1f
            ruleAppliancesView
                .findViewById<View>(R.id.curtain_close_button).alpha = 0.3f

            val duration =
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()
            // Works like the close button but with a '1' prefix, so "50%" becomes status "150".
            val rmDuration = duration.substring(0, duration.length - 1)

            selectedAppliances!![0].applianceStatus = "1$rmDuration"

        }

        ruleAppliancesView
            .findViewById<View>(R.id.duration_minus_button).setOnClickListener { view ->

            var currentValue =
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()

            // The text must end in '%', and what remains must parse as an integer, or toInt
            // throws.
            currentValue = currentValue.substring(0, currentValue.length - 1)

            var decrementedValue = currentValue.toInt()

            // Values from 10 to 99 step down without padding, so 10 becomes "9%". Values from 1 to
            // 9 step down with a leading zero, so 5 becomes "04%". At 0 only a toast is shown, and
            // 100 or more is left as it is.
            if (decrementedValue < 100 && decrementedValue > 9) {
                decrementedValue--
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                    .text = "$decrementedValue%"

            } else if (decrementedValue in 1..9) {
                decrementedValue--
                (ruleAppliancesView
                    .findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                    .text = "0$decrementedValue%"
            } else if (decrementedValue == 0) {
                closeToast("minimum reached")
            }

            // This runs even when the value was left unchanged at a limit.
            cur_duration = decrementedValue

            selectedAppliances!![0].applianceStatus = "1$decrementedValue"
        }
        ruleAppliancesView
            .findViewById<View>(R.id.duration_plus_button).setOnClickListener { view ->

            var currentValue = (ruleAppliancesView.findViewById<View>(R.id.scene_curtain_duration_txt) as TextView).text.toString()

            currentValue = currentValue.substring(0, currentValue.length - 1)

            var incrementedValue = currentValue.toInt()

            // Values below 99 step up and are padded to two digits while under 10, so 8 becomes
            // "09%". At 99 the value stays 99 with no toast; only exactly 100 shows the toast.
            if (incrementedValue < 99) {
                incrementedValue++

                if (incrementedValue < 10) {
                    (ruleAppliancesView.findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                        .text = "0$incrementedValue%"
                } else {
                    (ruleAppliancesView.findViewById<View>(R.id.scene_curtain_duration_txt) as TextView)
                        .text = "$incrementedValue%"
                }

            } else if (incrementedValue == 100) {
                closeToast("maximum reached")
            }
            cur_duration = incrementedValue

            selectedAppliances!![0].applianceStatus = "1$incrementedValue"
        }
    }
}
