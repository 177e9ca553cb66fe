/*
 * Lets the user pick a Wi-Fi network from a scan run through the module at the given IP address,
 * and returns the chosen network's name, channel and MAC value to the calling activity. onCreate
 * reads the extras, binds the inner adapter to mWifiList and starts the first scan. The refresh
 * menu item starts another scan. Each scan's success callback replaces mWifiList and redraws the
 * list, while an empty result, an error or the loading dialog's callback shows an alert that
 * closes the screen. Tapping a row returns at once, or first asks for two confirmations if the
 * signal is weak.
 */
package com.syroza.internetofthings.views.configuration

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ModuleWifiScanUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.Wifi
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog

class SelectWifiActivity : AppCompatActivity() {

    private var mIpAddress: String? = null
    private lateinit var mWifiList: ArrayList<Wifi>
    private var mWifiAdapter: WifiListAdapter? = null
    private var serialNumber: String? = ""

    private var refreshCount: Int = 0
    private var mLoadingDialog: LoadingDialog? = null

    inner class WifiListAdapter : RecyclerView.Adapter<WifiListAdapter.WifiViewHolder>() {

        inner class WifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun setData(wifi: Wifi) {
                with(itemView) {
                    findViewById<TextView>(R.id.wifi_name).text = wifi.name
                    findViewById<TextView>(R.id.signal_strength_label).text = getString(R.string.signal_strength_label)
                    findViewById<TextView>(R.id.signal_strength).text = getString(wifi.strengthStringRes)
                    findViewById<ImageView>(R.id.wifi_signal_image).setImageAttr(wifi.wifiStrengthImage)
                    val color = ThemeUtils.getData(wifi.strengthColorRes, this@SelectWifiActivity)
                    Log.d("WifiList", "Color : $color")
                    findViewById<TextView>(R.id.signal_strength).setTextColor(color)

                    // Weak networks need an extra confirmation before being selected
                    setOnClickListener {
                        // Strength at or below -90 counts as weak, so -92 opens the caution flow
                        // while -85 returns immediately.
                        if (wifi.strength <= -90) {
                            showWeakWifiCautionDialog(wifi);
                        } else {
                            finishWithData(wifi)
                        }
                    }
                }
            }
        }

        /**
         * The adapter reads the activity field on every call, so replacing mWifiList and calling
         * notifyDataSetChanged is enough to show a new scan.
         */
        override fun getItemCount() = mWifiList.size

        override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
            holder.setData(mWifiList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder =
                WifiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wifi_item, parent, false))
    }

    /**
     * The extras are keyed by string resources, so the receiving activity must read them with the
     * same resource strings.
     */
    fun finishWithData(wifi: Wifi) {
        Intent().apply {
            putExtra(getString(R.string.wifi_name), wifi.name)
            putExtra(getString(R.string.wifi_channel), wifi.channel)
            putExtra(getString(R.string.wifi_mac_id_in_decimal), wifi.macId)
            setResult(RESULT_OK, this)
            finish()
        }
    }

    private fun showNoWifiAlert() {

        Log.d("WifiList", "Wifi list String not found")
        // OK both dismisses and finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        AlertManager.showAlert(this, 0, R.string.no_wifi_networks_found,
                R.string.ok, { dialog, _ ->
            dialog.dismiss(); finish()
        }
        )
    }

    private fun showWeakWifiCautionDialog(wifi: Wifi) {
        // The network is returned only if the user accepts this alert and then the positive action
        // of WeakWifiCautionDialog. Cancelling either one leaves the user on the list.
        AlertManager.showAlert(this, 0, R.string.weak_network_confirmation_message,
                R.string.ok, { dialog, _ ->
            dialog.dismiss()
            WeakWifiCautionDialog(this,
                    {cautionDialog -> cautionDialog.dismiss(); finishWithData(wifi)},
                    {cautionDialog -> cautionDialog.dismiss()}
            ).show()
        },
                R.string.cancel, { dialog, _ ->
            dialog.dismiss();
        }
        )
    }

    private fun startScanningWifi() {
        // A new loading dialog is created only when none is visible, so refreshing during a scan
        // does not stack dialogs. A second scan request is still sent.
        if (mLoadingDialog == null || mLoadingDialog?.isShowing == false) {
            mLoadingDialog = LoadingDialog(this@SelectWifiActivity, R.string.scanning_wifi_networks)
            // The callback handed to showFor shows the no-networks alert. It is given the value
            // 10,000 ms.
            mLoadingDialog?.showFor(10_000L) {
                Log.d("WifiParsing", "display no wifi alert..1")
                showNoWifiAlert();
            }
        }
        // A missing serial number is sent as an empty string.
        ModuleWifiScanUtil(serialNumber ?: "", mIpAddress).getWifiList({
            mWifiList = it
            for (w in it) {
                Log.e("WifiList", w.toString())
            }
            // The dialog is dismissed before any alert, so that alert is not shown behind the
            // loading dialog.
            mLoadingDialog?.dismiss()
            Log.d("WifiParsing", "size of wifilist obtained in SelectWifiActivity = ${it.size}")
            if (mWifiList.size == 0) {
                Log.d("WifiParsing", "display no wifi alert..2")
                showNoWifiAlert()
            }
            mWifiAdapter?.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.wifi_list_recyclerview).scheduleLayoutAnimation()
        }, {
            // On failure the no-networks alert is shown as well, so any error ends this screen
            // once the user presses OK.
            it.printStackTrace()
            Log.d("WifiParsing", "exception occured, display no wifi alert..3")
            showNoWifiAlert();
            mLoadingDialog?.dismiss()
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock()
        setContentView(R.layout.activity_select_wifi)
        setSupportActionBar(findViewById<CenterTitleToolbar>(R.id.toolbar))
        // These extra keys must match the ones the starting activity puts in its intent.
        mIpAddress = intent?.getStringExtra("ipAddress")
        serialNumber = intent.getStringExtra("Serial Number")
        // mWifiList must be set before the adapter is attached, because getItemCount would
        // otherwise touch an uninitialized lateinit field.
        mWifiList = arrayListOf()
        mWifiAdapter = WifiListAdapter()
        findViewById<RecyclerView>(R.id.wifi_list_recyclerview).adapter = mWifiAdapter
        findViewById<RecyclerView>(R.id.wifi_list_recyclerview).layoutManager = LinearLayoutManager(this@SelectWifiActivity)
        startScanningWifi()
        // The manual-entry dialog's only callback dismisses it. Nothing is returned from this
        // screen through that path.
        findViewById<View>(R.id.other_wifi_item).setOnClickListener {
            AddNetworkDialog(this,
                    { dialog, _ -> dialog.dismiss() }
            ).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.select_wifi_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                refreshCount += 1
                startScanningWifi()
            }
        }
        // Returning true for every item marks all menu selections as handled here, not only
        // refresh.
        return true
    }
}
