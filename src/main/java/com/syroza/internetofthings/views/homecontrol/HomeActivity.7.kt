package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar

import com.syroza.internetofthings.MainActivity
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.SceneExecutionModel
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.login.LoginActivity
import com.syroza.internetofthings.widget.RoomWidgetProvider
import com.syroza.internetofthings.widget.SceneWidgetProvider
import java.util.ArrayList
import java.util.Calendar
import java.util.Timer

class HomeActivity : AppCompatActivity(), CallbackForUI, LocationBroadcastReceiver.GpsOnOffListener,
    SceneResultListener, Login.SetLoginListener, Login.SetLoaderListener, Login.SetAlertListener,
    DataSyncServiceCompletedResultListener {

    private lateinit var awsSub: AWSConnectionClassWithFeedback
    private lateinit var db: DatabaseManager

    private var connectionTimer: ConnectionTimer? = null
    private var mTimer: Timer? = null
    private var timer: Timer? = null

    private var needToForceLogout: Boolean = false

    private var isTimerRunning: Boolean = false

    private var currentFragment: Int = R.id.id_bottom_home

    private val logTag = "HomeActivity"

    companion object {
        var mDataSyncServiceCompletedListenerHomeAct: DataSyncServiceCompletedResultListener? = null

        @SuppressLint("StaticFieldLeak")
        lateinit var mHomeAcivityContext: Context

        var isRemoteDataSyncingServiceOn = false
        var isDataSyncingInProgress = false
        var linkAccountArrow: CheckBox? = null
        var forceLogout = false
        var mCountForLanScanner = 0
        var mSceneResultListener: SceneResultListener? = null
        var sceneExecutionStat = "NA"
        var executingSceneCard: CardView? = null

        @SuppressLint("StaticFieldLeak")
        var executionEceneTextView: TextView? = null
    }

    private var isActivityForeground: Boolean = false

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        Log.d("HomeActivity", "onResume")

        askLocationPermission()

        setUIAsPerConnectionStatus()

        AWSConnectionClassWithFeedback(this).addListenerForUI("HomeActivity", this)
        AWSSubscriptionAndFeedback(this).addListenerForUI("HomeActivity", this)

        isActivityForeground = true
        //Connect
        val status = NetworkConnectionDetector.getConnectivityStatus(this)
        if (status == 2) {
            awsSub.awsDisconnection()
            awsSub.awsConnection("yes")

            connectionTimer?.cancel()
            connectionTimer = ConnectionTimer(7000, 7000)
            connectionTimer?.start()
            isTimerRunning = true
            Log.e("conn==", "disconnectAndConnect() wait 7 seconds")
        }

        checkConnection()
        runLanScanner()

        Log.e(
            "light==", "status iotConnection value at mainFragment = "
                    + AWSConnectionClassWithFeedback.statusIOTconnection
                    + " isTimerRunning = " + isTimerRunning
        )

        if (status == 1 || status == 2) {
            awsSub.awsSubscribeToEmail()
        }

        SceneWidgetProvider.sendRefreshBroadcast(this)
        RoomWidgetProvider.sendRefreshBroadcast(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onSceneResultListenerCalled(
        executionStatus: String,
        message: String,
        model: SceneExecutionModel
    ) {
        Log.e("sceneReq", "listener called in home activity model = " + model.mReqHashMap)
        runOnUiThread {
            sceneExecutionStat = executionStatus
            if (executionEceneTextView != null && executingSceneCard != null) {
                executionEceneTextView!!.text = sceneExecutionStat + ":" + model!!.mSceneName
                executingSceneCard!!.visibility = View.GONE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(logTag, "on Stop at homeActivity called")
        isActivityForeground = false
        if (mTimer != null && mTimer != null) {
            mTimer!!.cancel()
        }
        if (connectionTimer != null && connectionTimer != null) {
            connectionTimer!!.cancel()
        }
        if (timer != null && timer != null) {
            timer!!.cancel()
        }

        if (needToForceLogout) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("currentFragment", currentFragment)
    }

    //Function To change the arrow
    fun revertArrow() {
        if (findViewById<CheckBox>(R.id.arrow).isChecked) {
            findViewById<CheckBox>(R.id.arrow).tag = true
            findViewById<CheckBox>(R.id.arrow).isChecked = false
        }
    }

    override fun refreshList(action: String?, message: String?) {
        // not being used
    }

    override fun subscribeStatus() {
        // not being used
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d("HomeActivity", "focusChanged : $hasFocus")
        // Function to show enable location at the start of app

        if (hasFocus && !LocationBroadcastReceiver.isLocationServciesAvailable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Log.d("LocationEnableAlert", "called from window focus changed")
                showLocationEnableAlert()
            }
        }
    }

    private var isShowingAlert = false
    fun showLocationEnableAlert() {
        if (isShowingAlert) {
            isShowingAlert = false
            return
        }
        val themeResId = ThemeUtils.getResourceId(R.attr.alertDialogStyle, this)

        val builder = AlertDialog.Builder(this, themeResId)
        builder.setCancelable(false)
        builder.setMessage(R.string.to_use_this_feature_enable_location_services)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            dialog.dismiss()
        }
        isShowingAlert = true
        builder.show()
    }

    //Other UI code

    private var backPressListener: (() -> Boolean)? = null

    private var switchTabListener: (() -> Boolean)? = null

    private var mToolbarArrowClickListener: ((Boolean) -> Unit)? = null

    private var isTab = false

    private var centerTitleToolbar: CenterTitleToolbar? = null

    fun setCenterTitleToolbar(centerTitleToolbar: CenterTitleToolbar?) {
        this.centerTitleToolbar = centerTitleToolbar
    }

    fun setTab(isTab: Boolean) {
        this.isTab = isTab
    }

    fun setOnBackPressListener(backPressListener: (() -> Boolean)?) {
        this.backPressListener = backPressListener
    }

    fun setSwitchTabListener(switchTabListener: (() -> Boolean)?) {
        this.switchTabListener = switchTabListener
    }

    fun setToolbarArrowClickListener(mToolbarArrowClickListener: ((Boolean) -> Unit)?) {
        this.mToolbarArrowClickListener = mToolbarArrowClickListener
    }

    fun showAlertForHardUpdate(newAppVersion: String) {
        val custom = Dialog(this)
        custom.setContentView(R.layout.hard_update_layout_file)
        custom.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        custom.window?.setBackgroundDrawableResource(android.R.color.transparent)
        custom.setCancelable(false)
        custom.setCanceledOnTouchOutside(false)
        val requiredVersion = "v " + newAppVersion.split(":")[1]
        custom.findViewById<TextView>(R.id.update_available_txt).text =
            getString(R.string.zemote_needs_an_update, requiredVersion)
        custom.findViewById<Button>(R.id.update_action).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$packageName".toUri()
                    )
                )
                finish()
            } catch (exception: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/details?id=$packageName".toUri()
                    )
                )
            }
        }
        if (HomeFragment.isHomeFragmentForeground) {
            custom.show()
        }
    }

    fun showAlertForSoftUpdate(newAppVersion: String) {
        val custom = Dialog(this)
        custom.setContentView(R.layout.soft_update_dialog_layout)
        custom.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        custom.window?.setBackgroundDrawableResource(android.R.color.transparent)

        custom.setCancelable(false)
        custom.setCanceledOnTouchOutside(false)

        custom.findViewById<Button>(R.id.not_now_action).setOnClickListener {
            custom.dismiss()
        }

        val availableVersion = "v " + newAppVersion.split(":")[1]
        custom.findViewById<TextView>(R.id.update_available_txt).text =
            getString(R.string.update_available, availableVersion)

        custom.findViewById<Button>(R.id.update_action).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$packageName".toUri()
                    )
                )
                custom.dismiss()
            } catch (exception: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/details?id=$packageName".toUri()
                    )
                )
                custom.dismiss()
            }
        }

        if (HomeFragment.isHomeFragmentForeground) {
            custom.show()
        }
    }

    fun showSnackBar(message: String, transactionID: String?, topic: String?) {
        runOnUiThread {
            val colorDrawable = ColorDrawable(Color.RED)
            Log.d(logTag, "showSnackBar called")
            Log.d(logTag, "message : $message")
            val snackbar = Snackbar.make(
                findViewById(R.id.container),
                message,
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.view.background = colorDrawable
            val snackBar = snackbar.setAction("RETRY") {
                buildJsonObjectAndPublish(transactionID, topic)
            }
            snackBar.setActionTextColor(Color.WHITE).show()

            //Adding the snackbar message to database and sharing to HomeFragment
            val calender = Calendar.getInstance()
            val day = calender.get(Calendar.DAY_OF_MONTH)
            val month = calender.get(Calendar.MONTH)
            val year = calender.get(Calendar.YEAR)
            val hours = calender.get(Calendar.HOUR_OF_DAY)
            val minutes = calender.get(Calendar.MINUTE)

            db.insertSnackbarMessages(
                message,
                "$day/$month/$year",
                "$hours:$minutes",
                message
            )
            HomeFragment.isDataBaseDirty = true
            db.makeAllScaneRowsInactive()
        }
    }

    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String, master: Master) {
        Log.e("remote==", "Send encrypted awss message via TCP awssMessage =$awssMessage")
        val ipAddress = db.getIpAddress(master.macId)
        // Library schedulers and subscribe, kept under their shrunk names
        TCPHelper(ipAddress, 50505, 8000).makeTCPRequest(awssMessage).p(oa.a.b()).y(bb.a.a())
            .v({ response ->
                Log.e("remote==", "awss TCP response = $response for macId = ${master.macId}")
            }, { e ->
                e.printStackTrace()
            })
    }

    inner class ConnectionTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            Log.e("conn==", "ConnectionTimer onFinish()")
            isTimerRunning = false
        }
    }

    inner class LinkedAccountAdapter(private var linkedAccounts: ArrayList<LinkedAccountsModel>, var db: DatabaseManager) :
        RecyclerView.Adapter<LinkedAccountAdapter.LinkedAccountViewHolder>() {

        override fun getItemCount(): Int {
            return linkedAccounts.size
        }

        override fun onBindViewHolder(holder: LinkedAccountViewHolder, position: Int) {
            val emailId = holder.itemView.findViewById<TextView>(R.id.linked_account_email)
            emailId.text = linkedAccounts[position].linkedEmail

            val nickName = holder.itemView.findViewById<TextView>(R.id.linked_account_name)
            nickName.text = linkedAccounts[position].linkedNickName

            Log.d(
                "details==",
                "linkedAccounts[position].linkedEmail==" + linkedAccounts[position].linkedEmail +
                        " db.getEmail()==" + db.email
            )

            if (linkedAccounts[position].linkedEmail != db.email || linkedAccounts[position].linkedEmail == db.email && linkedAccounts[position].linkedPassword != db.password) {
                holder.itemView.findViewById<ImageView>(R.id.linked_account_tick).visibility = View.GONE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.linked_account_tick).visibility = View.VISIBLE
            }
            holder.itemView.setOnClickListener {
                if (linkedAccounts[position].linkedEmail != db.email || linkedAccounts[position].linkedEmail == db.email && linkedAccounts[position].linkedPassword != db.password) {
                    loginToChildAccount(
                        linkedAccounts[position].linkedEmail,
                        linkedAccounts[position].linkedPassword
                    )
                } else {
                    Toast.makeText(
                        HomeActivity.mHomeAcivityContext,
                        "You are already logged into " + linkedAccounts[position].linkedEmail,
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }

            val linkedAccntShare = holder.itemView.findViewById<ImageView>(R.id.linked_account_share)
            linkedAccntShare.setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                var credentialsToBeShared = ""
                credentialsToBeShared = "Zemote Login Credentials\n" +
                        "Name : " + linkedAccounts[position].linkedNickName + "\n" +
                        "Login Email : " + linkedAccounts[position].linkedEmail + "\n" +
                        "Login Password : " + linkedAccounts[position].linkedPassword

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Zemote Login Credentials")
                shareIntent.putExtra(Intent.EXTRA_TEXT, credentialsToBeShared)

                if (shareIntent.resolveActivity(MainActivity.getContext().getPackageManager()) != null) {
                    MainActivity.getContext().startActivity(Intent.createChooser(shareIntent, "Share using"))
                } else {
                    Toast.makeText(
                        MainActivity.getContext(),
                        "No app found on your phone which can perform this share action",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkedAccountViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.linked_account_bubble_item, parent, false)
            return LinkedAccountViewHolder(v)
        }

        inner class LinkedAccountViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
