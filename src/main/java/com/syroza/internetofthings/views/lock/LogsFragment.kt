/*
 * Shows a smart lock's access log for a chosen date interval and lets the user export it as a CSV
 * file. Pressing the fetch button downloads the lock's log text, and setUpData parses each
 * comma-separated line into a LogEntry on a background thread. It keeps only entries inside the
 * interval, sorts them by time and swaps the result into logData on the main thread, where
 * LogsAdapter reads it. The isDateChanged flag decides whether another fetch runs, and the share
 * menu item is enabled only after a fetch yields entries. shareLogFile writes the current logData
 * to a file in the app's files directory and offers it through a share chooser.
 */
package com.syroza.internetofthings.views.lock

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadSmartLockLogTextFile
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.lock.customviews.DateIntervalView
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * A simple [Fragment] subclass.
 */
class LogsFragment : Fragment() {

    /**
     * Read from the "serialNumber" fragment argument in onViewCreated; it keys the activation-date
     * lookup and names the downloaded log file.
     */
    private var mSerialNumber: String? = null
    /**
     * The share item captured in onPrepareOptionsMenu; it is disabled there and re-enabled only in
     * the fetch success handler.
     */
    private var mShareItem: MenuItem? = null
    /**
     * Starts true so the first fetch runs; setUpData clears it and the interval listener sets it
     * again, so repeated taps with an unchanged interval do nothing.
     */
    private var isDateChanged = true
    /**
     * Replaced as a whole list and never changed in place; the adapter, the CSV writer and the
     * empty checks all read whatever list is current.
     */
    private var logData: List<LogEntry> = ArrayList()
    /**
     * Holds the download and parse subscriptions so onDestroyView can cancel them.
     */
    private val disposables = CompositeDisposable()

    /**
     * One parsed log line with its display strings; timestamp is epoch milliseconds and is used
     * only for sorting.
     */
    class LogEntry(
        val date: String,
        val time: String,
        val subject: String,
        val mode: String,
        val objectStr: String,
        val timestamp: Long
    )

    /**
     * Turns a numeric action and a 1-based field into a label by indexing the arrays below.
     */
    private fun getActionString(action: Int, field: Int): String {
        val action_strings = arrayOf(
            "UNLOCK",
            "ADD USER",
            "DELETE USER",
            "EDIT USER",
            "GET FIELD",
            "ADD ADMIN",
            "EDIT ADMIN",
            "SETTINGS"
        )
        val field_strings =
            arrayOf("NAME", "PIN", "Fingerprint ONE", "Fingerprint TWO", "TIMEBOUND", "DEVICE ID", "ENABLE")
        val setting_string =
            arrayOf("PASSAGE", "VACATION", "BEEP VOLUME")
        // Action 7 picks from the settings names and all others from the field names, e.g. action
        // 2, field 3 gives "DELETE USER Fingerprint ONE" and action 7, field 2 gives "SETTINGS
        // VACATION".
        return action_strings[action] + " " + if (action == 7) setting_string[field - 1] else field_strings[field - 1]
    }

    @SuppressLint("SimpleDateFormat")
    private fun isNotBetweenStartAndEnd(
        startDate: Date,
        endDate: Date,
        day: Int,
        month: Int,
        year: Int
    ): Boolean {
        // Builds a date for the log's day at local midnight so that only the day is compared with
        // the interval.
        val logCurrDate = Calendar.getInstance()
        logCurrDate.set(Calendar.DAY_OF_MONTH, day)
        logCurrDate.set(Calendar.MONTH, month - 1)
        // The log stores a two-digit year, so 23 becomes 2023.
        logCurrDate.set(Calendar.YEAR, year + 2000)
        logCurrDate.set(Calendar.HOUR_OF_DAY, 0)
        logCurrDate.set(Calendar.MINUTE, 0)
        logCurrDate.set(Calendar.SECOND, 0)
        logCurrDate.set(Calendar.MILLISECOND, 0)
        val logDate = logCurrDate.time
        // The interval bounds are parsed from "dd-MMM-yyyy" and so are also midnight, which makes
        // a log on the end day equal to endDate rather than after it, so that day is included.
        return logDate.after(endDate) || logDate.before(startDate)
    }

