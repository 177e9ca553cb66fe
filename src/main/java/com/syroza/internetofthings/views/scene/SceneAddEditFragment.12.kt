package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import com.syroza.internetofthings.views.customviews.PlusMinusButton
import com.syroza.internetofthings.views.homecontrol.HomeActivity

/**
 * Binds the appliances of the rooms in selectedRooms. Every control writes its choice into
 * applianceStatus of those shared entries, so the entries themselves carry the result the user
 * builds.
 */
class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {
    /**
     * Starts as "NA". The only value this file reacts to is "addSceneForRoom", which makes red
     * light rows rewrite three-field statuses on each bind.
     */
    private var callFrom: String = "NA"
    /**
     * Must be assigned before any row whose bind calls getRemoteType, i.e. types 25, 23, 33 and
     * 22. Reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var db: DatabaseManager
    /**
     * Must be assigned before the adapter binds. It is read on every bind and again inside every
     * listener, so the entries it holds are live state, not a snapshot.
     */
    lateinit var selectedRooms: ArrayList<RoomData>

    /**
     * One row per entry of selectedRooms[roomPosition].applTypeArrayList. Single-appliance rows
     * use only applianceDetailList[0]. The group rows (20, 17, 18, 19, 21) pass the whole detail
     * list to a nested adapter.
     */
    inner class ApplianceAdapter(private val roomPosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        // A plain holder with no cached views; every bind and listener looks its views up again
        // through itemView.findViewById.
        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        // The suppression covers percent, temperature and channel text set from raw strings rather
        // than resources.
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {

            val type = getItemViewType(position)
            /**
             * Every type needs at least one entry here, group rows included. The log line below
             * reads index 0 before the type is checked, so an empty detail list throws
             * IndexOutOfBoundsException.
             */
            val applianceDetailList =
                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList
            Log.e(
                "ttt==",
                "type =" + getItemViewType(position) + " appId =" + applianceDetailList[0].applianceId
            )

            /**
             * The keys are the values getItemViewType returns for this row. Each branch binds its
             * own layout's view ids, and a type with no branch leaves the row as it was inflated
             * or last bound.
             */
            when (type) {
                35
                -> {

                    // The seekbar and checkbox listeners below keep this reference, so they mutate
                    // the entry that was bound rather than looking it up again.
                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.red_light_name).text =
                        data.applianceName

                    // Statuses saved as r,g,b get an on/off prefix
                    if (callFrom == "addSceneForRoom") {
                        // For example "120,000,000" splits into three fields and becomes
                        // "1,120,000,000", and "000,000,000" becomes "0,000,000,000". A
                        // non-numeric first field throws NumberFormatException from toInt. Any
                        // other field count, including a status that already has four fields, is
                        // replaced by "0,000,000,000".
                        val statusArray = data.applianceStatus.split(",").toTypedArray()
                        data.applianceStatus = if (statusArray.size == 3) {
                            if (statusArray[0].toInt() == 0)
                                "0," + data.applianceStatus
                            else
                                "1," + data.applianceStatus
                        } else {
                            "0,000,000,000"
                        }
                    }

                    // 'a' is the unticked state written by the checkbox listener below. '0' means
                    // ticked with the light off, and any other first character means ticked and
                    // on. An empty status throws here.
                    when (data.applianceStatus[0]) {
                        'a' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                                .setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress =
                                0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                                false
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                "0"
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked =
                                false
                            // Unticked rows are drawn at 0.3 alpha. The ticked branches set each
                            // of these views back to 1, so a recycled row does not stay dimmed.
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 0.3f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha =
                                0.3f
                        }
                        '0' -> {
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                                .setImageAttr(R.attr.lightOffImage)
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress =
                                0
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                                true
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                "0"
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked =
                                true
                            // The image tag records which light image is shown, 0 for off and 1
                            // for on. The image click listener reads it to decide which way to
                            // toggle.
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha =
                                1f
                        }
                        else -> {
                            val applianceStatus = data.applianceStatus
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                                .setImageAttr(R.attr.lightOnImage)
                            // The expected shape is an on/off flag followed by three fields. For
                            // example "1,120,000,000" splits into four parts and gives progress
                            // 120 from index 1.
                            var colorArray = applianceStatus.split(",").toTypedArray()
                            Log.e("colorArray==", "colorArray =$colorArray")
                            if (colorArray.size != 4) {
                                Log.e(
                                    "SceneData==",
                                    "in TYPE_RL appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000"
                                )
                                // The fallback has only three elements, so index 1 below reads
                                // "000" and the row shows progress 0.
                                colorArray = arrayOf("000", "000", "000")
                            }
                            val progress = "" + colorArray[1]
                            // The text shows the calculator's result for the stored field, while
                            // the seekbar itself takes the raw field value.
                            val percent = RedLightPercentCalculator()
                                .convertProgressToPercentRedLight(progress.toInt())
                            Log.e(
                                "sceneData==",
                                "TYPE_RL appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " prog =" + progress + " percent =" + percent
                            )
                            // The field must parse as an Int; a non-numeric value throws
                            // NumberFormatException here.
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress =
                                progress.toInt()
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                percent.toString()
                            holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked =
                                true
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                                true
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                            holder.itemView.findViewById<TextView>(R.id.red_light_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.red_light_image).alpha = 1f
                            holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.red_light_progress_label).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.scene_rl_percent_icon).alpha =
                                1f
                        }
                    }

