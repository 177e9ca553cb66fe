/*
 * Shows a dialog that tracks four configuration steps, each with a spinner and a result icon, and
 * reports the overall outcome once all of them finish. Callers report each step through
 * setUpUIForCompletionOfStep, or cut the run short with endProcess, and every report re-checks
 * whether any spinner is still visible. Each icon's resolved drawable id is kept in its tag so
 * that failures can be detected later. When the process is done, the final button unlocks and
 * routes by the module type read from the database: "SS" and "LK" modules return to the home
 * screen, and all others go to room assignment.
 */
package com.syroza.internetofthings.views.configuration

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.login.LoginActivity

class ConfigurationStepsDialog(
    val activity: Activity,
    serialNumber: String,
    addNewDevice: Boolean,
    val finishListener: () -> Unit) : Dialog(activity) {

    /**
     * The two arrays are index-aligned, so index i in both refers to step i+1. Every step method
     * relies on this pairing.
     */
    private val stepProgressArray: Array<ProgressBar>
    private val stepTickArray: Array<ImageView>

    init {
        // The theme is applied before setContentView so the layout inflates under it.
        context.setTheme(ThemeUtils.getResourceId(R.attr.configurationTheme, context))
        setContentView(R.layout.configuration_steps_dialog)
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Back can cancel the dialog, but a tap outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)

        stepProgressArray = arrayOf(
            findViewById(R.id.step_1_progress),
            findViewById(R.id.step_2_progress),
            findViewById(R.id.step_3_progress),
            findViewById(R.id.step_4_progress)
        )
        stepTickArray = arrayOf(
            findViewById(R.id.step_1_tick),
            findViewById(R.id.step_2_tick),
            findViewById(R.id.step_3_tick),
            findViewById(R.id.step_4_tick)
        )

        val assignToRoomButton: Button = findViewById(R.id.btn_assign_to_room)
        val db = DatabaseManager(context)
        val moduleType = db.getModuleType(serialNumber)
        // These module types skip room assignment in the click handler below, so the button is
        // relabelled as a plain "next".
        if (moduleType.hasOnly("SS") || moduleType.hasOnly("LK")) {
            assignToRoomButton.setText(R.string.next)
        }
        assignToRoomButton.setOnClickListener {
            // The button is only active once its alpha has been raised to 1 at the end of configuration
            if (!findViewById<Button>(R.id.btn_assign_to_room).alpha.equals(1.0f)) {
                return@setOnClickListener
            }
            when {
                // SS and LK both dismiss, reset the two flags and restart HomeActivity as a new
                // task that clears the back stack. Only LK also finishes the activity explicitly.
                moduleType.hasOnly("SS") -> {
                    dismiss()
                    ConfigurationPartThree.isActivityAlive = false
                    LoginActivity.checkVersionInfo = true
                    val intent = Intent(activity, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                }
                moduleType.hasOnly("LK") -> {
                    dismiss()
                    ConfigurationPartThree.isActivityAlive = false
                    LoginActivity.checkVersionInfo = true
                    val intent = Intent(activity, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                }
                else -> {
                    // assign module to room
                    ConfigurationPartThree.isActivityAlive = false
                    // Every other module type opens room assignment in a cleared new task, passing
                    // the serial number and the addNewDevice flag.
                    val intent = Intent(context, AssignModuleToRoomActivity::class.java)
                    intent.putExtra("serialNumber", serialNumber)
                    intent.putExtra("addNewDevice", addNewDevice)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent)
                    dismiss()
                }
            }
        }

        // Puts every step in its pending state, and the 0 tag gives getImageResource's cast an Int
        // before any step completes.
        setUpDefaultUI()
    }

    /**
     * The process counts as complete when no spinner is VISIBLE, and as successful when no tick's
     * tag equals the red-cross id. Example: steps 1–3 are ticked and step 4 is still spinning, so
     * it is incomplete. Once step 4 fails, the process is complete but unsuccessful, and the red
     * error text is shown.
     */
    private fun checkIfConfigProcessComplete() {
        var isConfigProcessComplete = true
        var isConfigurationSuccessful = true
        stepProgressArray.forEachIndexed { index, progress ->
            if (progress.visibility == View.VISIBLE) {
                isConfigProcessComplete = false
            }
            if (getImageResource(stepTickArray[index]) == ThemeUtils.getResourceId(R.attr.redCircleCross, context)) {
                isConfigurationSuccessful = false
            }
        }
        if (isConfigProcessComplete) {
            finishListener()
            if (isConfigurationSuccessful) {
                findViewById<TextView>(R.id.success_text).setText(R.string.configured_successfully)
            } else {
                findViewById<TextView>(R.id.success_text).setText(R.string.something_went_wrong_during_configuration)
                // Opaque red as an ARGB Long literal, converted to the Int that setTextColor
                // takes.
                findViewById<TextView>(R.id.success_text).setTextColor(0xFFFF3A3A.toInt())
            }
            findViewById<TextView>(R.id.success_text).visibility = View.VISIBLE
            // Raising alpha to 1 is what unlocks the button's click handler.
            findViewById<Button>(R.id.btn_assign_to_room).alpha = 1.0f
        }
    }

    // Tick views keep the resolved drawable resource id in their tag
    private fun getImageResource(view: ImageView): Int {
        return view.tag as Int
    }

    private fun setUpDefaultUI() {
        stepProgressArray.forEachIndexed { index, progress ->
            progress.visibility = View.VISIBLE
            val tick = stepTickArray[index]
            tick.visibility = View.GONE
            tick.tag = 0
        }
    }

    /**
     * Marks every step whose spinner is still showing as failed. The final check covers the case
     * where no step was pending.
     */
    fun endProcess() {
        Log.d("ConfigurationPartThree", "End Process Called")
        stepProgressArray.forEachIndexed { index, progress ->
            if (progress.visibility != View.GONE) {
                setUpUIForCompletionOfStep(index, false)
            }
        }
        checkIfConfigProcessComplete()
    }

    /**
     * Step one's tick stays hidden with tag 0, so the completion check treats this step as
     * finished and successful. A later report for index 0 is then ignored.
     */
    fun hideStepOne() {
        stepProgressArray[0].visibility = View.GONE
        findViewById<TextView>(R.id.step_1_text).visibility = View.GONE
    }

    fun setDeviceName(deviceName: String) {
        findViewById<TextView>(R.id.title).text = context.getString(R.string.configuring_light_fan_module, deviceName)
    }

    /**
     * The index must be 0–3, or the array access throws. Only the first report for a step counts,
     * because its spinner is already GONE on any repeat call.
     */
    fun setUpUIForCompletionOfStep(index: Int, success: Boolean) {
        val currentProgress = stepProgressArray[index]
        if (currentProgress.visibility == View.GONE) {
            return
        }
        stepProgressArray[index].visibility = View.GONE
        val imageRes = if (success) R.attr.configTickIcon else R.attr.redCircleCross
        val currentTick = stepTickArray[index]
        currentTick.setImageAttr(imageRes)
        // Stores the resolved id of the theme attribute, which is the same value the completion
        // check compares against.
        currentTick.tag = ThemeUtils.getResourceId(imageRes, currentTick.context)
        currentTick.visibility = View.VISIBLE
        checkIfConfigProcessComplete()
    }

}