    @SuppressLint("SimpleDateFormat")
    fun setUpData(logText: String): Observable<String> {
        // The interval is read from the fragment's view when setUpData is called, so it must be
        // called while the view exists.
        val startDateText = requireView().findViewById<DateIntervalView>(R.id.date_interval_view).startDate
        // The interval text is captured now, before subscription, so a later change in the view
        // does not affect this parse.
        val endDateText = requireView().findViewById<DateIntervalView>(R.id.date_interval_view).endDate
        var parsedLogData: List<LogEntry> = ArrayList()
        // Observable.create defers the work until subscription, so parsing runs on the scheduler
        // chosen by the caller's subscribeOn; anything thrown inside, such as a ParseException on
        // the interval text, reaches the subscriber's error handler.
        val observable: Observable<String> = Observable.create { emitter ->
            val logs = logText.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // All formats use the default locale and time zone, so month names and timestamps
            // follow the device settings.
            val simpleDateFormat = SimpleDateFormat("hh:mm a")
            val simpleTimeFormat = SimpleDateFormat("HHmm")
            val inputDateFormat = SimpleDateFormat("dd-MM-yy")
            val outputDateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val outputDateTimeFormat = SimpleDateFormat("dd-MMM-yyyy hh:mm a")
            val startDate = outputDateFormat.parse(
                startDateText
            )
            val endDate = outputDateFormat.parse(
                endDateText
            )
            // Entries are collected into a new list, so entries from an earlier interval never mix
            // with the new ones.
            val entries = mutableListOf<LogEntry>()
            for (line in logs) {
                try {
                    println("Log")
                    var subject: String
                    var date: String
                    var time: String
                    var mode: String
                    var objectStr: String
                    var timestamp: Long
                    Log.d("LogData", line)
                    // Any line containing these substrings anywhere is dropped before it is split.
                    if (line.contains("undefined") || line.contains("255") || line.contains("254")) {
                        continue
                    }
                    // Each line: subject,minute.hour.day.month.year,action,object
                    val logDetails = line.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    subject = logDetails[0]
                    // A subject of "0" is shown as "manual"; any other value is shown as it
                    // stands.
                    if (subject == "0") {
                        subject = "manual"
                    }
                    val dateField = logDetails[1]
                    // For example, "30.14.05.06.23" gives minute 30, hour 14, day 5, month 6 and
                    // year 23.
                    val logMetaData = dateField.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val minute = logMetaData[0]
                    val hours = logMetaData[1]
                    val logDate = logMetaData[2].toInt()
                    val month = logMetaData[3].toInt()
                    val year = logMetaData[4].toInt()

                    //checking date is between startDateand endDate
                    if (isNotBetweenStartAndEnd(startDate, endDate, logDate, month, year)) {
                        // Lines outside the interval are skipped before any further parsing.
                        continue
                    }

                    mode = ""
                    // A two-character action code is split into action and field digits, e.g. "23"
                    // gives action 2 and field 3; a single character is a field of action 0, so
                    // "1" gives "UNLOCK NAME". Other lengths leave mode empty.
                    if (logDetails[2].length == 2) {
                        val index = logDetails[2].substring(0, 1).toInt()
                        val field_type = logDetails[2].substring(1).toInt()
                        mode = getActionString(index, field_type)
                    } else if (logDetails[2].length == 1) {
                        val field_type = logDetails[2].toInt()
                        mode = getActionString(0, field_type)
                    }

                    val object_name = logDetails[3]
                    // An object of "0" is shown as "-".
                    objectStr = if (object_name == "0") {
                        "-"
                    } else {
                        object_name
                    }
                    Log.d("DateTimeLog", "Day $logDate Month $month Year $year")
                    // Hour 14 and minute 30 become "1430", which is read as 24-hour time and
                    // written as "02:30 PM".
                    val time_string = String.format("%02d%02d", hours.toInt(), minute.toInt())
                    val dateObj = simpleTimeFormat.parse(time_string)
                    time = simpleDateFormat.format(dateObj)

                    // Day 5, month 6 and year 23 become "05-06-23", which is written out as
                    // "05-Jun-2023".
                    val commonDateFormat = String.format("%02d-%02d-%02d", logDate, month, year)
                    val dateParsed = inputDateFormat.parse(commonDateFormat)
                    date = outputDateFormat.format(dateParsed)
                    val completeDate = "$date $time"
                    // Re-parses the combined display date and time, e.g. "05-Jun-2023 02:30 PM",
                    // to get the sort key in milliseconds.
                    val completeTime = outputDateTimeFormat.parse(completeDate).time
                    timestamp = completeTime
                    entries.add(
                        LogEntry(
                            date,
                            time,
                            subject,
                            mode,
                            objectStr,
                            timestamp
                        )
                    )
                } catch (e: Exception) {
                    // A malformed line (missing fields or non-numeric parts) only skips that line;
                    // the rest of the file is still parsed.
                    Log.d("logpath==", "exception while parsing log data : " + e.localizedMessage)
                }
            }
            // Sorts oldest first; sortedWith is stable, so entries with the same minute keep their
            // order from the file.
            parsedLogData = entries.sortedWith(Comparator { log1: LogEntry, log2: LogEntry ->
                compareValues(
                    log1.timestamp,
                    log2.timestamp
                )
            })
            // This is set on the background thread once parsing ends, even when no entry matched.
            isDateChanged = false
            emitter.onNext("done")
            emitter.onComplete()
        }
        // doOnNext sits after observeOn, so logData is replaced on the main thread and before the
        // caller's onNext runs, which then reads the new list.
        return observable.observeOn(AndroidSchedulers.mainThread()).doOnNext { logData = parsedLogData }
    }