                    // Tapping anywhere on the row flips the checkbox, which runs the checkbox
                    // listener below and rewrites the status.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.red_light_constraint)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked) {
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked =
                                    false
                            } else {
                                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).isChecked =
                                    true
                            }
                        }


                    // Ticking resets the status to "0,000,000,000", so any earlier level is
                    // dropped. Unticking stores "a". The seekbar can be used only while the box is
                    // ticked.
                    holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->

                            if (isChecked) {
                                data.applianceStatus = "0,000,000,000"
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                                    true
                            } else {
                                data.applianceStatus = "a"
                                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).isEnabled =
                                    false
                            }

                        }


                    // Toggles only the image and its tag; applianceStatus is not touched here.
                    holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == 0) {
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                                    .setImageAttr(R.attr.lightOnImage)
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 1
                            } else {
                                Log.e("rlLog==", "elseIf2")
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image)
                                    .setImageAttr(R.attr.lightOffImage)
                                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag = 0
                            }
                        }

                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar)
                        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seek: SeekBar, progress: Int, fromUser: Boolean
                            ) {
                                // Runs for user drags and also for progress set in code, so the
                                // percent text always follows the bar.
                                val redLightPercentCalculation = RedLightPercentCalculator()
                                val percent =
                                    redLightPercentCalculation.convertProgressToPercentRedLight(
                                        progress
                                    )
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                    percent.toString()
                                // The fromUser check stops progress assigned during bind from
                                // overwriting the stored status. Only a drag stores the new value,
                                // and it is stored as the percent string.
                                if (fromUser) {
                                    data.applianceStatus = percent.toString()
                                }

                            }

                            override fun onStartTrackingTouch(seek: SeekBar) {}
                            override fun onStopTrackingTouch(seek: SeekBar) {
                                Log.e("app==", "seekBar appStatus = " + data.applianceStatus)
                            }
                        })

                }
                34
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                    // Accepts either "r,g,b" or "flag,r,g,b". Any other shape falls back to a flag
                    // and three zero fields.
                    var colorArray: Array<String> =
                        data.applianceStatus.split(",").toTypedArray()
                    Log.e("colorArray==", "colorArray =$colorArray")

                    when {
                        // A three-field status gets a flag in front: "1" if any channel is
                        // non-zero, else "0". For example "000,120,000" becomes
                        // ["1","000","120","000"], and "000,000,000" becomes
                        // ["0","000","000","000"]. A non-numeric field throws
                        // NumberFormatException. Only this local array changes;
                        // data.applianceStatus keeps its stored form.
                        colorArray.size == 3 -> {
                            val newColList = ArrayList<String>()
                            var bool = false
                            val colArray = colorArray
                            val size = colArray.size

                            var i = 0
                            while (i < size) {
                                if (colArray[i].toInt() != 0)
                                    bool = true
                                newColList.add(colArray[i])

                                i++
                            }

                            if (bool)
                                newColList.add(0, "1")
                            else
                                newColList.add(0, "0")

                            colorArray = newColList.toTypedArray()
                            Log.e("colorArray==", " newColList =" + newColList)
                        }
                        // A four-field status is already in flag-first form and is used as it is.
                        colorArray.size == 4 -> {
                        }
                        else -> {
                            Log.e(
                                "SceneData==",
                                "in TYPE_MOODLIGHT appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 0,000,000,000"
                            )
                            colorArray = arrayOf("0", "000", "000", "000")
                        }
                    }


                    // The on, off and unticked branches are chosen from the first character of the
                    // stored status, not from colorArray[0]. colorArray only supplies the channel
                    // values at indexes 1 to 3. For example "1,255,0,0" fills red 255 and draws a
                    // red circle. A three-field status is branched on the first digit of its red
                    // field.
                    if (data.applianceStatus[0] == '1') {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
                        // The power tag mirrors the power image, 1 for green and 0 for not green.
                        // The checkbox, circle, label and power listeners all branch on it.
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                            colorArray[1].toInt()
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                            colorArray[2].toInt()
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                            colorArray[3].toInt()

                        // Color.argb expects each channel in 0..255, and the values come straight
                        // from the status fields.
                        val color =
                            Color.argb(
                                255,
                                colorArray[1].toInt(),
                                colorArray[2].toInt(),
                                colorArray[3].toInt()
                            )

                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(color))

                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                            true
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                            true
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                            1f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha =
                            1f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha =
                            1f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                            1f
                    } else if (data.applianceStatus[0] == '0') {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                            0
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                            0
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                            0

                        // The off state previews an opaque black circle with all channel bars at
                        // zero.
                        val color =
                            Color.argb(
                                255,
                                0,
                                0,
                                0
                            )

                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(color))

                        // The channel bars stay disabled until the row is bound again in the on
                        // state.
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                            false
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                            false
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                            1f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha =
                            1f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha =
                            1f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha =
                            1f
                        // These writes override the 1f set just above. The channel labels end up
                        // at 0.3 while the bars stay at full alpha.
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                            0.3f
                    } else {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0

                        // Unticked rows preview a grey circle of 150, 148, 148 and dim every
                        // control.
                        val color =
                            Color.argb(
                                255,
                                150,
                                148,
                                148
                            )

                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                            .setImageDrawable(CircleColourDrawable(color))

                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                            false
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                            false
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha =
                            0.3f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha =
                            0.3f
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                            0.3f
                    }

                    // Ticking with power off passes the current bar values to updateAppColor with
                    // 0 as the last argument. Unticking with power on passes the stored status
                    // with 1.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                    updateAppColor(
                                        appType,
                                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString() + "," +
                                                holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress.toString() + "," +
                                                holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress.toString(),
                                        appType.applianceId, 0
                                    )
                                }
                            } else {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 1) {
                                    updateAppColor(
                                        appType, appType.applianceStatus,
                                        appType.applianceId, 1
                                    )
                                } else {
                                    // Unticking while the power tag is 0 ticks the box again at
                                    // once and unticks it after 3000 ms. Each of these writes runs
                                    // this listener again.
                                    holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                                        true
                                    // Handler() with no Looper argument uses the calling thread's
                                    // Looper, here the main thread where check and click callbacks
                                    // run. The runnable keeps holder, so after 3000 ms it writes
                                    // to whatever row that view shows at that moment.
                                    Handler().postDelayed(
                                        { holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                                            false },
                                        3000
                                    )
                                }
                            }
                        }

                    // Tapping a ticked row unticks it and ticks it again after 3000 ms, while
                    // tapping an unticked row ticks it. Every change runs the checkbox listener
                    // above.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.sc_moodlight_cons)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                                    false
                                Handler().postDelayed(
                                    {
                                        holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                                            true
                                    },
                                    3000
                                )
                            } else {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                                    true
                            }
                        }


                    // The power tag must be 1; otherwise a toast is shown and nothing is sent.
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in circImg onClick ")

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            // The bars give an "r,g,b" string without the flag, e.g. "255,0,128".
                            // tempScene adds a "1,0," prefix but only goes to the log.
                            val rgb =
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}"
                            val tempScene = "1,0,$rgb"
                            Log.e("MoodLightLog==", "tempScene =$tempScene")
                            updateAppColor(
                                appType,
                                rgb,
                                appType.applianceId, 5
                            )
                        }

                    // Each label tap resends the current colour, like the circle tap. The red,
                    // green and blue labels all send all three channels with 5 as the last
                    // argument.
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appType,
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}",
                                appType.applianceId, 5
                            )
                        }

                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appType,
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}",
                                appType.applianceId, 5
                            )
                        }

                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appType,
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}",
                                appType.applianceId, 5
                            )
                        }

                    // This works only while the box is ticked; otherwise a toast asks for it.
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                val red =
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
                                val green =
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
                                val blue =
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

                                // Tag 0 means the power is shown as off, so this press turns it
                                // on: green icon, a preview of the current bars, and "1,r,g,b"
                                // sent.
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                                        .setImageAttr(R.attr.roundPowerButtonGreen)

                                    val color =
                                        Color.argb(
                                            255,
                                            red,
                                            green,
                                            blue
                                        )

                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                                        .setImageDrawable(
                                            CircleColourDrawable(
                                                color
                                            )
                                        )

                                    // For example bars at 255, 0 and 128 send "1,255,0,128" with 0
                                    // as the last argument.
                                    updateAppColor(
                                        appType, "1,$red,$green,$blue", appType.applianceId, 0
                                    )
                                } else {
                                    // The channel values were read above, before the bars are
                                    // zeroed here. So the "0,r,g,b" string sent below still
                                    // carries the last colour, e.g. "0,255,0,128".
                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                                        .setImageAttr(R.attr.roundPowerButtonSelector)
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                                        0
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                                        0
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                                        0

                                    val color =
                                        Color.argb(
                                            255,
                                            0,
                                            0,
                                            0
                                        )

                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                                        .setImageDrawable(
                                            CircleColourDrawable(
                                                color
                                            )
                                        )

                                    updateAppColor(
                                        appType, "0,$red,$green,$blue", appType.applianceId, 0
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }


                    // Progress set in code returns early, so only drags redraw the preview circle.
                    // Releasing the bar sends the colour.
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar)
                        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seek: SeekBar, progress: Int, fromUser: Boolean
                            ) {
                                if (!fromUser) {
                                    return
                                }

                                val color =
                                    Color.argb(
                                        255,
                                        progress,
                                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress,
                                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress
                                    )

                                holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                                    .setImageDrawable(CircleColourDrawable(color))

                            }

                            override fun onStartTrackingTouch(seek: SeekBar) {}
                            // The other two bars are read at release, so the sent string always
                            // holds all three current values, e.g. "200,30,40". tempScene only
                            // goes to the log.
                            override fun onStopTrackingTouch(seekBar: SeekBar) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                val tempScene =
                                    "1,${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}"
                                Log.e("MoodLightLog==", "tempScene =$tempScene")
                                updateAppColor(
                                    appType,
                                    "${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}",
                                    appType.applianceId, 5
                                )
                            }
                        })


                    // This works like the red bar, with green as the moving channel and red and
                    // blue read from their bars.
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar)
                        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seek: SeekBar, progress: Int, fromUser: Boolean
                            ) {
                                if (!fromUser) {
                                    return
                                }

                                val color =
                                    Color.argb(
                                        255, holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress, progress, holder.itemView.findViewById<SeekBar>(
                                            R.id.scene_moodlight_blue_seekbar
                                        ).progress
                                    )

                                holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                                    .setImageDrawable(CircleColourDrawable(color))

                            }

                            override fun onStartTrackingTouch(seek: SeekBar) {}
                            override fun onStopTrackingTouch(seekBar: SeekBar) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                val tempScene =
                                    "1," + "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()}," + "${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}"
                                Log.e("MoodLightLog==", "tempScene =$tempScene")
                                updateAppColor(
                                    appType,
                                    "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()},${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}",
                                    appType.applianceId, 5
                                )
                            }
                        })


                    // This works like the red bar, with blue as the moving channel and red and
                    // green read from their bars.
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar)
                        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(
                                seek: SeekBar,
                                progress: Int,
                                fromUser: Boolean
                            ) {
                                if (!fromUser) {
                                    return
                                }

                                val color =
                                    Color.argb(
                                        255,
                                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress,
                                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress,
                                        progress
                                    )

                                holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                                    .setImageDrawable(CircleColourDrawable(color))

                            }

                            override fun onStartTrackingTouch(seek: SeekBar) {}
                            override fun onStopTrackingTouch(seekBar: SeekBar) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                val tempScene =
                                    "1," + "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()}," + "${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_green_seekbar
                                    ).progress.toString()},${seekBar.progress.toString()}"
                                Log.e("MoodLightLog==", "tempScene =$tempScene")
                                updateAppColor(
                                    appType,
                                    "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_green_seekbar
                                    ).progress.toString()},${seekBar.progress.toString()}",
                                    appType.applianceId, 5
                                )

                            }
                        })
                }
                25
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_tv_name).text =
                        data.applianceName

                    // A getRemoteType result of "2" gives this row a power button and hides the
                    // info icon. Any other result hides the power button, and updates are sent
                    // from the checkbox instead.
                    val tvTypeArray = db.getRemoteType(
                        "TV",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "tv stat = " + data.applianceStatus)
                    // The status is passed through getDefaultAppStatus before the comparisons
                    // below. After that, only exactly "1" or "0" counts as ticked.
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    // "1" means ticked and on, "0" means ticked and off, and anything else is
                    // unticked and dimmed.
                    if (data.applianceStatus == "1") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
                        // Tag 1 marks the power as on. The name, image, checkbox and power
                        // handlers read it.
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag = 1

                        holder.itemView.findViewById<TextView>(R.id.scene_tv_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.tv_info_icon).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_image).alpha = 1f
                    } else if (data.applianceStatus == "0") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_tv_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.tv_info_icon).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_image).alpha = 1f
                    } else {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_tv_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.tv_info_icon).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_image).alpha = 0.3f
                    }

                    if (tvTypeArray == "2") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.tv_info_icon).visibility =
                            View.GONE
                    } else
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).visibility =
                            View.GONE


                    holder.itemView.findViewById<ImageView>(R.id.tv_info_icon).setOnClickListener {

                        holder.itemView.findViewById<LinearLayout>(R.id.tv_info_layout).visibility =
                            View.VISIBLE

                    }

                    // Updates are sent from here only when getRemoteType did not return "2"; for
                    // "2" rows the power button sends them. Ticking with power off passes the
                    // stored status with 0, and unticking with power on passes it with 1.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 0) {
                                    if (tvTypeArray != "2")
                                        updateAppColor(
                                            appType, appType.applianceStatus,
                                            appType.applianceId, 0
                                        )
                                }
                            } else {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 1) {
                                    if (tvTypeArray != "2")
                                        updateAppColor(
                                            appType, appType.applianceStatus,
                                            appType.applianceId, 1
                                        )
                                }
                            }

                        }

                    // This uses the same tick-and-restore pattern as the colour light row: a
                    // ticked row is unticked, then ticked again after 3000 ms.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_tv_cons)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked) {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                                    false
                                Handler().postDelayed(
                                    { holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                                        true },
                                    3000
                                )
                            } else {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                                    true
                            }
                        }


                    // This needs power on and a ticked box. It sends "11" with 4 as the last
                    // argument, and the stored status is not changed here.
                    holder.itemView.findViewById<TextView>(R.id.scene_tv_name)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in onClick tv")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_image)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in circImg onClick tv")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.tv_info_icon)
                        .setOnClickListener {
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appType.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // A power press needs a ticked box. From tag 0 the icon turns green and "0" is
                    // sent with 0; otherwise the icon returns to the selector and "1" is sent with
                    // 1.
                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )

                                    updateAppColor(
                                        appType, "0",
                                        appType.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )

                                    updateAppColor(
                                        appType, "1",
                                        appType.applianceId, 1
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
                23
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_hometh_name).text =
                        data.applianceName

                    // Same rules as the TV row: a getRemoteType result of "2" shows the power
                    // button and hides the info icon.
                    val htTypeArray = db.getRemoteType(
                        "HOME THEATRE",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "ht stat = " + data.applianceStatus)
                    // After normalising, only exactly "1" or "0" counts as ticked; anything else
                    // dims the row.
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    if (data.applianceStatus == "1") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag = 1

                        holder.itemView.findViewById<TextView>(R.id.scene_hometh_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.home_theatre_image).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.ht_info_icon).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).alpha = 1f
                    } else if (data.applianceStatus == "0") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_hometh_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.home_theatre_image).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.ht_info_icon).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).alpha = 1f
                    } else {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_hometh_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.home_theatre_image).alpha =
                            0.3f
                        holder.itemView.findViewById<ImageView>(R.id.ht_info_icon).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).alpha =
                            0.3f
                    }

                    if (htTypeArray == "2") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.ht_info_icon).visibility =
                            View.GONE
                    } else
                        holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).visibility =
                            View.GONE


                    holder.itemView.findViewById<ImageView>(R.id.ht_info_icon)
                        .setOnClickListener {
                            holder.itemView.findViewById<LinearLayout>(R.id.ht_info_layout).visibility =
                                View.VISIBLE
                        }

                    // Updates go out here only for rows whose remote type is not "2". The stored
                    // status is passed with 0 when ticking and with 1 when unticking.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                                    if (htTypeArray != "2")
                                        updateAppColor(
                                            appType, appType.applianceStatus,
                                            appType.applianceId, 0
                                        )
                                }
                            } else {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 1) {
                                    if (htTypeArray != "2")
                                        updateAppColor(
                                            appType, appType.applianceStatus,
                                            appType.applianceId, 1
                                        )
                                }
                            }

                        }

                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_hometh_cons)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked) {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked =
                                    false
                                Handler().postDelayed(
                                    {
                                        holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked =
                                            true
                                    },
                                    3000
                                )
                            } else {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked =
                                    true
                            }
                        }


                    holder.itemView.findViewById<TextView>(R.id.scene_hometh_name)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in onClick ht")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.home_theatre_image)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in circImg onClick ht")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.ht_info_icon)
                        .setOnClickListener {
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appType.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // Like the TV power button: from tag 0, "0" is sent with 0; otherwise "1" is
                    // sent with 1. A ticked box is required.
                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )

                                    updateAppColor(
                                        appType, "0",
                                        appType.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )

                                    updateAppColor(
                                        appType, "1",
                                        appType.applianceId, 1
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
                33
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).text =
                        data.applianceName

                    // Same rules as the TV row: a getRemoteType result of "2" shows the power
                    // button and hides the info icon.
                    val dvdTypeArray = db.getRemoteType(
                        "DVD/BD PLAYER",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "dvd stat = " + data.applianceStatus)
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    if (data.applianceStatus == "1") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1

                        holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image).alpha = 1f
                    } else if (data.applianceStatus == "0") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image).alpha = 1f
                    } else {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image).alpha = 0.3f
                    }

                    if (dvdTypeArray == "2") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).visibility =
                            View.GONE
                    } else
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).visibility =
                            View.GONE


                    holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon)
                        .setOnClickListener {
                            holder.itemView.findViewById<LinearLayout>(R.id.dvd_info_layout).visibility =
                                View.VISIBLE
                        }

                    // Unlike the TV and home theatre rows, both ticking and unticking send "11"
                    // with 4. They still apply only when the remote type is not "2".
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                                    if (dvdTypeArray != "2")
                                        updateAppColor(
                                            appType, "11",
                                            appType.applianceId, 4
                                        )
                                }
                            } else {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 1) {
                                    if (dvdTypeArray != "2")
                                        updateAppColor(
                                            appType, "11",
                                            appType.applianceId, 4
                                        )
                                }
                            }

                        }

                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_dvd_cons)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked =
                                    false
                                Handler().postDelayed(
                                    {
                                        holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked =
                                            true
                                    },
                                    3000
                                )
                            } else {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked =
                                    true
                            }
                        }


                    holder.itemView.findViewById<TextView>(R.id.scene_dvd_name)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in onClick dvd")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in circImg onClick dvd")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon)
                        .setOnClickListener {
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appType.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // Like the TV power button: from tag 0, "0" is sent with 0; otherwise "1" is
                    // sent with 1. A ticked box is required.
                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )

                                    updateAppColor(
                                        appType, "0",
                                        appType.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )

                                    updateAppColor(
                                        appType, "1",
                                        appType.applianceId, 1
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
                20
                -> {

                    // Power group rows pass every detail entry to PowerAdapter. The grid has 6
                    // columns when R.bool.isLarge is true, else 4.
                    holder.itemView.findViewById<RecyclerView>(R.id.power_list).adapter =
                        PowerAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    holder.itemView.findViewById<RecyclerView>(R.id.power_list).layoutManager =
                        if (resources.getBoolean(R.bool.isLarge))
                            GridLayoutManager(
                                context,
                                6
                            )
                        else
                            GridLayoutManager(
                                context,
                                4
                            )
                    // The inner grid is kept out of nested scrolling, so scroll gestures are left
                    // to the enclosing scrolling container.
                    holder.itemView.findViewById<RecyclerView>(R.id.power_list)
                        .isNestedScrollingEnabled = false

                }

                22
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_projector_name).text =
                        data.applianceName

                    // Same rules as the TV row: a getRemoteType result of "2" shows the power
                    // button and hides the info icon.
                    val projectorTypeArray = db.getRemoteType(
                        "PROJECTOR",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "pj stat = " + data.applianceStatus)
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    if (data.applianceStatus == "1") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag = 1

                        holder.itemView.findViewById<TextView>(R.id.scene_projector_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).alpha =
                            1f
                        holder.itemView.findViewById<ImageView>(R.id.projector_image).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.projector_info_icon).alpha = 1f
                    } else if (data.applianceStatus == "0") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_projector_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).alpha =
                            1f
                        holder.itemView.findViewById<ImageView>(R.id.projector_image).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.projector_info_icon).alpha = 1f
                    } else {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked =
                            false
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonSelector
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag = 0

                        holder.itemView.findViewById<TextView>(R.id.scene_projector_name).alpha =
                            0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).alpha =
                            0.3f
                        holder.itemView.findViewById<ImageView>(R.id.projector_image).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.projector_info_icon).alpha =
                            0.3f
                    }

                    if (projectorTypeArray == "2") {
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.projector_info_icon).visibility =
                            View.GONE
                    } else
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).visibility =
                            View.GONE


                    holder.itemView.findViewById<ImageView>(R.id.projector_info_icon)
                        .setOnClickListener {
                            holder.itemView.findViewById<LinearLayout>(R.id.projector_info_layout).visibility =
                                View.VISIBLE
                        }

                    // Like the DVD row, both ticking and unticking send "11" with 4, but only when
                    // the remote type is not "2".
                    holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                                    if (projectorTypeArray != "2")
                                        updateAppColor(
                                            appType, "11",
                                            appType.applianceId, 4
                                        )
                                }
                            } else {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 1) {
                                    if (projectorTypeArray != "2")
                                        updateAppColor(
                                            appType, "11",
                                            appType.applianceId, 4
                                        )
                                }
                            }

                        }

                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_projector_cons)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked =
                                    false
                                Handler().postDelayed(
                                    {
                                        holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked =
                                            true
                                    },
                                    3000
                                )
                            } else {
                                holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked =
                                    true
                            }
                        }


                    holder.itemView.findViewById<TextView>(R.id.scene_projector_name)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in onClick pj")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.projector_image)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            Log.e("in==", "in circImg onClick pj")
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appType, "11",
                                    appType.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    holder.itemView.findViewById<ImageView>(R.id.projector_info_icon)
                        .setOnClickListener {
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appType.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // Like the TV power button: from tag 0, "0" is sent with 0; otherwise "1" is
                    // sent with 1. A ticked box is required.
                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )

                                    updateAppColor(
                                        appType, "0",
                                        appType.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )

                                    updateAppColor(
                                        appType, "1",
                                        appType.applianceId, 1
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                }
                24
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_ac_name).text =
                        data.applianceName

                    // Status is power + two temperature digits + fan speed + swing
                    if (data.applianceStatus.length != 5) {
                        Log.e(
                            "SceneData==",
                            "in TYPE_AC appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS a2200"
                        )
                        // "a2200" reads as unticked, 22 degrees, fan auto and swing off.
                        data.applianceStatus = "a2200"
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                            "02200"
                    }

                    // 'a' means unticked, '0' means ticked with power off, and anything else means
                    // ticked and on. The off and unticked rows show 22 and the auto and swing-off
                    // icons whatever digits are stored.
                    if (data.applianceStatus[0] == 'a') {
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power)
                            .setImageAttr(R.attr.roundPowerButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                            .setImageAttr(R.attr.fanSpeedAutoSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing)
                            .setImageAttr(R.attr.swingOffButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton)
                            .centerText.text = "22"
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.3f
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(R.id.scene_ac_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_image).alpha = 0.3f
                        holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked =
                            false
                    } else if (data.applianceStatus[0] == '0') {
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power)
                            .setImageAttr(R.attr.roundPowerButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag = 0
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                            .setImageAttr(R.attr.fanSpeedAutoSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing)
                            .setImageAttr(R.attr.swingOffButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton)
                            .centerText.text = "22"
                        holder.itemView.findViewById<TextView>(R.id.scene_ac_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_image).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.3f
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha =
                            0.3f
                        holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked =
                            true
                    } else {
                        var applianceStatus = data.applianceStatus
                        if (applianceStatus.length != 5) {
                            Log.e(
                                "SceneData==",
                                "in TYPE_AC appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS =a2200"
                            )
                            applianceStatus = "a2200"
                        }
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power)
                            .setImageAttr(R.attr.roundPowerButtonGreen)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag = 1
                        // Characters 1 and 2 are the temperature, so "12321" shows 23.
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton)
                            .centerText.text = "" + applianceStatus[1] + applianceStatus[2]

                        // Fan digit '0' is auto, '1' low, '2' medium and '3' high. The tag holds
                        // the same number for the fan click handler.
                        when (applianceStatus[3]) {
                            '0' -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                                    .setImageAttr(R.attr.fanSpeedAutoSelector)
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0
                            }
                            '1' -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                                    .setImageAttr(R.attr.fanSpeedLowSelector)
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1
                            }
                            '2' -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                                    .setImageAttr(R.attr.fanSpeedMediumSelector)
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2
                            }
                            '3' -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                                    .setImageAttr(R.attr.fanSpeedHighSelector)
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3
                            }
                        }

                        // Swing digit '0' is off and '1' is on, and the tag matches. The swing
                        // handler flips based on the tag.
                        when (applianceStatus[4]) {
                            '0' -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing)
                                    .setImageAttr(R.attr.swingOffButtonSelector)
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0
                            }
                            '1' -> {
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing)
                                    .setImageAttr(R.attr.swingButtonSelector)
                                holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                            }
                        }

                        holder.itemView.findViewById<TextView>(R.id.scene_ac_name).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_image).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 1f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 1f
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha =
                            1f
                        holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked =
                            true
                    }

                    holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            // Only the first character is replaced; temperature, fan and swing are
                            // kept. For example "12321" unticked becomes "a2321" and ticked again
                            // becomes "02321". The status must not be empty, because substring(1)
                            // of an empty string throws.
                            appType.applianceStatus =
                                (if (isChecked) "0" else "a") + appType.applianceStatus.substring(1)
                        }

                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                // Tag 0, shown as off, sets the power character to "1"; otherwise
                                // it is set to "0". For example "02321" becomes "12321".
                                // notifyItemChanged then rebinds the row so the icons, tags and
                                // alpha follow the new status.
                                val powerState =
                                    if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) "1" else "0"
                                appType.applianceStatus =
                                    powerState + appType.applianceStatus.substring(1)
                                notifyItemChanged(position)
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    // Row, image and name taps all flip the checkbox, which runs its listener and
                    // rewrites the power character.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_ac_cons)
                        .setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked =
                                !holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked
                        }

                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_image)
                        .setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked =
                                !holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked
                        }

                    holder.itemView.findViewById<TextView>(R.id.scene_ac_name)
                        .setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked =
                                !holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked
                        }

                    // Needs power on (tag 1). Otherwise a toast is shown and the status is left
                    // unchanged.
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            // Swing flips between "1" and "0" in the last character, so "12320"
                            // becomes "12321". The status must have at least four characters for
                            // substring(0, 4).
                            val swingState =
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag == 1) "0" else "1"
                            appType.applianceStatus =
                                appType.applianceStatus.substring(0, 4) + swingState
                            notifyItemChanged(position)
                        }

                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            // Fan speed cycles 0, 1, 2, 3, 0 from the current tag, and a missing
                            // or non-Int tag counts as 0. For example status "12320" with tag 2
                            // becomes "12330". The rebind then sets the icon and tag from the new
                            // digit.
                            val fanSpeed =
                                ((holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag as? Int
                                    ?: 0) + 1) % 4
                            appType.applianceStatus =
                                appType.applianceStatus.substring(0, 3) + fanSpeed + appType.applianceStatus.substring(4)
                            notifyItemChanged(position)
                        }

                    // Needs power on (tag 1). The new temperature is written back and the row is
                    // rebound to show it.
                    holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton)
                        .plusButton.setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            // For example "12320" becomes "12420". No range limit is applied here,
                            // and the status keeps five characters only while the result stays two
                            // digits.
                            val temperature = data.applianceStatus.substring(1, 3).toInt() + 1
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                data.applianceStatus.substring(0, 1) + temperature + data.applianceStatus.substring(3)
                            notifyItemChanged(position)
                        }

                    holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton)
                        .minusButton.setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            // For example "12320" becomes "12220". This reads from data and writes
                            // through selectedRooms, so both must refer to the same entry for the
                            // next press to see the change.
                            val temperature = data.applianceStatus.substring(1, 3).toInt() - 1
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                data.applianceStatus.substring(0, 1) + temperature + data.applianceStatus.substring(3)
                            notifyItemChanged(position)
                        }
                }
                32
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_dth_name).text =
                        data.applianceName

                    // An empty status is set to "a", the value the checkbox listener writes when
                    // unticked, before it is normalised.
                    if (data.applianceStatus.isEmpty()) {
                        Log.e(
                            "SceneData==",
                            "in TYPE_DTH appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS"
                        )
                        data.applianceStatus = "a"
                    }
                    data.applianceStatus = getDefaultAppStatus(data.applianceStatus)
                    Log.e("sccc==", "dth stat = " + data.applianceStatus)

                    // '1' means ticked and on with the rest of the string as the channel. '0'
                    // means ticked and off, and anything else means unticked and dimmed.
                    when (data.applianceStatus[0]) {
                        '1' -> {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power)
                                .setImageAttr(R.attr.roundPowerButtonGreen)
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag = 1

                            // Everything after the power digit is the channel
                            val applianceStatus = data.applianceStatus
                            // For example "1105" shows channel "105", while a bare "1" shows the
                            // no-channel text.
                            val channel = if (applianceStatus.length > 1)
                                applianceStatus.substring(1, applianceStatus.length)
                            else
                                "NO CHANNEL SELECTED"
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                                channel

                            holder.itemView.findViewById<TextView>(R.id.scene_dth_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha =
                                1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
                                1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha =
                                1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                                1f
                        }
                        '0' -> {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power)
                                .setImageAttr(R.attr.roundPowerButtonSelector)
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                                "NO CHANNEL SELECTED"

                            holder.itemView.findViewById<TextView>(R.id.scene_dth_name).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).alpha = 1f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_img).alpha = 1f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
                                0.3f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                                0.3f
                        }
                        else -> {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                false
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power)
                                .setImageAttr(R.attr.roundPowerButtonSelector)
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag = 0
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                                "NO CHANNEL SELECTED"

                            holder.itemView.findViewById<TextView>(R.id.scene_dth_name).alpha = 0.3f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).alpha =
                                0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_selected_chann_txt).alpha =
                                0.3f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_search_bar).alpha =
                                0.3f
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_img).alpha = 0.3f
                            holder.itemView.findViewById<TextView>(R.id.scene_dth_search_for_chann_txt).alpha =
                                0.3f
                        }
                    }

                    // Row, image and name taps all flip the checkbox, which runs its listener and
                    // replaces the status.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.scene_dth_cons)
                        .setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                !holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked
                        }

                    holder.itemView.findViewById<ImageView>(R.id.scene_dth_img)
                        .setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                !holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked
                        }

                    holder.itemView.findViewById<TextView>(R.id.scene_dth_name)
                        .setOnClickListener {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                !holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked
                        }

                    holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            // The whole status is replaced here, so a stored channel is dropped.
                            // For example "1105" unticked becomes "a", and ticked again becomes
                            // "0".
                            appType.applianceStatus = if (isChecked) "0" else "a"
                        }

                    holder.itemView.findViewById<ImageView>(R.id.scene_dth_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {
                                val appType =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                // The whole status is replaced by "1" or "0". Switching on gives a
                                // bare "1" with no channel, so the rebind shows the no-channel
                                // text.
                                appType.applianceStatus =
                                    if (holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) "1" else "0"
                                notifyItemChanged(position)
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    // Needs power on (tag 1). It sends "11" with 4 and leaves the stored status
                    // unchanged.
                    holder.itemView.findViewById<ImageView>(R.id.scene_dth_search_bar)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_enable_power_first),
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            val appType =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appType, "11",
                                appType.applianceId, 4
                            )
                        }
                }
                17
                -> {

                    // Light group rows pass every detail entry to LightAdapter. The grid has 6
                    // columns when R.bool.isLarge is true, else 4.
                    holder.itemView.findViewById<RecyclerView>(R.id.light_group).adapter =
                        LightAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    holder.itemView.findViewById<RecyclerView>(R.id.light_group).layoutManager =
                        if (resources.getBoolean(R.bool.isLarge))
                            GridLayoutManager(
                                context,
                                6
                            )
                        else
                            GridLayoutManager(
                                context,
                                4
                            )
                    holder.itemView.findViewById<RecyclerView>(R.id.light_group)
                        .isNestedScrollingEnabled = false

                }
                18
                -> {

                    holder.itemView.findViewById<RecyclerView>(R.id.fan_group).adapter =
                        FanAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    // context!! throws if the fragment is not attached when this row binds.
                    holder.itemView.findViewById<RecyclerView>(R.id.fan_group).layoutManager =
                        LinearLayoutManager(
                            context!!,
                            LinearLayoutManager.VERTICAL, false
                        )

                    holder.itemView.findViewById<RecyclerView>(R.id.fan_group)
                        .isNestedScrollingEnabled = false

                }
                19
                -> {

                    // Dimmable rows pass every detail entry to DimmAdapter in a vertical list,
                    // with the same attachment requirement as the fan group.
                    holder.itemView.findViewById<RecyclerView>(R.id.dimmable_group).adapter =
                        DimmAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    holder.itemView.findViewById<RecyclerView>(R.id.dimmable_group).layoutManager =
                        LinearLayoutManager(
                            context!!,
                            LinearLayoutManager.VERTICAL, false
                        )

                    holder.itemView.findViewById<RecyclerView>(R.id.dimmable_group)
                        .isNestedScrollingEnabled = false

                }
                21
                -> {

                    // Span is 2 only when the activity is a HomeActivity whose isTab() returns
                    // true; a null activity gives 1. A non-null activity of another type makes the
                    // cast throw ClassCastException.
                    val span: Int = if ((activity as HomeActivity?)?.isTab() == true) {
                        2
                    } else {
                        1
                    }

                    // Curtain rows pass every detail entry to CurtainAdapter in a grid with the
                    // span chosen above.
                    holder.itemView.findViewById<RecyclerView>(R.id.curtain_group).adapter =
                        CurtainAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    holder.itemView.findViewById<RecyclerView>(R.id.curtain_group).layoutManager =
                        GridLayoutManager(context!!, span)
                    holder.itemView.findViewById<RecyclerView>(R.id.curtain_group)
                        .isNestedScrollingEnabled = false
                }
            }
        }
    }
}
