package com.syroza.internetofthings.views.homecontrol

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchDthMetaData
import com.syroza.internetofthings.dynamoDbOperations.FetchZemoteAppUpdates
import com.syroza.internetofthings.dynamoDbOperations.Login
import com.syroza.internetofthings.service.DataSyncServiceCompletedResultListener
import com.syroza.internetofthings.utility.AddDeviceName
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.DateUtil
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.SceneResultListener
import com.syroza.internetofthings.utility.dth_download.DthDataDownloadUtil
import com.syroza.internetofthings.views.customviews.SideNavigation
import com.syroza.internetofthings.views.linked_accounts.ManageLinkedAccountsNew
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.text.SimpleDateFormat
import java.util.Calendar

class HomeActivity : AppCompatActivity(),
    CallbackForUI,
    LocationBroadcastReceiver.GpsOnOffListener,
    SceneResultListener, Login.SetLoginListener, Login.SetLoaderListener, Login.SetAlertListener, DataSyncServiceCompletedResultListener {

    private val logTag = HomeActivity::class.java.simpleName
    private var connectionTimer: ConnectionTimer? = null
    private var isTimerRunning = false

    private var isTab = false
    private var linkedAccountPopup: PopupWindow? = null
    private var linkedAccountBubble: View? = null
    private lateinit var db: DatabaseManager
    private lateinit var awsSub: AWSConnectionClassWithFeedback


    @SuppressLint("SimpleDateFormat")
    private fun getDateFormat() = SimpleDateFormat("dd-MM-yyyy")

    inner class ConnectionTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // no implementation needed
        }

        override fun onFinish() {
            isTimerRunning = false
            Log.e("conn==", "ConnectionTimer onFinish()")
        }
    }

    private fun disconnectAndConnect() {
        val status = NetworkConnectionDetector.getConnectivityStatus(this)
        if (status == 1 || status == 2) {
            //disconnect and connect again
            if (AWSConnectionClassWithFeedback.statusIOTconnection != 2) {
                awsSub.awsDisconnection()
                awsSub.awsConnection("yes")
                if (connectionTimer != null) connectionTimer!!.cancel()
                connectionTimer = ConnectionTimer(7000, 7000)
                connectionTimer!!.start()
                isTimerRunning = true
                Log.e("conn==", "disconnectAndConnect() wait 7 seconds")
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun downloadDthMetaData() {
        //fetch dth meta data to download data again
        ma.c_2.l {
            FetchDthMetaData(this).fetchMetaDataFromDydb()
        }
            .y(bb.a_2.a())
            .p(oa.a_2.b())
            .v ({ response ->
                Log.e("meta==", " HOME ACTIVITY meta response =" + response)
                if (response != "notExist") {
                    val metaData = db.dthMetaData
                    val arrayOfDates = DateUtil.getDateArray(metaData!!.start_date, metaData.end_date)
                    val currentDate = getCurrentDate()

                    var arrayNew = checkForOldDate(arrayOfDates, currentDate)

                    if (arrayNew.contains(currentDate)) {
                        if (arrayNew.size > 2) {
                            arrayNew =
                                arrayNew.drop(arrayNew.size - 2).toTypedArray()//Downloading last 2 days data
                        }
                        //clear db if date is not in the array
                        if (!arrayNew.contains(getDateFormat().format(Calendar.getInstance().time))) {
                            db.clearAllDthProgramData()
                        }
                        DthDataDownloadUtil.startDataDownloadFor(this, arrayNew, false)
                    } else {
                        Log.e(logTag, "HOME ACTIVITY CURRENT DATE DATA IS ONT PRESENT IN META DATA...")
                    }
                    Log.e("dth==","HOME ACTIVITY MetaData : $metaData")
                }
            },{
                Log.e("dth==", "HOME ACTIVITY Exception in Downloading DthMetaData...")
                it.printStackTrace()
            })
    }

    private fun requestZemoteAppUpdates(activity: HomeActivity, version: String): String? {
        return FetchZemoteAppUpdates(activity).fetchZemoteAppUpdates(version)
    }

    private fun handleZemoteAppUpdateResponse(activity: HomeActivity, response: String?) {
        if (response != null) {
            Log.d("VERSION_INFO==", "in fetchZemoteAppUpdates value = $response")
            if (response.contains("SOFT") || response.contains("HARD")) {
                val pref = activity.applicationContext.getSharedPreferences("VersionInfoPref", MODE_PRIVATE)
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                val calendar = Calendar.getInstance()
                val currentDate = sdf.format(calendar.time)
                Log.d("date==", "current date = " + currentDate.toString())
                calendar.add(Calendar.DATE, 2)
                val dateToDownload = sdf.format(calendar.time)
                val editor = pref.edit()
                editor.putString("dateToDownload", dateToDownload)
                editor.commit()
                Log.d("VERSION_INFO==", "in fetchZemoteAppUpdates dateToDownload = $dateToDownload")

                activity.runOnUiThread {
                    if (response.contains("SOFT")) {
                        Log.d("VERSION_INFO==", "called soft update dialog ..2")
                        activity.showAlertForSoftUpdate(response)
                    } else if (response.contains("HARD")) {
                        activity.showAlertForHardUpdate(response)
                    }
                }
            } else if (response == "notFound" || response == "alreadyUpdated") {
                val pref = activity.applicationContext.getSharedPreferences("VersionInfoPref", MODE_PRIVATE)
                val sdf = SimpleDateFormat("dd-MM-yyyy")
                val calendar = Calendar.getInstance()
                val currentDate = sdf.format(calendar.time)
                Log.d("date==", "current date = " + currentDate.toString())
                calendar.add(Calendar.DATE, 2)
                val dateToDownload = sdf.format(calendar.time)
                val editor = pref.edit()
                editor.putString("dateToDownload", dateToDownload)
                editor.commit()
                Log.d(
                    "VERSION_INFO==",
                    "in fetchZemoteAppUpdates dateToDownload = $dateToDownload"
                )

                activity.runOnUiThread {
                    if (HomeFragment.isHomeFragmentForeground()) {
                        AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
                    }
                }
            }
            else if (response == "exception") {
                activity.runOnUiThread {
                    if (HomeFragment.isHomeFragmentForeground()) {
                        AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
                    }
                }
            }
        }
    }

    private fun handleZemoteAppUpdateError(activity: HomeActivity, e: Throwable?) {
        e!!.printStackTrace()
        activity.runOnUiThread {
            if (HomeFragment.isHomeFragmentForeground()) {
                AddDeviceName(activity).checkIfDeviceNickNamePresentInDb()
            }
        }
    }

    private fun getCurrentDate(): String {
        val c = Calendar.getInstance()
        return getDateFormat().format(c.time).toString()
    }

    private fun getSceneImageResourceFromName(sceneName: String): Int {
        return when (sceneName) {
            "morning" -> R.drawable.morning
            "evening" -> R.drawable.evening
            "dinner" -> R.drawable.dinner_time
            "television" -> R.drawable.television
            "garden" -> R.drawable.garden_lights
            "romantic" -> R.drawable.romantic
            "away" -> R.drawable.away
            "cool" -> R.drawable.cool_mode
            "heat" -> R.drawable.heat_mode
            "night" -> R.drawable.night
            "party" -> R.drawable.party_time
            "afternoon" -> R.drawable.afternoon
            else -> R.drawable.morning
        }
    }

    @SuppressLint("ApplySharedPref")
    private fun initializeLinkedAccountPopup(): View? {
        if (linkedAccountBubble != null) {
            val linkedAccounts = db.allLinkedAccountsInfo
            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                .setAdapter(LinkedAccountAdapter(linkedAccounts, db))
            linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                .setLayoutManager(LinearLayoutManager(this))
            if (linkedAccounts.isEmpty()) {
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_manage_acc).visibility =
                    View.GONE
                linkedAccountBubble!!.findViewById<View>(R.id.view22).visibility = View.GONE
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_linked_acc).visibility =
                    View.VISIBLE
                linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list).adapter!!.notifyDataSetChanged()

            } else {
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_manage_acc).visibility =
                    View.VISIBLE
                linkedAccountBubble!!.findViewById<TextView>(R.id.group_linked_acc).visibility =
                    View.VISIBLE
                linkedAccountBubble!!.findViewById<View>(R.id.view22).visibility = View.VISIBLE
                val newLinkedAccounts = db.allLinkedAccountsInfo
                linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                    .setAdapter(LinkedAccountAdapter(newLinkedAccounts, db))
                linkedAccountBubble!!.findViewById<RecyclerView>(R.id.linked_accounts_list)
                    .setLayoutManager(LinearLayoutManager(this))
            }
            val loginDetails =
                applicationContext.getSharedPreferences("LoginPref", MODE_PRIVATE)
            val loginEmail =
                loginDetails.getString("email", null)!!
            val loginPassword = loginDetails.getString("password", null)!!
            val loginProfileName = loginDetails.getString("profileName", null)!!
            linkedAccountBubble!!.findViewById<TextView>(R.id.parent_account_name).text =
                loginProfileName
            linkedAccountBubble!!.findViewById<TextView>(R.id.parent_account_email).text =
                loginEmail
            if (loginEmail == db.email) {
                if (loginPassword == db.password) {
                    linkedAccountBubble!!.findViewById<ImageView>(R.id.parent_tick).visibility =
                        View.VISIBLE
                } else {
                    linkedAccountBubble!!.findViewById<ImageView>(R.id.parent_tick).visibility =
                        View.INVISIBLE
                }
            } else {
                linkedAccountBubble!!.findViewById<ImageView>(R.id.parent_tick).visibility =
                    View.INVISIBLE
            }
            linkedAccountBubble!!.findViewById<ConstraintLayout>(R.id.view57)
                .setOnClickListener { view: View? -> onParentAccountClicked(loginEmail, this, loginPassword, view!!) }
            val parentBubble = linkedAccountBubble!!
            linkedAccountBubble!!.findViewById<ImageView>(R.id.share_parent_details_icon)
                .setOnClickListener(View.OnClickListener { view: View? ->
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    val sharedPrefText =
                        "Zemote Login Credentials" + "\nName : " + loginProfileName + "\nLogin Email : " + loginEmail + "\nLogin Password : " + loginPassword
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Zemote Login Credentials")
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sharedPrefText)
                    sendIntent.type = "text/plain"
                    val context = parentBubble.context
                    if (sendIntent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(Intent.createChooser(sendIntent, "Share using"))
                    } else {
                        Toast.makeText(
                            context,
                            "No app found on your phone which can perform this share action",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            val goToManageLinkedAccounts: (String) -> Int =
                fun(callFrom) : Int {
                    val bottomNavigationView: BottomNavigationView? =
                        findViewById(R.id.bottm_navigation)
                    bottomNavigationView?.setSelectedItemId(R.id.id_bottom_settings)

                    val sideNavigation: SideNavigation? =
                        findViewById(R.id.side_navigation)
                    sideNavigation?.setSelection(4)

                    val fragment: Fragment = ManageLinkedAccountsNew()
                    val args = bundleOf("callFrom" to callFrom)
                    fragment.arguments = args
                    val containerLayoutId = if (isTab()) R.id.frame_layout_tab_main else R.id.frame_layout_main
                    return supportFragmentManager.beginTransaction()
                            .add(containerLayoutId, fragment)
                            .addToBackStack("")
                            .commit()
                }

            linkedAccountBubble!!.findViewById<TextView>(R.id.group_linked_acc).setOnClickListener {
                linkedAccountPopup?.dismiss()
                goToManageLinkedAccounts("com.syroza.internetofthings.ADD_LINKED_ACCOUNT")
            }
            linkedAccountBubble!!.findViewById<TextView>(R.id.group_manage_acc).setOnClickListener {
                onManageAccountsClicked(this, goToManageLinkedAccounts, it)
            }
        }
        return linkedAccountBubble
    }

}