    // Function that initiates the process of sharing the log file
    private fun shareLogFile() {
        // Generate the filename based on the selected date interval
        val fileName = "AccessLogsFor " + requireView().findViewById<DateIntervalView>(R.id.date_interval_view)
            .startDate + " TO " + requireView().findViewById<DateIntervalView>(R.id.date_interval_view)
            .endDate + ".csv"

        // FileOutputStream truncates an existing file, so sharing the same interval again
        // overwrites the earlier export.
        try {
            // Create the file to write CSV data
            val filesDir = requireActivity().filesDir
            val file = File(filesDir, fileName)
            val os = FileOutputStream(file)
            val osw = OutputStreamWriter(os)

            // Create the CSV header
            val headerLine = ("Date" + "," + "Time" + "," + "Subject" + "," + "Mode" + "," + "Object") + "\n"

            // Write the header to the CSV file
            osw.write(headerLine)

            // Write each log entry to the CSV file
            for (log in logData) {
                // Values are joined with commas as they stand, in the sorted order of logData.
                val line = log.date + "," + log.time + "," + log.subject + "," + log.mode + "," + log.objectStr
                osw.write(line + "\n")
            }

            // Flush and close the output stream to ensure data is written
            osw.flush()
            osw.close()
        } catch (e: Exception) {
            // A write failure is only logged; sharing below still goes ahead with whatever file
            // exists at that path.
            Log.e("logpath==", "exception in shareLogFile() create and write data into .csv file !!!")
            e.printStackTrace()
        }


        // Get the absolute path of the file to be shared
        val filePath = requireActivity().filesDir.toString() + "/" + fileName
        val fileLocation = File(filePath)

        // Create a FileUri suitable for sharing through Intents
        val FileUri: Uri
        val path = fileLocation.path
        val filelocation = File(path)
        // Below API 24 a file Uri is shared directly; from API 24 a content Uri comes from
        // FileProvider, whose authority must match a provider declared with packageName +
        // ".provider".
        if (Build.VERSION.SDK_INT < 24) {
            FileUri = Uri.fromFile(fileLocation)
        } else {
            FileUri = FileProvider.getUriForFile(
                requireContext(),
                requireActivity().packageName + ".provider", filelocation
            )
        }
        Log.e("logpath==", " in shareLogs() uri = $FileUri")

        requireContext().grantUriPermission(
            "com.syroza.internetofthings.SharingActivity",
            FileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
        )

        // Create a share Intent
        val share = Intent(Intent.ACTION_SEND)
        // The file travels as EXTRA_STREAM, so the receiving app reads it through the Uri instead
        // of through extra text.
        share.type = "text/csv"
        share.putExtra(Intent.EXTRA_STREAM, FileUri)

        // Check if there is an app available to handle the Intent
        if (share.resolveActivity(requireContext().packageManager) != null) {
            startActivityForResult(Intent.createChooser(share, getString(R.string.share_using)), 1111)
        } else {
            Toast.makeText(requireContext(), getString(R.string.no_app_found), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showHideLogsCard() {
        if (logData.isEmpty()) {
            // INVISIBLE keeps the card's layout space while hiding it.
            requireView().findViewById<CardView>(R.id.logs_card).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.logs_card).visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.log_share_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Without this call the fragment's options-menu callbacks below are not invoked.
        setHasOptionsMenu(true)
        val v = inflater.inflate(R.layout.fragment_logs, container, false)
        // An empty listener makes the root clickable, so taps on empty areas are consumed here and
        // do not reach views underneath.
        v.setOnClickListener { }
        return v
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sharing is refused with an alert while logData is empty; every item returns true, so
        // selections are reported as handled here.
        if (item.itemId == R.id.share_log) {
            Log.e("log==", "in Logs Fragment shareLogFile() logData = " + logData.size)
            if (logData.isNotEmpty()) {
                shareLogFile()
            } else {
                AlertManager.showOkAlert(
                    requireContext(),
                    com.syroza.internetofthings.R.string.error,
                    com.syroza.internetofthings.R.string.no_log_data_to_share
                )
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the host activity's layout toggles and the link-account arrow while this screen is
        // shown; the cast requires the host to be HomeActivity.
        val toolbar = (activity as HomeActivity).centerTitleToolbar
        val toolbarMenu = toolbar?.menu
        if (toolbarMenu != null) {
            val gridItem = toolbarMenu.findItem(R.id.two_column_grid)
            gridItem?.isVisible = false
            val threeColumnGridItem = toolbarMenu.findItem(R.id.three_column_grid)
            threeColumnGridItem?.isVisible = false
            val listItem = toolbarMenu.findItem(R.id.list)
            listItem?.isVisible = false
            val arrow = HomeActivity.linkAccountArrow
            arrow!!.visibility = View.GONE
        }
        // Takes the first item of this menu as the share item; since the system can prepare the
        // menu again, it is disabled on each prepare until a fetch succeeds.
        mShareItem = menu.getItem(0)
        mShareItem!!.isEnabled = false
        super.onPrepareOptionsMenu(menu)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSerialNumber = arguments?.getString("serialNumber")
        // gather date for lock and set it either the actual date or default date that is 2 years
        var dateLock =  DatabaseManager(requireContext()).getActivationDate(mSerialNumber!!)
        Log.e("actiDate==", " lock serialNumber ="+mSerialNumber+"  actiDate = "+dateLock)
        val format = SimpleDateFormat("dd-MMM-yyyy")
        // With no activation date, the lower bound falls back to today minus two years.
        if ((dateLock == "") || (dateLock == "NA")) {
            val date = Calendar.getInstance()
            date.add(Calendar.YEAR, -2)
            dateLock = format.format(date.time)
        }

        val minDate = format.parse(dateLock)
        val maxDate = Calendar.getInstance().time
        requireView().findViewById<DateIntervalView>(R.id.date_interval_view).setMinDate(minDate.time)
        requireView().findViewById<DateIntervalView>(R.id.date_interval_view).setMaxDate(maxDate.time)
        // Any change of the interval permits a new fetch.
        requireView().findViewById<DateIntervalView>(R.id.date_interval_view).setIntervalChangeListener {
            isDateChanged = true
        }

        requireView().findViewById<RecyclerView>(R.id.logs_recyclerview).adapter = LogsAdapter()
        requireView().findViewById<RecyclerView>(R.id.logs_recyclerview).layoutManager =
            LinearLayoutManager(requireContext())
        // Tapping the date row acts as a tap on the arrow checkbox.
        requireView().findViewById<View>(R.id.date_view).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.date_arrow).performClick()
        }
        showHideLogsCard()
        requireView().findViewById<CheckBox>(R.id.date_arrow)
            .setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                logData = logData.toMutableList()
                requireView().findViewById<RecyclerView>(R.id.logs_recyclerview).adapter?.notifyDataSetChanged()
            }

        requireView().findViewById<ButtonView>(R.id.fetch_logs_button).setOnClickListener {
            if (isDateChanged) {
                if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                    // The lambda given to showFor shows a generic error alert; the dialog is
                    // dismissed in each result path below.
                    val loadingDialog = LoadingDialog(
                        requireContext(),
                        R.string.fetching_access_logs
                    ).showFor(12000) {
                        AlertManager.showOkAlert(
                            requireContext(), null, "Something Went wrong"
                        )
                    }
                    val downloadSmartLockLogTextFile: DownloadSmartLockLogTextFile =
                        DownloadSmartLockLogTextFile()
                    // The remote log file is named after the lock's serial number.
                    val fileName = "$mSerialNumber.log"
                    downloadSmartLockLogTextFile.downloadLockLogTextFile(
                        requireContext(),
                        fileName
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe({ stringResult: String ->
                            if (stringResult != "exception") {
                                // Parsing runs on the io scheduler, but setUpData's observeOn
                                // delivers this success handler on the main thread, where it
                                // updates views.
                                disposables.add(setUpData(stringResult)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe({ _: String? ->
                                        loadingDialog.dismiss()
                                        if (logData.isNotEmpty()) {
                                            requireView().findViewById<RecyclerView>(R.id.logs_recyclerview).adapter
                                                ?.notifyDataSetChanged()
                                        } else {
                                            AlertManager
                                                .showOkAlert(
                                                    requireContext(), null,
                                                    getString(R.string.no_logs_found)
                                                )
                                        }
                                        showHideLogsCard()
                                        // The share item follows the result: enabled only when the
                                        // parse left at least one entry.
                                        mShareItem!!.isEnabled = logData.isNotEmpty()
                                    }, { e: Throwable ->
                                        loadingDialog.dismiss()
                                        Log.e("logpath==", "exception while parsing log data : " + e.localizedMessage)
                                    }))
                            } else {
                                // This branch may run off the main thread, so the dialog and alert
                                // are posted to the UI thread.
                                requireActivity().runOnUiThread {
                                    loadingDialog.dismiss()
                                    AlertManager.showOkAlert(
                                        requireContext(),
                                        R.string.error,
                                        R.string.unable_to_download_logs
                                    )
                                }
                            }
                        }, { e: Throwable ->
                            loadingDialog.dismiss()
                            // A download error only dismisses the dialog and logs; the user sees
                            // no alert.
                            Log.e("logpath==", "exception while downloading log data : " + e.localizedMessage)
                        })
                        ?.let { disposables.add(it) }
                } else {
                    AlertManager.showOkAlert(
                        requireContext(),
                        R.string.error,
                        R.string.oops_internet_connection_is_not_available
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.title = "Logs"
    }

    override fun onStop() {
        super.onStop()
        activity?.title = "Home"
    }

    override fun onDestroyView() {
        // clear() cancels pending download and parse callbacks that would call requireView after
        // the view is gone, and keeps the container usable if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    inner class LogsAdapter
        : RecyclerView.Adapter<LogsAdapter.LogsViewHolder>() {
        inner class LogsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            /**
             * Reads the current logData each time, so replacing the list followed by
             * notifyDataSetChanged is enough to refresh the rows.
             */
            return logData.size
        }

        override fun onBindViewHolder(holder: LogsViewHolder, position: Int) {
            // The five text views are looked up on every bind, since the holder stores no
            // references to them.
            holder.itemView.findViewById<TextView>(R.id.date_text).text = logData[position].date
            holder.itemView.findViewById<TextView>(R.id.time_text).text = logData[position].time
            holder.itemView.findViewById<TextView>(R.id.subject_text).text = logData[position].subject
            holder.itemView.findViewById<TextView>(R.id.mode_text).text = logData[position].mode
            holder.itemView.findViewById<TextView>(R.id.object_text).text =logData[position].objectStr
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogsViewHolder {
            // Uses the fragment's layoutInflater, which the inner class can reach, instead of
            // inflating from the parent's context.
            return LogsViewHolder(layoutInflater.inflate(R.layout.logs_item, parent, false))
        }
    }
}
