/*
 * Lists the guests stored in the local database and lets the admin add, edit, delete and share
 * each guest, or show the guest's QR code. Guests come from DatabaseManager into allGuestList,
 * which the inner GuestAdapter reads by position on every bind. Tapping a row opens a bottom popup
 * whose buttons lead to AddNewGuestFragment, to a delete chain, or to a share intent carrying a
 * JPEG of the QR code. Delete runs three remote steps one after another, each on the io scheduler
 * with its result on the main thread, and each runs only if the one before reported success. While
 * the chain runs, a ten-second Timer shows an error unless the last step cancels it first.
 */
package com.syroza.internetofthings.views.guest

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.Observable

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView


import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchVerificationTable
import com.syroza.internetofthings.dynamoDbOperations.InstantDeleteGuest
import com.syroza.internetofthings.dynamoDbOperations.UpdateVerificationTable
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.GenerateQRCodeImage
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity

import kotlinx.android.synthetic.main.fragment_guest_info.*
import kotlinx.android.synthetic.main.guest_edit_delete_share_dialog.view.*
import kotlinx.android.synthetic.main.guest_info_item.view.*
import kotlinx.android.synthetic.main.show_barcode_image_dialog_layout.*

import java.io.File
import java.io.FileOutputStream


class GuestInfoFragment : Fragment() {
    /**
     * Set in onViewCreated before getGuestData runs; the delete chain reads and writes through it
     * as well.
     */
    private lateinit var dbManager: DatabaseManager
    /**
     * Read once from dbManager; each row shows it as the email, and every QR code pairs it with
     * the guest's password.
     */
    private lateinit var adminEmail: String
    /**
     * Backing list for guestAdapter. getGuestData swaps it for a new list and the delete chain
     * shrinks it in place, so the adapter must be notified after each change.
     */
    private var allGuestList = ArrayList<GuestData>()
    private val guestAdapter = GuestAdapter()
    /**
     * Compared in onActivityResult; only a result with this code and RESULT_OK reloads the list.
     */
    private val guestAddEditRequest = 5000
    /**
     * Holds the running delete timeout, so a second delete can cancel the first timer before
     * starting its own.
     */
    private var timer: CountDownTimer? = null
    /**
     * Created anew for each delete; whichever finishes first, the last delete step or the Timer,
     * dismisses it.
     */
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_guest_info, container, false)
        // An empty click listener makes the root view consume taps, so they do not fall through to
        // views beneath this fragment.
        view.setOnClickListener {  }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbManager = DatabaseManager(requireContext())
        adminEmail = dbManager.email
        guest_info_list.layoutManager = LinearLayoutManager(context)

        // The list is filled before the adapter is attached, so the first layout already sees
        // every guest.
        getGuestData()
        guest_info_list.adapter = guestAdapter

        // The "callFrom" key is "addGuest" here and "editGuest", with a guestId, from the popup;
        // both open the same fragment.
        add_guest_button.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("callFrom", "addGuest")
            goToAddNewGuestFragment(bundle)
        }
    }

    private fun getGuestData() {
        // Replaces the field instead of refilling it; the adapter reads allGuestList afresh on
        // each call, so it sees the new list once notified.
        allGuestList = dbManager.getAllGuestData()
        Log.e("guestData==", " allGuestList =" + allGuestList.size)
        checkAndSetNoGuestUi()
        guestAdapter.notifyDataSetChanged()
    }

    /**
     * The empty-state group shows only when the list holds zero guests, for example after the last
     * one is deleted.
     */
    private fun checkAndSetNoGuestUi() {
        if (allGuestList.size == 0) {
            no_guest_info_group.visibility = View.VISIBLE
        } else {
            no_guest_info_group.visibility = View.GONE
        }
    }

    private fun goToAddNewGuestFragment(bundle: Bundle) {
        val addNewGuestFrag = AddNewGuestFragment()
        addNewGuestFrag.arguments = bundle
        // If fragmentManager is null the safe calls skip the transaction without error; the back
        // stack entry lets Back return to this list.
        val transaction = fragmentManager?.beginTransaction()
        transaction?.replace(getFrameRes(), addNewGuestFrag)?.addToBackStack("guestInfoFragment")?.commit()
    }

    /**
     * Inner class so it reads allGuestList and adminEmail straight from the fragment; it keeps no
     * data of its own.
     */
    inner class GuestAdapter : RecyclerView.Adapter<GuestAdapter.GuestViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuestViewHolder {
            return GuestViewHolder(layoutInflater.inflate(R.layout.guest_info_item, parent, false))
        }

        override fun getItemCount(): Int {
            return allGuestList.size
        }

        inner class GuestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onBindViewHolder(holder: GuestViewHolder, position: Int) {
            holder.itemView.guest_name.text = allGuestList[position].name
            holder.itemView.guest_email.text = adminEmail
            holder.itemView.guest_pass.text = allGuestList[position].passWord

            /**
             * The position is read again at click time because rows shift after a deletion;
             * NO_POSITION means the row is leaving, so the click is ignored.
             */
            holder.itemView.setOnClickListener {
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    showEditDeleteShareDialog(allGuestList[currentPosition], currentPosition)
                }
            }

            holder.itemView.show_barcode.setOnClickListener {
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    showBarcodeDialog(adminEmail, allGuestList[currentPosition].passWord)
                }
            }
        }
    }

    /**
     * Opens a bottom popup for one guest; position is the guest's index when the popup opened and
     * is carried through the delete chain.
     */
    @SuppressLint("InflateParams")
    private fun showEditDeleteShareDialog(data: GuestData, position: Int) {
        val view = layoutInflater.inflate(R.layout.guest_edit_delete_share_dialog, null)
        val popupWindow = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = false
        popupWindow.animationStyle = R.style.SlideInBottom
        // Anchored at the bottom of the fragment root with zero offsets and full width; dimBehind
        // is applied after it is shown.
        popupWindow.showAtLocation(guest_fragment_root_view, Gravity.BOTTOM, 0, 0)
        popupWindow.dimBehind()

        view.guest_cancel_button.setOnClickListener {
            popupWindow.dismiss()
        }

        view.guest_edit_button.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("callFrom", "editGuest")
            bundle.putString("guestId", data.guestId)
            goToAddNewGuestFragment(bundle)
            popupWindow.dismiss()
        }

        view.guest_delete_button.setOnClickListener {
            // The alert has an empty title; OK starts the delete, while Cancel only closes the
            // alert through DismissOnClickListener.
            AlertManager.showAlert(requireContext(), "", resources.getString(R.string.do_you_want_to_delete_guest, data.name),
                R.string.ok, { dialog, _ ->
                    activity?.runOnUiThread {
                        mLoadingDialog = LoadingDialog(requireContext(), R.string.deleting_guest)
                        mLoadingDialog?.show()
                    }
                    // This starts a chain: remote delete, then fetchVerification, then
                    // updateVerificationTable. The row leaves the list when the remote delete
                    // succeeds, together with its database row; the success alert comes only if
                    // every step reports success.
                    deleteGuestFromDynamoDb(data.guestId, position)
                    // Cancelling first leaves at most one Timer running. With ten seconds for both
                    // length and interval, onFinish fires once after the timeout.
                    timer?.cancel()
                    timer = Timer(10000L, 10000L)
                    timer?.start()
                    dialog.dismiss()
                },
                R.string.cancel, DismissOnClickListener)
            // The popup closes at once; the alert stays open until the user answers it.
            popupWindow.dismiss()
        }

        view.guest_share_button.setOnClickListener {
            // The image goes into the app's external "Document" folder under a name built from the
            // current time in milliseconds, so repeated shares do not overwrite each other.
            val DIRECTORY = "Document"
            val scanPath = System.currentTimeMillis().toString() + ".jpg"
            val storageDir = requireContext().getExternalFilesDir(DIRECTORY)
            val file = File(storageDir, scanPath)
            if (!file.exists())
                file.createNewFile()
            val ostream = FileOutputStream(file)
            // Encodes the admin email with the guest password, the same pair showBarcodeDialog
            // uses.
            val guestQR_Object = GenerateQRCodeImage(requireContext(), adminEmail, data.passWord)
            val bitmap = guestQR_Object.generateQRCode()
            // JPEG at quality 100; the stream is closed before sharing so every written byte is in
            // the file.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
            ostream.close()

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "image/*"
            val shareBody = "Hello " + data.name + ",\n Scan the QR code using the Zemote app" +
                    " to login(Qr valid till " + data.validity + ")"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(data.guestEmailId))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Zemote Login Credentials")
            emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            val imagePath = File(requireContext().getExternalFilesDir(DIRECTORY), scanPath).path + "/"
            // FileProvider resolves the path under the authority packageName + ".provider", which
            // has to match the provider the app declares.
            val imageUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", File(imagePath))
            emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            // The read grant lets the receiving app open the content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // resolveActivity returns null when no installed app handles ACTION_SEND for this
            // type; the popup then stays open and a toast explains why.
            val hasShareApp = emailIntent.resolveActivity(requireContext().packageManager) != null
            if (hasShareApp) {
                requireContext().startActivity(Intent.createChooser(emailIntent, "Share using"))
                popupWindow.dismiss()
            } else {
                Toast.makeText(requireContext(), "No app found on your phone which can perform this share action", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * First step of the delete chain. Any result other than "done" stops the chain and leaves the
     * loading dialog up until the Timer reports the error; an error is only printed.
     */
    @SuppressLint("CheckResult")
    private fun deleteGuestFromDynamoDb(guestId: String, position: Int) {
        val instantDeleteGuest = InstantDeleteGuest(requireContext())
        instantDeleteGuest.instantDeleteGuest(guestId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (result == "done") {
                        val util = DownloadStatusStringUtil()
                        // Marks the "guestData" download status as changed before the local row is
                        // removed.
                        util.updateDownloadStatus(dbManager, arrayListOf("guestData"))
                        dbManager.deleteGuestAsPerGuestId(guestId)
                        // The list follows the database at once, so it still agrees with it if a
                        // later step fails. The position was captured when the popup opened.
                        allGuestList.removeAt(position)
                        guestAdapter.notifyItemRemoved(position)
                        checkAndSetNoGuestUi()
                        // The later steps only pass the position along.
                        fetchVerification(position)
                    }
                }, {e -> e.printStackTrace()})
    }

    @SuppressLint("CheckResult")
    private fun fetchVerification(position: Int) {
        // fromCallable runs the synchronous fetch on the io thread and delivers its result on the
        // main thread.
        Observable.fromCallable {
            val fetchVerificationTable = FetchVerificationTable(requireContext())
            fetchVerificationTable.fetchVerificationTable(dbManager.email)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result == "success") {
                        val downloadStatusStringUtil = DownloadStatusStringUtil()
                        downloadStatusStringUtil.updateDownloadStatForAllDevIdsAsPerCurrDevId(dbManager)
                        // The email is read again from dbManager rather than taken from
                        // adminEmail.
                        updateVerificationTable(position, dbManager.email)
                    }
                },{e -> e.printStackTrace()})
    }

    @SuppressLint("CheckResult")
    private fun updateVerificationTable(position: Int, email: String) {
        val updateVerificationTableObj = UpdateVerificationTable(requireContext())
        updateVerificationTableObj.updateVerificationTable(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (result != null && result == "done") {
                        // Only after this last step succeeds is the status for the current device
                        // written.
                        dbManager.updateDownloadStatusForDeviceId(dbManager.currentDeviceId, "00000000000")
                        // Cancelling the timer here keeps its error alert from following the
                        // success alert.
                        activity?.runOnUiThread {
                            mLoadingDialog?.dismiss()
                            timer?.cancel()
                            AlertManager.showOkAlert(requireContext(), R.string.success, R.string.guest_deleted_successfully)
                        }
                    }
                },{e -> e.printStackTrace()})
    }

    /**
     * The QR code encodes the given email and password; row clicks pass adminEmail and that row's
     * password. Back or an outside tap closes the dialog.
     */
    fun showBarcodeDialog(guestEmailId: String, guestPassword: String) {
        val barcodeDialog = Dialog(requireContext())
        barcodeDialog.setContentView(R.layout.show_barcode_image_dialog_layout)
        barcodeDialog.setCanceledOnTouchOutside(true)
        barcodeDialog.setCancelable(true)
        // A transparent window with full width and wrapped height leaves only the layout's own
        // drawing visible.
        barcodeDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        barcodeDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)

        val guestQR_Object = GenerateQRCodeImage(requireContext(), guestEmailId, guestPassword)
        val bitmap = guestQR_Object.generateQRCode()
        barcodeDialog.qrcode_image.setImageBitmap(bitmap)

        barcodeDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("guestData==", " onActivityResult called..")
        // Only a result for guestAddEditRequest with RESULT_OK reloads the guests; every result
        // still goes on to super.
        if (requestCode == guestAddEditRequest && resultCode == Activity.RESULT_OK) {
            getGuestData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The title is set on each resume and switched back to the settings title in onStop, for
        // example when AddNewGuestFragment replaces this one.
        activity?.setTitle(R.string.guest_info)
    }

    override fun onStop() {
        super.onStop()
        activity?.setTitle(R.string.bottom_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun getFrameRes(): Int {
        // Uses fragment_container when HomeActivity reports isTab true, and frame_layout_main when
        // it is false or there is no activity.
        return if ((activity as HomeActivity?)?.isTab == true) R.id.fragment_container else R.id.frame_layout_main
    }

    // Shows an error if the deletion has not completed before the timer runs out
    inner class Timer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Ticks are ignored; only the end of the countdown matters.
         */
        override fun onTick(millisUntilFinished: Long) {
        }

        /**
         * Fires once, ten seconds after a delete starts, unless updateVerificationTable cancels
         * it; the earlier steps never cancel it, so a failure in either ends here.
         */
        override fun onFinish() {
            activity?.runOnUiThread {
                mLoadingDialog?.dismiss()
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_delete_guest)
            }
        }
    }
}
