package com.syroza.internetofthings.views.rule

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setImageAttr
import java.util.ArrayList

class SetRuleFragment : Fragment() {

    private var openSansBold : Typeface? = null
    private var openSansNormal: Typeface? = null

    lateinit var ruleAppliancesView : View


    var selectedAppliances: ArrayList<ApplianceData>? = null

    /**
     * Marks open as selected: open text in bold and fully opaque, close text dimmed. The tags
     * carry the selection, with 1 meaning pressed.
     */
    private fun setCurtainStatus(){
        ruleAppliancesView.apply {
            findViewById<TextView>(R.id.scene_curtain_open_text)
                    .apply {
                        typeface = openSansBold
                        setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, requireContext()))
                    }
            findViewById<TextView>(R.id.scene_curtain_close_text)
                    .apply {
                        typeface = openSansNormal
                        setTextColor(ThemeUtils.getData(R.attr.curtain_btn_deselect_color, requireContext()))
                    }
            findViewById<ImageView>(R.id.curtain_open_button).alpha = 1f
            findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            findViewById<ImageView>(R.id.curtain_open_button)
                    .apply {
                        setImageAttr(R.attr.curtainOpenPressed)
                        // The increment and decrement handlers read this tag to pick the state
                        // digit, so it must match the image shown.
                        tag = 1
                    }
            findViewById<ImageView>(R.id.curtain_close_button)
                    .apply {
                        setImageAttr(R.attr.curtainCloseNormal)
                        tag = 0
                    }
        }
        // The duration text is expected to be a number plus one trailing symbol. Dropping the last
        // character turns "40%" into "40". Empty text makes substring throw.
        val oldStatusBinary = ruleAppliancesView.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString().let {
            it.substring(0, it.length-1)
        }
        // The status string is a state digit followed by the percentage, so "40%" while open is
        // stored as "140". This needs selectedAppliances to be non-null with at least one entry.
        selectedAppliances!![0].applianceStatus = "1${oldStatusBinary}"
    }

    private fun onCurtainOpenClick(i: SetRuleFragment, v: View){
        i.ruleAppliancesView.apply {
            findViewById<TextView>(R.id.scene_curtain_open_text)
                    .apply {
                        typeface = i.openSansBold
                        setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, i.context!!))
                    }
            findViewById<TextView>(R.id.scene_curtain_close_text)
                    .apply {
                        typeface = i.openSansNormal
                        setTextColor(
                                ThemeUtils.getData(
                                        R.attr.curtain_btn_deselect_color,
                                        i.context!!))
                    }
            findViewById<ImageView>(R.id.curtain_open_button).alpha = 1f
            findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            findViewById<ImageView>(R.id.curtain_open_button)
                    .apply {
                        setImageAttr(R.attr.curtainOpenPressed)
                        tag = 1
                    }
            findViewById<ImageView>(R.id.curtain_close_button)
                    .apply {
                        setImageAttr(R.attr.curtainCloseNormal)
                        tag = 0
                    }
        }
        val oldStatusBinary = i.ruleAppliancesView.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString().let {
            it.substring(0, it.length-1)
        }
        // Same format as setCurtainStatus: "1" plus the percentage with its last character
        // removed.
        i.selectedAppliances!![0].applianceStatus = "1${oldStatusBinary}"
    }

    private fun onCurtainCloseClick(i: SetRuleFragment, v : View){
        i.ruleAppliancesView.apply {
            findViewById<TextView>(R.id.scene_curtain_open_text)
                    .apply {
                        typeface = i.openSansNormal
                        setTextColor(
                                ThemeUtils.getData(
                                        R.attr.curtain_btn_deselect_color,
                                        i.requireContext()))
                    }
            findViewById<TextView>(R.id.scene_curtain_close_text)
                    .apply {
                        typeface = i.openSansBold
                        setTextColor(
                                ThemeUtils.getData(
                                        R.attr.curtain_btn_select_color,
                                        i.requireContext()))
                    }
            findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            findViewById<ImageView>(R.id.curtain_close_button).alpha = 1f
            findViewById<ImageView>(R.id.curtain_open_button)
                    .apply {
                        setImageAttr(R.attr.curtainOpenNormal)
                        tag = 0
                    }
            findViewById<ImageView>(R.id.curtain_close_button)
                    .apply {
                        setImageAttr(R.attr.curtainClosePressed)
                        tag = 1
                    }
        }
        val oldStatusBinary = ruleAppliancesView.findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString().let {
            it.substring(0, it.length-1)
        }
        // Writes "0" as the state digit. The increment and decrement handlers write "2" when the
        // open tag is not 1.
        selectedAppliances!![0].applianceStatus = "0${oldStatusBinary}"
    }

    private fun onCurtainDecrementClick(i: SetRuleFragment, v : View){
        i.ruleAppliancesView.apply {
            val oldPercentage = findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            val oldPercentageWithoutSymbol = oldPercentage.substring(0, oldPercentage.length - 1)
            // Throws NumberFormatException unless the text is digits followed by exactly one extra
            // character.
            var oldPercentageWithoutSymbolInt = Integer.parseInt(oldPercentageWithoutSymbol)
            // Only values above 10 are lowered, so the floor is 10. "20%" becomes "10%", and "10%"
            // is left unchanged.
            if(oldPercentageWithoutSymbolInt>10) {
                oldPercentageWithoutSymbolInt -= 10
                findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$oldPercentageWithoutSymbolInt%"
                // The tag is compared with the boxed Int 1, so a null or non-Int tag counts as not
                // open.
                val curtainStatusBoolean = (findViewById<ImageView>(R.id.curtain_open_button).tag == 1)
                // "1" when the open button is selected, otherwise "2". At 40 this gives "140" or
                // "240".
                i.selectedAppliances!![0].applianceStatus = if(curtainStatusBoolean) "1${oldPercentageWithoutSymbolInt}" else "2${oldPercentageWithoutSymbolInt}"
            }
        }
    }

    private fun onCurtainIncrementClick(i: SetRuleFragment, v: View){
        i.ruleAppliancesView.apply {
            val oldPercentage = findViewById<TextView>(R.id.scene_curtain_duration_txt).text.toString()
            val oldPercentageWithoutSymbol = oldPercentage.substring(0, oldPercentage.length - 1)
            var oldPercentageWithoutSymbolInt = Integer.parseInt(oldPercentageWithoutSymbol)
            // Values up to 90 are raised, so the ceiling is 100. "90%" becomes "100%", while
            // "100%" is unchanged.
            if(oldPercentageWithoutSymbolInt<=90) {
                oldPercentageWithoutSymbolInt += 10
                findViewById<TextView>(R.id.scene_curtain_duration_txt).text = "$oldPercentageWithoutSymbolInt%"
                val curtainStatusBoolean = (findViewById<ImageView>(R.id.curtain_open_button).tag == 1)
                i.selectedAppliances!![0].applianceStatus = if(curtainStatusBoolean) "1${oldPercentageWithoutSymbolInt}" else "2${oldPercentageWithoutSymbolInt}"
            }
        }
    }

    private fun setDthStatus(){
        ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_name).text = selectedAppliances!![0].applianceName
        // An empty status is replaced with "0" before it is indexed, because applianceStatus[0]
        // would throw on an empty string.
        if(selectedAppliances!![0].applianceStatus.isEmpty()) {
            Log.e("ruleData==", "in TYPE_DTH appId =" + selectedAppliances!![0].applianceId + " appStatus = "
                    + selectedAppliances!![0].applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS")
            selectedAppliances!![0].applianceStatus = "0"
        }
        var applianceStatusBinary = selectedAppliances!![0].applianceStatus
        // a status of "a" is treated as "0"
        if(applianceStatusBinary == "a")
            applianceStatusBinary = "0"
        // A first character other than '1' or '0' matches neither branch, so the power, channel
        // and search views keep their current state.
        when(applianceStatusBinary[0]) {
            '1' -> {
                ruleAppliancesView.findViewById<ImageView>(R.id.scene_dth_power).apply{
                    setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, this@SetRuleFragment.context!!))
                    tag = 1
                }


                // Everything after the leading '1' is the channel, so "1123" shows "123". A bare
                // "1" shows the placeholder text.
                val channelNumber = selectedAppliances!![0].applianceStatus.let {
                    if (it.length > 1) it.substring(1, it.length) else "NO CHANNEL SELECTED"
                }

                ruleAppliancesView.findViewById<TextView>(R.id.scene_dth_channel_txt).apply{
                    text = channelNumber
                    alpha = 1f
                }

                ruleAppliancesView.apply{
                    findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 1f
                    findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 1f
                    findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 1f
                }
            }

            '0' -> {
                ruleAppliancesView.apply {
                    findViewById<ImageView>(R.id.scene_dth_power).apply{
                        setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonSelector, this@SetRuleFragment.context!!))
                        tag = 0
                    }
                    findViewById<TextView>(R.id.scene_dth_channel_txt).apply {
                        text = "NO CHANNEL SELECTED"
                        // The stored status is reset to a bare "0", which drops any channel
                        // digits.
                        selectedAppliances!![0].applianceStatus = "0"
                        alpha = 0.3f
                    }
                    findViewById<ImageView>(R.id.scene_dth_search_bar).alpha = 0.3f
                    findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha = 0.3f
                    findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha = 0.3f
                }
            }
        }

        ruleAppliancesView.apply {

            findViewById<ImageView>(R.id.scene_dth_power).setOnClickListener{
                // The tag is read before onDthPowerClicked runs. A tag of 1 means the power is on
                // and this click turns it off, so the search bar listener is removed.
                val isDthTurnedOn = (it.tag == 1)
                if(isDthTurnedOn)
                    findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener(null)
                else
                    findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener{onDthSearchBarClicked(it)}

                onDthPowerClicked(it)
            }
            // This attaches the search listener whatever the power state is when the view is set
            // up.
            findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener{onDthSearchBarClicked(it)}
        }

    }

    private fun onDthPowerClicked(v: View) {
        ruleAppliancesView.apply {
            val isDthTurnedOn = (findViewById<ImageView>(R.id.scene_dth_power).tag == 1)
            // When on (tag 1), the status becomes "0". When off, the button is turned green, the
            // tag is set to 1, and the status becomes "1" with no channel.
            val currentDthStatusBinary =
                    if(isDthTurnedOn){
                        "0"
                    } else {
                        findViewById<ImageView>(R.id.scene_dth_power).setImageResource(ThemeUtils.getResourceId(R.attr.roundPowerButtonGreen, requireContext()))
                        findViewById<ImageView>(R.id.scene_dth_power).tag = 1
                        findViewById<TextView>(R.id.scene_dth_channel_txt).text = "NO CHANNEL SELECTED"
                        findViewById<ImageView>(R.id.scene_dth_search_bar).setOnClickListener{onDthSearchBarClicked(it)}
                        "1"
                    }
            selectedAppliances!![0].applianceStatus = currentDthStatusBinary
        }
    }

    private fun onDthSearchBarClicked(v:View) {
        val dialog = AlertDialog.Builder(requireContext()).setView(this.layoutInflater.inflate(R.layout.search_channel_dialog, null, false)).create()

    }

}
