/*
 * Edits a lock's light schedule: an on/off switch, a start and end time, and a duration the
 * buttons keep between 1 and 15. The serial number comes from the arguments and selects a
 * LockSettingsModel row from DatabaseManager. That row fills the views, and the view listeners
 * write edits back into it. Saving builds a ten-character LIT value, sends it to the board, shows
 * a loading dialog and starts a ten-second Timer1. A matching "LIT-<value>" reply in refreshList
 * stores the sent values in the database, while a timeout shows an error; the m*Sent fields carry
 * the values from save to reply.
 */
package com.syroza.internetofthings.views.lock

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.LockSettingsModel
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.lock.customviews.TimeIntervalView
import java.text.SimpleDateFormat
import java.util.Calendar

class LockLightSettingsFragment : Fragment(), CallbackForUI{

    private var mSerialNumber: String? = null
    private var mLockSettingsData: LockSettingsModel? = null
    private lateinit var mDb: DatabaseManager
    private var hhMMFormat: SimpleDateFormat? = null
    private var lightOnOffStatus: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var mDuration: String? = null
    private var mSettingsValueSent: String? = null
    private var mStatusSent: String? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var timer1: CountDownTimer? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lock_light_settings, container, false)

        return view
    }

    /**
     * The title is set on every resume and put back to "Home" in onStop, so it tracks whether this
     * screen is visible.
     */
    override fun onResume() {
        super.onResume()
        activity?.setTitle("Light Settings")
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Every later step depends on this value, so the fragment must be opened with a
        // "serialNumber" argument.
        mSerialNumber = arguments?.getString("serialNumber")

        // Must run before initViews, which reads mLockSettingsData without a null check.
        fetchDataFromDB()
        initViews()

        // Setting a listener makes the root view clickable, so taps on empty areas stop here.
        view.setOnClickListener(View.OnClickListener {

        })

    }


    /**
     * The cast requires the host activity to be HomeActivity; the grid and list items and the link
     * arrow are hidden on its toolbar while this screen is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val activity = activity as HomeActivity
        val toolbar = activity.centerTitleToolbar
        val itemMenu = toolbar?.menu
        if (itemMenu != null) {
            itemMenu.findItem(R.id.two_column_grid)?.isVisible = false
            itemMenu.findItem(R.id.three_column_grid)?.isVisible = false
            itemMenu.findItem(R.id.list)?.isVisible = false
            HomeActivity.linkAccountArrow!!.visibility = View.GONE
        }

    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.scene_save_menu, menu)
    }

    /**
     * Only the save item is handled here; any other item returns false and is left to other
     * handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save_scene -> {
                saveLockLightSettings()
            }
            else -> return false
        }
        return true
    }

    override fun onStop() {
        super.onStop()
        activity?.setTitle("Home")

    }

    override fun onDestroyView() {
        // A reply still pending when the screen goes neither times out nor reaches it later.
        timer1?.cancel()
        AWSSubscriptionAndFeedback(requireContext()).removeListenersForUI("lockLightSettingsFragment")
        super.onDestroyView()
    }

    private fun fetchDataFromDB() {
        // mDb is kept so that refreshList can write the confirmed settings back to the same
        // database.
        mDb = DatabaseManager(context!!)
        mLockSettingsData = mDb.getLockSettingsData(mSerialNumber!!)
        Log.e("lockLight==", " Data -> " + mLockSettingsData)
    }

    @SuppressLint("SimpleDateFormat")
    private fun initViews() {

        var lightSwitch = view?.findViewById<SwitchCompat>(R.id.light_switch)!!
        // Toggling the switch updates both the model and lightOnOffStatus, and turns the time and
        // duration controls on or off to match.
        lightSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            mLockSettingsData!!.lockLightStatus = if (isChecked) "1" else "0"
            view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.isEnabled = isChecked
            view?.findViewById<EditText>(R.id.light_duration_field)!!.isEnabled = isChecked
            view?.findViewById<TextView>(R.id.light_plus_button)!!.isEnabled = isChecked
            view?.findViewById<TextView>(R.id.light_minus_button)!!.isEnabled = isChecked
            if(isChecked) {
                lightOnOffStatus = "1"
            } else {
                lightOnOffStatus = "0"
            }
        }

        // This one formatter parses the stored times, formats picker changes and formats times at
        // save, so all of them use the four-digit HHmm form.
        hhMMFormat = SimpleDateFormat("HHmm")
        // Stored start and end times must be HHmm strings for parse to succeed.
        val startDate = hhMMFormat!!.parse(mLockSettingsData!!.lockLightStartTime)
        val endDate = hhMMFormat!!.parse(mLockSettingsData!!.lockLightEndTime)

        view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.setStartTime(startDate)
        view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.setEndTime(endDate)

        view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.setStartTimeSetListener { date ->
            mLockSettingsData?.lockLightStartTime = hhMMFormat!!.format(date)
        }

        view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.setEndTimeSetListener { date ->
            mLockSettingsData?.lockLightEndTime = hhMMFormat!!.format(date)
        }

        // The fallback of 5 is used when the stored duration is not a whole number.
        var lighDuration = 5
        try {
            lighDuration = mLockSettingsData!!.lockLightDuration.toInt()
        } catch (e: Exception) {
              //default value
        }
        val lightDurationField = view?.findViewById<EditText>(R.id.light_duration_field)!!
        lightDurationField.setText("" + lighDuration)

        // This runs after the change listener is attached, so a stored "1" fires it and enables
        // the controls.
        lightSwitch.isChecked = (mLockSettingsData!!.lockLightStatus == "1")
        // the change listener does not run when the switch stays off
        lightOnOffStatus = if (lightSwitch.isChecked) "1" else "0"

        var plusButton = view?.findViewById<TextView>(R.id.light_plus_button)!!
        plusButton.setOnClickListener {
               // Empty or non-numeric text makes the button do nothing; the plus button stops at
               // 15.
               var value = lightDurationField.text.toString().toIntOrNull() ?: return@setOnClickListener
               if(value < 15) {
                   value++
                   lightDurationField.setText("" + value)
               }
        }

        var minusButton = view?.findViewById<TextView>(R.id.light_minus_button)!!
        minusButton.setOnClickListener {
               // The minus button stops at 1, so the buttons alone never give zero or a negative
               // value.
               var value = lightDurationField.text.toString().toIntOrNull() ?: return@setOnClickListener
               if(value > 1) {
                   value--
                   lightDurationField.setText("" + value)
               }
        }

    }


    private fun saveLockLightSettings() {

       // Times are read back from the picker as milliseconds and reformatted to HHmm; this needs
       // hhMMFormat, which initViews creates.
       mStartTime = getTimeInHHmm(getStartTimeInMilliseconds())
       mEndTime = getTimeInHHmm(getEndTimeInMilliseconds())
       mDuration = view?.findViewById<EditText>(R.id.light_duration_field)!!.text.toString()
       mStatusSent = lightOnOffStatus

       Log.d("slm==", "lightOnOffStatus= " + lightOnOffStatus + " startTime==" +
       mStartTime + " endTime==" + mEndTime + " durattion==" + mDuration + "lightOnOffstatus==" +
       lightOnOffStatus)

        //AWS message to board
        val aws = AWSSubscriptionAndFeedback(activity);
        // The fragment registers itself under the key "lockLightSettingsFragment". The same key is
        // removed on success, on timeout and in onDestroyView.
        aws.addListenerForUI("lockLightSettingsFragment", this)
        var message: String? = null

        //Case: light settings not enabled
       if(lightOnOffStatus == "0") {

           // When the light is off, the value is ten zeros, the same length as the enabled form.
           // The zero times are also what gets stored once the board confirms.
           mSettingsValueSent = "0000000000"
           mStartTime = "0000"
           mEndTime = "0000"

           // Both branches wrap the value in the same JSON shape: a desired LIT value and a
           // reported LIT of "OK".
           message = "{\"state\":{\"desired\":{\"LIT\":\"" +
                   mSettingsValueSent + "\"},\"reported\":{\"LIT\":\"OK\"}}}"
           Log.d("slm==", "light settings message==" + message)
       } else if(lightOnOffStatus == "1") {

           var start = StringBuilder()
           // The lookahead pattern splits between characters, so "0730" becomes ["0","7","3","0"];
           // indexes 0 to 3 require four-digit times.
           var startDigits = mStartTime!!.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
           var endDigits = mEndTime!!.split("(?!^)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

           // each time is sent minutes first, then hours, followed by a two-digit duration
           start.append(startDigits[2] + startDigits[3] + startDigits[0] + startDigits[1])
           // Example: start 0730, end 2215 and duration 5 give "3007" + "1522" + "05" =
           // "3007152205".
           start.append(endDigits[2] + endDigits[3] + endDigits[0] + endDigits[1])
           var duration = view?.findViewById<EditText>(R.id.light_duration_field)!!.text.toString()
           // Padding a one-digit duration keeps the value at ten characters; two-digit durations
           // are appended as they are.
           if(duration.length == 1) {
               duration = "0" + duration
           }
           start.append(duration)
           mSettingsValueSent = start.toString()
           message = "{\"state\":{\"desired\":{\"LIT\":\"" +
                   mSettingsValueSent + "\"},\"reported\":{\"LIT\":\"OK\"}}}"
           Log.d("slm==", "light settings message==" + message)
       }

        if(message != null) {
            val iot = SendMessageUsingIot()
            iot.sendIotMessage(context!!, mSerialNumber!!, message)
        }

        // The dialog stays up until a matching reply in refreshList or the end of Timer1,
        // whichever comes first.
        mLoadingDialog = LoadingDialog(context!!, R.string.updating_light_settings)
        mLoadingDialog!!.show()

        // Cancelling first leaves only one countdown running when save is pressed again.
        timer1?.cancel()
        Log.d("slm==", "timer2 started in LockHomeScreen")
        // Interval and duration are both 10000 ms, so only onFinish matters; onTick does nothing.
        timer1 = Timer1(10000, 10000)
        timer1!!.start()

    }

    fun getStartTimeInMilliseconds(): Long {
        return view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.getStartTimeInMilliseconds();
    }

    fun getEndTimeInMilliseconds(): Long {
        return view?.findViewById<TimeIntervalView>(R.id.time_interval_view)!!.getEndTimeInMilliseconds()
    }

    /**
     * Formats in the device's default time zone through the shared HHmm formatter.
     */
    fun getTimeInHHmm(milliseconds: Long) :String? {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliseconds
        return hhMMFormat!!.format(calendar.time)
    }


    /**
     * Inner class so that it can reach the fragment's dialog and context. onFinish runs only if no
     * matching reply cancelled the timer first.
     */
    inner class Timer1(millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if(mLoadingDialog != null && mLoadingDialog!!.isShowing()){
                mLoadingDialog!!.dismiss();
            }

            // Removing the listener on timeout means a late reply no longer reaches refreshList.
            var aws = AWSSubscriptionAndFeedback(activity);
            aws.removeListenersForUI("lockLightSettingsFragment")

            // The error alert is shown whenever the countdown ends, even if the dialog was already
            // gone.
            AlertManager.showOkAlert(context!!, R.string.error, R.string.smthing_went_wrong);

        }
    }


    override fun refreshList(deviceID: String?, passedMessage: String?) {
            // The work is posted to the UI thread because it dismisses dialogs, shows alerts and
            // reads views.
            activity?.runOnUiThread {

              // Replies for other devices, and null messages, are ignored.
              if(mSerialNumber == deviceID && passedMessage != null) {
                  // Example: "LIT-3007152205" splits into ["LIT","3007152205"]; the message must
                  // contain a dash for parts[1] to exist.
                  var parts = passedMessage.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                  var command    = parts[0] //should be LIT
                  var response = parts.get(1)

                  Log.d("slm==", "Light settings response, obj==" + command + "response==" + response)
                  // The save counts as done only when the echoed value matches the sent string
                  // exactly; the reply is expected as "<command>-<value>".
                  if(command == "LIT" && (mSettingsValueSent == response)) {

                      if(mLoadingDialog != null && mLoadingDialog!!.isShowing) {
                          mLoadingDialog!!.dismiss()
                      }

                      AlertManager.showOkAlert(context!!, R.string.success, R.string.light_settings_updated_successfully)

                      // Every save sets timer1, so after a save this check passes. The database
                      // write and the listener removal happen only inside it.
                      if(timer1 != null) {
                          timer1!!.cancel()

                          //Update row with latest stuts send to board
                          var data = LockSettingsModel()
                          var lightDurationField = view?.findViewById<EditText>(R.id.light_duration_field)!!
                          data.lockLightDuration =  mDuration!!
                          data.lockLightStatus =  mStatusSent!!
                          data.lockLightStartTime =  mStartTime!!
                          data.lockLightEndTime =  mEndTime!!

                          Log.d("slm==", " in refreshList LockLightSettingsFragment lightOnOffStatus= " + lightOnOffStatus + " startTime==" +
                                  mStartTime + " endTime==" + mEndTime + " durattion==" + lightDurationField.text.toString())

                          // The row is written only after the board echoes the exact value that
                          // was sent.
                          mDb.saveLightSettingsData(mSerialNumber!!, data)

                          var aws = AWSSubscriptionAndFeedback(activity);
                          aws.removeListenersForUI("lockLightSettingsFragment")
                      }

                  }
              }

            }

    }

    /**
     * Connection and subscription updates are not acted on by this screen.
     */
    override fun connectionStatus(status: Int) {

    }

    override fun subscribeStatus() {

    }

}
