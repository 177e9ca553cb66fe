/*
 * Lets the user create a room or edit an existing one: its name, its image and the appliances
 * assigned to it, shown as groups in a nested RecyclerView. onViewCreated loads the room and its
 * appliance groups from DatabaseManager into applianceGroupList. The adapters and the
 * add-appliance result then edit that map and deletedApplianceIds in memory only. The save menu
 * item validates the input, writes room ids for listed and removed appliances, and recomputes the
 * appliance order and flag string. It then either uploads a gallery image first or goes straight
 * to saveRoomData, which stores the room locally, hands it to a batch or instant controller and
 * pops back to the target fragment. While resumed, the fragment blocks tab switches when it holds
 * unsaved changes.
 */
package com.syroza.internetofthings.views.settings.room_structure

import io.reactivex.disposables.Disposable

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.dynamoDbOperations.SaveImageToS3Bucket
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.BitmapHolder
import com.syroza.internetofthings.utility.BitmapUtil
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DeletionUtil
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.addToApplianceGroupList
import com.syroza.internetofthings.utility.createApplianceIdListFromApplianceGroupList
import com.syroza.internetofthings.utility.createApplianceOrder
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.toNoSpaceLower
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.configuration.SelectImageActivity
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.widget.RoomWidgetProvider
import kotlinx.android.synthetic.main.appliance_name_dialog_layout.*
import kotlinx.android.synthetic.main.fragment_add_edit_room.*
import kotlinx.android.synthetic.main.room_appliance_group_item.view.*
import kotlinx.android.synthetic.main.room_appliance_item.view.*

class AddEditRoomFragment : Fragment() {

    // Created in onViewCreated; every database call in this class assumes that has already run.
    private lateinit var db: DatabaseManager
    private var deletionUtil: DeletionUtil? = null

    // Set when appliances are added or removed in this session; on save it forces the appliance
    // order to be treated as changed, even if the computed order string is the same.
    var isApplianceAddedOrRemoved = false
    // NA means a new room; otherwise this is the id of the room being edited, taken from the
    // roomId argument. Checks against NA and 0000000000 throughout choose between new-room,
    // existing-room and read-only behaviour.
    private var mRoomId = "NA"

    // Set only in onCreateOptionsMenu when MENU_ACTION is edit_room; it decides which title
    // onDestroy restores and whether goBack passes MENU_ACTION back.
    private var callFromHomeFragment = false
    private var mLoading: LoadingDialog? = null
    // Pending gallery image upload; disposed in onDestroy and by the save loader's timeout so its
    // callbacks no longer run.
    private var uploadDisposable: Disposable? = null
    // Off for a new room until the name is longer than three characters; set from the start when
    // editing an existing room.
    private var validateNameOnTextChange = false
    // Appliance ids from the DuplicateIds argument whose names must be changed; they are only
    // acted on for room 0000000000, and each id is dropped once its rename succeeds.
    private var duplicateNameIds = ArrayList<String>()

    // Container that added fragments go into: the tab layout when HomeActivity reports isTab,
    // otherwise the phone layout.
    private val frameRes: Int
        get() = if ((activity as HomeActivity?)?.isTab == true) {
            R.id.frame_layout_main_tab
        } else R.id.frame_layout_main

    // Flattens every group's appliance ids in map iteration order; sent to AddApplianceFragment as
    // the appliances already in the room.
    private val applianceIds: ArrayList<String>
        get() {
            val applianceIds = ArrayList<String>()
            for ((_, value) in applianceGroupList) {
                for (applianceData in value) {
                    applianceIds.add(applianceData.applianceId)
                }
            }
            return applianceIds
        }

    // Maps each group label to the appliances currently shown for this room. Edits made on screen
    // stay here until save writes them to the database.
    var applianceGroupList = HashMap<String, ArrayList<ApplianceData>>()
    // Ids removed from the room in this session. On save, an existing room hands them to room
    // 0000000000; adding an id back removes it from this list.
    private var deletedApplianceIds = ArrayList<String>()

    // Once set, it blocks every later save from this fragment instance, so a second tap cannot
    // start a second save.
    private var isSaveClicked = false
    private var roomData = RoomData()
    // Image key chosen from the built-in set; save compares it with roomData.imageDetail to detect
    // a change. Gallery picks leave it untouched.
    private var mImageDetail = ""

    // isImageSelected gates validation. isImageChanged marks an unsaved image change for the
    // tab-switch check and selects the upload branch on save.
    private var isImageSelected = false
    private var isImageChanged = false

    private val requestAddAppliance = 2000
    private val requestRoomImage = 3000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_add_edit_room, container, false)

        // A click listener makes the root clickable, so taps are consumed here instead of reaching
        // the fragment underneath, which stays in place because this one is added on top of it.
        view.setOnClickListener {}
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.scene_save_menu, menu)

        // MENU_ACTION edit_room is the only case that marks the fragment as opened from home and
        // changes the title.
        if (arguments != null) {
            val action = arguments!!.getString("MENU_ACTION")
            if (action == "edit_room") {
                callFromHomeFragment = true
                activity?.title = getString(R.string.manage_rooms)
            }
        }

        if (callFromHomeFragment) {
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.two_column_grid)?.isVisible = false
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.two_column_grid)?.isVisible = false

        } else {
            // When not opened from home, hide the room-management items if the menu holds them;
            // findItem returns null for missing items, so the safe calls skip them.
            menu.findItem(R.id.room_edit_menu)?.isVisible = false
            menu.findItem(R.id.manage_room_change_layout)?.isVisible = false
            menu.findItem(R.id.manage_room_change_room_order)?.isVisible = false
            menu.findItem(R.id.manage_room_done)?.isVisible = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops an unfinished upload's callbacks from saving through a fragment that is
        // already destroyed.
        uploadDisposable?.dispose()
        if (callFromHomeFragment) {
            activity?.title = getString(R.string.bottom_home)
        } else {
            activity?.title = getString(R.string.manage_rooms)
        }


        // Restores the toolbar items that onResume hid, except manage_room_done, which stays
        // hidden.
        if (activity != null) {
            (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible = true
            (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.manage_room_change_layout)?.isVisible = true
            (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.manage_room_change_room_order)?.isVisible = true
            (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.manage_room_done)?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save_scene -> if (!isSaveClicked) {
                if (validateData()) {

                    isSaveClicked = true
                    Log.e("custImage==", "Save clicked...")

                    // The name is compared after trimming and sentence-casing, so a change in
                    // spacing or case alone does not set the name flag at index 1.
                    val isRoomNameChanged = room_name_field.text.toString().trim().toSentenceCase() != roomData.name
                    if (isRoomNameChanged) {//mark room name change in flagStatus
                        roomData.flagSatus = roomData.flagSatus.put(1, '1')
                        Log.d("FlagStatus", "Updating room flag when room name changed == " + roomData.flagSatus)
                    }


                    var isApplianceOrderChanged = false
                    // Room ids are written to the database right here, before validation of the
                    // image or the upload result, so they persist even if the later upload fails.
                    for ((key, value) in applianceGroupList) {
                        // For these group keys the entire family is moved, not only the listed
                        // entries: the first entry's serialNumber picks every WL (or ML) appliance
                        // with that serial number. This relies on every group being non-empty,
                        // which the adapters keep true by removing groups once they empty.
                        if (key.contains("Wireless channels")) {
                            val macId = value[0].serialNumber
                            val wirelessList = db.getAppliances(macId, "WL")
                            for (applianceData in wirelessList) {
                                db.updateRoomIdForApplianceId(applianceData.applianceId, roomData.roomId)
                            }
                        } else if (key.contains("MOODLIGHT")) {
                            val macId = value[0].serialNumber
                            val applianceIds = db.getMoodlightApplianceId(macId, "ML")
                            for (applianceId in applianceIds) {
                                db.updateRoomIdForApplianceId(applianceId, roomData.roomId)
                            }
                        } else {
                            for (applianceData in value) {
                                db.updateRoomIdForApplianceId(applianceData.applianceId, roomData.roomId)
                            }
                        }
                    }


                    Log.e("roomIssue==", "mRoomId = $mRoomId deletedApplianceIds = $deletedApplianceIds")

                    // Only an existing room gives removed appliances back to room 0000000000; a
                    // new room never owned them in the database.
                    if (mRoomId != "NA" && deletedApplianceIds.size > 0) {
                        for (applianceId in deletedApplianceIds) {
                            db.updateRoomIdForApplianceId(
                                applianceId, "0000000000")
                        }
                    }

                    val download_status = DownloadStatusStringUtil()
                    download_status.updateDownloadStatus(db, arrayListOf("roomData"))

                    // This is called only after the room-id writes above have been made.
                    val newApplianceOrder = createApplianceOrder(db, roomData)

                    // Any deletion, any difference in order string, or any add or remove in the
                    // session counts as a change; for example, removing one appliance and
                    // re-adding it still sets isApplianceAddedOrRemoved.
                    if(deletedApplianceIds.isEmpty() && roomData.applianceOrder == newApplianceOrder && !isApplianceAddedOrRemoved){
                        isApplianceOrderChanged = false
                    }else{
                        isApplianceOrderChanged = true
                    }

                    if (isApplianceOrderChanged) {
                        Log.e("order==", "existingOrder = ${roomData.applianceOrder}  newApplianceOrder = $newApplianceOrder")

                        // Keeps the user's existing order for appliances that remain and appends
                        // the new ones, rather than taking the freshly computed order as it
                        // stands.
                        val finalAppOrder = syncRoomApplianceOrder(roomData.applianceOrder, newApplianceOrder)

                        roomData.applianceOrder = finalAppOrder
                        //update appliance order and do batch update

                        roomData.flagSatus = roomData.flagSatus.put(0, '1')
                        // Index 0 is the order flag and index 6 is also set. Room 0000000000 is
                        // created if needed, and its own index 6 flag is set below, because its
                        // appliance set changes too.
                        roomData.flagSatus = roomData.flagSatus.put(6, '1')

                            Log.d("FlagStatus", "Updating room flag when appliance order changed == " + roomData.flagSatus + " ")

                        db.createOrUpdateDefaultRoom()
                        var defaultRoomFlagText = db.getRoomFlagStatusFromRoomId("0000000000")
                        defaultRoomFlagText = defaultRoomFlagText.put(6, '1')
                        db.updateFlagForRoom("0000000000", defaultRoomFlagText)
                    }

                    // A new room's flags are reset to this fixed value, which discards the marks
                    // set above at indexes 1 and 6. Image handling below can still set index 2.
                    if (mRoomId == "NA") {
                        roomData.flagSatus = "10000000"
                    }

                    // The stored name is set only now, after the comparisons above have used the
                    // old name.
                    roomData.name = room_name_field.text.toString().trim().toSentenceCase()

                    // Chooses BatchOperationController over InstantUpdateController in
                    // saveRoomData whenever the appliance order changed.
                    var isBatchUpdate = isApplianceOrderChanged

                    // Gallery images keep a local copy and return early. The upload error path
                    // saves the room as not uploaded, and so does the 12000 loader's callback,
                    // which cancels the upload if it has not finished.
                    if (roomData.imageFromGallery != 0 && isImageChanged) {
                        // The picked bitmap is kept locally before any upload. This requires
                        // BitmapHolder to still hold the bitmap from the image picker, or the !!
                        // throws.
                        db.upsertRoomImage(roomData.roomId, BitmapUtil.toByteArray(BitmapHolder.getInstance().bitmap!!))

                        mLoading = LoadingDialog(requireContext(), R.string.saving_room)
                        mLoading!!.showFor(12000, 200) {
                            uploadDisposable?.dispose()
                            if (isAdded) imageNotUploaded(roomData, isBatchUpdate)
                        }
                        Log.e("custImage==", "Showing loader...")

                        // When offline, the room is saved right away as not uploaded, and no
                        // upload is started.
                        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                            imageNotUploaded(roomData, isBatchUpdate)
                        } else {
                            uploadDisposable = uploadImage(roomData, isBatchUpdate)
                        }
                        return true
                    }

                    // This handles built-in images: a differing key means the user picked another
                    // one, so the key is copied and flag index 2 is set.
                    if (roomData.imageDetail != mImageDetail) {
                        isImageChanged = true
                        roomData.imageDetail = mImageDetail
                        roomData.flagSatus = roomData.flagSatus.put(2, '1')
                        Log.d("FlagStatus", "Updating room flag when room image changed == " + roomData.flagSatus)
                    }

                    // This save shows its own loader; the flag argument is only written to the
                    // log.
                    saveRoomData(roomData, isBatchUpdate, true, "1")
                }
                return true
            }


        }
        return super.onOptionsItemSelected(item)
    }

    // Merges orders by keeping the existing sequence for ids that still exist and appending new
    // ids in their computed order. Example: existing "a,b,c" and new "c,d,a" keep a and c in that
    // order, drop b, then append d, giving "a,c,d". An empty or NA existing order returns the new
    // order unchanged.
    private fun syncRoomApplianceOrder(existingOrder: String, newApplianceOrder: String): String {
        var finalApplianceOrder: String = newApplianceOrder

        if(existingOrder.isNotEmpty() && (existingOrder != "NA")){
            val exsitApplianceIdList = existingOrder.split(",")

            val newApplianceIdList = newApplianceOrder.split(",")

            val managedApplianceIdlist = java.util.ArrayList<String>(newApplianceOrder.split(","))

            val finalOrderList = java.util.ArrayList<String>()

            for(applianceId in exsitApplianceIdList){
                val isExist = newApplianceIdList.contains(applianceId)
                if(isExist){
                    finalOrderList.add(applianceId)

                    managedApplianceIdlist.remove(applianceId)
                }
            }

            // managedApplianceIdlist now holds only ids absent from the old order, still in their
            // new order.
            if(managedApplianceIdlist.size > 0){
                finalOrderList.addAll(managedApplianceIdlist)
            }

            finalApplianceOrder = finalOrderList.joinToString (",", transform = ToCharSequenceMapper)

            Log.d("order==", "finalAppOrder = ${finalApplianceOrder}")

        }

        return finalApplianceOrder
    }

    // Shows one of two errors. An invalid format is reported first; only a valid name is checked
    // for uniqueness against other rooms, passing this room's id. Returns true only when both
    // checks pass.
    private fun roomNameValidation(): Boolean {
        var isValid = false
        if (!ValidationUtil.validateRoomName(room_name_field.text.toString().trim().toSentenceCase())) {
            room_name_error.setText(R.string.invalid_room_name)
            room_name_error.visibility = View.VISIBLE
        } else {
            room_name_error.visibility = View.GONE
            if (!db.doesRoomNameExist(room_name_field.text.toString().trim().toSentenceCase(), roomData.roomId!!)) {
                isValid = true
                room_name_error.visibility = View.GONE
            } else {
                room_name_error.visibility = View.VISIBLE
                room_name_error.setText(R.string.room_name_exists)
            }
        }
        return isValid
    }

    // Marks the image state at index 2 with '2', where a successful upload writes '1'. The local
    // image bytes stay stored for the room.
    private fun imageNotUploaded(roomData: RoomData, isBatchOperation: Boolean) {
        //first flag is for app order, second is for room name update , third is for room image update
        roomData.flagSatus = roomData.flagSatus.put(2, '2')
        Log.d("FlagStatus", "Updating room flag when room image upload failed == " + roomData.flagSatus)

        // No second loader is needed, because the save loader is already showing; this saves,
        // syncs and returns at once, then dismisses it.
        saveRoomData(roomData, isBatchOperation, false, "3")
        mLoading?.dismiss()
    }

    // The upload runs on the io scheduler, and its result is handled on the main thread. The file
    // name is the current time in milliseconds, and the returned Disposable lets onDestroy and the
    // loader timeout cancel it.
    private fun uploadImage(roomData: RoomData, isBatchOperation: Boolean): Disposable {

        var disposable = SaveImageToS3Bucket(requireContext())
            .save(System.currentTimeMillis().toString(), BitmapHolder.getInstance().bitmap!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ imageName ->
                Log.d("roomChk", "image updated successfully")
                // After a successful upload, the local copy is no longer needed, and imageDetail
                // is replaced with the remote image location built from the returned name.
                db.deleteRoomImage(roomData.roomId)
                roomData.imageDetail = "https://s3.ap-south-1.amazonaws.com/userroomimages/" + imageName + ".jpg"

                    roomData.flagSatus = roomData.flagSatus.put(2, '1')
                    Log.d("FlagStatus", "Updating room flag when room image upload success == " + roomData.flagSatus)

                saveRoomData(roomData, isBatchOperation, false, "2")
                mLoading?.dismiss()
            }, {
                Log.d("roomChk", "exception while saving image in S3")
                // Any upload error falls back to saving the room with the not-uploaded mark.
                imageNotUploaded(roomData, isBatchOperation)
            })
        return disposable
    }

    // Stores the room locally first, then triggers the remote update and leaves the screen. With
    // showLoader true, the remote update and goBack run only when the loader's callback fires;
    // otherwise they run immediately.
    private fun saveRoomData(roomData: RoomData, isBatchOperation: Boolean, showLoader: Boolean, flag: String) {
        Log.e("roomChk==", "in AddEditRoomFragment() of saveRoomData() image detail "+ roomData.imageDetail + " "+flag )
        db.upsertRoomData(roomData)

        if (showLoader) {
            mLoading = LoadingDialog(requireContext(), R.string.saving_room)
            mLoading!!.showFor(3000, 3000) {
                if (isBatchOperation) {
                    BatchOperationController(requireActivity().applicationContext).performBatchToUpdateOnlyRoomData()
                } else {
                    InstantUpdateController(requireActivity().applicationContext).updateRoomDataInDynamoDb(roomData.roomId!!)
                }
                goBack(roomData.name)
            }
        } else {
            Log.d("called", "called in else")
            if (isBatchOperation) {
                BatchOperationController(requireActivity().applicationContext).performBatchToUpdateOnlyRoomData()
            } else {
                InstantUpdateController(requireActivity().applicationContext).updateRoomDataInDynamoDb(roomData.roomId!!)
            }
            goBack(roomData.name)
        }

        // The widget refresh is sent right after the local upsert, even while a loader callback is
        // still pending.
        RoomWidgetProvider.sendRefreshBroadcast(requireActivity())
    }

    // Reports RESULT_OK to the target fragment, passing MENU_ACTION back when opened from home,
    // then hides the keyboard, pops this fragment and shows a snackbar with the saved name.
    fun goBack(name: String?) {
        val data = Intent()
        if (callFromHomeFragment) {
            data.putExtra("MENU_ACTION", requireArguments().getString("MENU_ACTION"))
        }
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
        if (activity != null) {
            KeyboardUtil.dismissKeyboard(requireActivity())
        }

        fragmentManager?.popBackStack()
        if (activity != null) {
            (activity as HomeActivity).showSnackBar(getString(R.string.room_saved_successfully, name))
        }
    }

    // Clears the tab-switch guard so HomeActivity stops consulting this fragment once it is no
    // longer in front.
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible = false
        (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.manage_room_change_layout)?.isVisible = false
        (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.manage_room_change_room_order)?.isVisible = false
        (requireActivity() as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.manage_room_done)?.isVisible = false
        // While resumed, HomeActivity asks shouldSwitchTab before leaving this tab.
        if (activity != null) (activity as HomeActivity).setSwitchTabListener { shouldSwitchTab() }
    }

    // Returns false to block a tab switch while unsaved edits exist, and true otherwise. It also
    // returns true when there is no context or view, since then there is nothing to lose.
    private fun shouldSwitchTab(): Boolean {
        if (context != null) {
            if (room_name_field != null) {
                Log.d("SwitchTabLog", "Switchtab called in add edit room")

                var switchTabCheck: Boolean

                // Only trimming is applied here, not the sentence-casing used on save, so a
                // difference in case alone still counts as a change.
                val isRoomNameChanged = room_name_field.text.toString().trim() != roomData.name
                val dbApplianceList = db.getAppliancesIdFromRoomId(roomData.roomId!!)
                val newApplianceGroupList = createApplianceIdListFromApplianceGroupList(applianceGroupList)
                var isAppliancesChanged = false
                // Compares the in-memory ids with the database in both directions, so any added or
                // removed appliance counts as a change and order is ignored.
                for(applianceId in newApplianceGroupList){
                    if(!dbApplianceList.contains(applianceId)){
                        isAppliancesChanged = true
                    }
                }
                for(applianceId in dbApplianceList){
                    if(!newApplianceGroupList.contains(applianceId)){
                        isAppliancesChanged = true
                    }
                }

                // For a new room, just picking an image counts as an unsaved change; for an
                // existing room, only a real image change does.
                if ((mRoomId== "NA" && isImageSelected)|| isImageChanged || isRoomNameChanged || isAppliancesChanged) {
                    switchTabCheck = false

                } else {

                    switchTabCheck = true

                }


                return switchTabCheck
            }
        }
        // No context or no view means nothing is being edited, so switching is allowed.
        return true
    }




    // Checks run in order, and the first failure returns, so only the earliest error is shown:
    // name, then image, then at least one appliance group.
    @SuppressLint("InflateParams")
    fun validateData(): Boolean {

        if (!roomNameValidation()) {
            return false
        }

        if (!isImageSelected) {
            room_image_error.visibility = View.VISIBLE
            return false
        } else {
            room_image_error.visibility = View.GONE
        }
        if (applianceGroupList.isEmpty()) {
            val layout: View = layoutInflater.inflate(R.layout.please_add_appliance_toast_layout, null)
            val toast = Toast(requireContext().applicationContext)
            toast.view = layout
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            // The custom toast is cancelled after 500 ms, which shortens its normal display time.
            Handler().postDelayed({ toast.cancel() }, 500)
            return false
        }
        return true
    }

    // Handles results for both AddApplianceFragment and SelectImageActivity, and ignores anything
    // that is not RESULT_OK.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestAddAppliance) {
                // An OK result must carry the applianceId list, or the !! throws.
                val addAppliancesId = data!!.getStringArrayListExtra("applianceId")!!

                if (addAppliancesId.isNotEmpty()) {
                    isApplianceAddedOrRemoved = true
                }

                // New ids are merged into the group map. Removing them from deletedApplianceIds
                // keeps save from handing a re-added appliance back to room 0000000000.
                addToApplianceGroupList(requireContext(), applianceGroupList, addAppliancesId.toTypedArray())
                room_appliances_recyclerview.adapter?.notifyDataSetChanged()
                deletedApplianceIds.removeAll(addAppliancesId)
            }

            if (requestCode == requestRoomImage) {
                val bitmap = BitmapHolder.getInstance().bitmap
                // The gallery flag is stored in roomData now, and it selects the upload branch on
                // save.
                roomData.imageFromGallery = if (data!!.getBooleanExtra("imageFromGallery", false)) 1 else 0
                if (!data.getBooleanExtra("imageFromGallery", false)) {
                    mImageDetail = data.getStringExtra("imageDetail") ?: ""
                } else {
                    isImageChanged = true
                }
                // The image counts as selected only when the picker left a bitmap in BitmapHolder.
                if (bitmap != null) {
                    room_image_error.visibility = View.INVISIBLE
                    room_image_view.setImageBitmap(bitmap)
                    isImageSelected = true
                }
            }

        }
    }

    // Reads the arguments, loads the room and its groups, builds the adapters, and wires the
    // add-appliance, name validation and image click handlers.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments?.getString("roomId") != null) {
            mRoomId = arguments!!.getString("roomId")!!
        }

        if (arguments?.getStringArrayList("DuplicateIds") != null) {
            duplicateNameIds = arguments!!.getStringArrayList("DuplicateIds")!!

        }

        db = DatabaseManager(requireContext())
        deletionUtil = DeletionUtil(db)

        // The database must return a room even for NA; both this result and its imageDetail are
        // dereferenced with !!.
        roomData = db.getRoomData(mRoomId!!)!!

        mImageDetail = roomData.imageDetail!!

        // An existing room has its name and image shown, counts as already having an image, and
        // validates the name on every change.
        if (mRoomId != "NA") {


            room_name_field.setText(roomData.name)

            isImageSelected = true
            isImageChanged = false
            validateNameOnTextChange = true
            if (roomData.imageFromGallery == 1) {
                Glide.with(room_image_view)
                    .load(roomData.imageDetail)
                    .placeholder(R.drawable.loading_gif)
                    .error(ThemeUtils.getResourceId(R.attr.imageNotFound, requireContext()))
                    .into(room_image_view)
            } else {
                // Built-in keys map to drawables; an unknown key falls back to master_bedroom1.
                if (Constants.roomImageMap.containsKey(roomData.imageDetail)) {
                    room_image_view.setImageResource(Constants.roomImageMap[roomData.imageDetail]!!)
                } else {
                    room_image_view.setImageResource(R.drawable.master_bedroom1)
                }
            }

        } else {
            // A new room gets its id from the current epoch time in seconds, for example
            // 1700000000, along with the initial flag string.
            roomData.roomId = (System.currentTimeMillis()/1000).toString()
            roomData.flagSatus = "10000000"
        }

        // Loaded after the id is fixed, so a new room looks up its freshly generated id.
        applianceGroupList = db.getApplianceGroupsForRoomId(roomData.roomId!!)

        room_appliances_recyclerview.adapter = ApplianceGroupAdapter()
        room_appliances_recyclerview.layoutManager = LinearLayoutManager(requireContext())
        room_appliances_recyclerview.isNestedScrollingEnabled = false

        add_appliance_view.setOnClickListener {
            // Adding is refused only when room 0000000000 has no appliances and nothing was
            // removed in this session; appliances removed here are still offered.
            val appliancesCount = db.getApplianceCountInRoom("0000000000")
            Log.e("appCount==", "appliancesCount = $appliancesCount")
            if(appliancesCount == 0 && deletedApplianceIds.isEmpty()){
                AlertManager.showOkAlert(
                    requireContext(),
                    0,
                    R.string.all_your_appliances_are_allocated_to_rooms
                )
            }else{
                val manageApplianceFragment = AddApplianceFragment()
                val args = Bundle()
                // Passes removed ids so they can be picked again, plus the ids already in the
                // room. The result returns through onActivityResult under requestAddAppliance.
                args.putStringArray("applianceId", deletedApplianceIds.toTypedArray())
                args.putStringArray("ApplianceAddedInRoom", applianceIds.toTypedArray())
                args.putString("roomId", roomData.roomId)
                manageApplianceFragment.arguments = args
                manageApplianceFragment.setTargetFragment(this, requestAddAppliance)
                fragmentManager?.beginTransaction()?.add(frameRes, manageApplianceFragment)?.addToBackStack("")?.commit()
            }
        }

        // Room 0000000000 is read-only here: its image, name and add controls are dimmed and made
        // non-clickable.
        if (mRoomId == "0000000000") {
            room_image_view.apply(DisableViewClickListener)
            room_name_field.apply(DisableViewClickListener)
            room_name_layout.apply(DisableViewClickListener)
            add_appliance_view.apply(DisableViewClickListener)
            add_appliance_txt.apply(DisableViewClickListener)
            add_appliance_plus.apply(DisableViewClickListener)
        }

        //region Validation
        room_name_field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Validation is checked before the flag is switched on. For a new room, the fourth
            // character turns it on, so validation first runs on the fifth edit, and it stays on
            // after that.
            override fun afterTextChanged(s: Editable) {
                if (validateNameOnTextChange) {
                    roomNameValidation()
                }
                if (room_name_field.text != null) {
                    if (room_name_field.text!!.length > 3) {
                        validateNameOnTextChange = true
                    }
                }

            }
        })

        room_name_field.makeSentenceCase()
        //endregion

        room_image_view.setOnClickListener {
            // The picked image comes back through onActivityResult under requestRoomImage, with
            // its bitmap left in BitmapHolder.
            val sceneImage = Intent(requireContext(), SelectImageActivity::class.java)
            startActivityForResult(sceneImage, requestRoomImage)
        }
    }

    // Shows one row per group in applianceGroupList. Each row holds either a nested
    // ApplianceAdapter or, for keys with a dash, a single delete icon for the whole group.
    inner class ApplianceGroupAdapter : RecyclerView.Adapter<ApplianceGroupAdapter.ApplianceGroupViewHolder?>() {

        override fun getItemCount(): Int {
            return applianceGroupList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ApplianceGroupViewHolder, position: Int) {
            // A position is mapped to an entry through the HashMap's iteration order, which stays
            // consistent only between changes to the map.
            val entry = applianceGroupList.entries.toList()[holder.adapterPosition]

            var key = entry.key

            // For a dashed key, the part before the first dash becomes the label and the second
            // part is shown in brackets; for example, "X-Y" shows X and "(Y)". Such groups hide
            // their inner list and are deleted as a whole.
            if (key.contains("-")) {
                val splitData = key.split("-")
                key = splitData[0]
                holder.itemView.group_device_name.visibility = View.VISIBLE
                holder.itemView.group_device_name.text = "(" + splitData[1] + ")"
                holder.itemView.group_delete_icon.visibility = View.VISIBLE
                holder.itemView.appliance_list_recyclerview.visibility = View.GONE

                val deleteIcon = holder.itemView.group_delete_icon
                deleteIcon.setOnClickListener {
                    // Removing the last group of an existing room is refused; a new room may be
                    // left empty, and validation catches that on save.
                    if (applianceGroupList.size == 1 && mRoomId != "NA") {
                        AlertManager.showOkAlert(
                            requireContext(),
                            0,
                            R.string.you_cannot_delete_all_appliance_from_room
                        )
                    } else {
                        applianceGroupList.remove(entry.key)
                        // Every id in the group is recorded for hand-back, without the roomId
                        // check used for single appliances.
                        deletedApplianceIds.addAll(ArrayList(entry.value.map { applianceData -> applianceData.applianceId }))
                        requireView().findViewById<RecyclerView>(R.id.room_appliances_recyclerview).adapter?.notifyItemRemoved(holder.adapterPosition)
                    }
                }
            } else {
                holder.itemView.group_device_name.visibility = View.GONE
                holder.itemView.appliance_list_recyclerview.visibility = View.VISIBLE
                holder.itemView.group_delete_icon.visibility = View.GONE
            }

            holder.itemView.group_type.text = key
            // Every displayed label must be a key of applianceGroupImageHashMap, or the !! throws.
            holder.itemView.group_icon.setImageAttr(Constants.applianceGroupImageHashMap[key]!!)

            // The inner adapter calls back when its list empties, so the whole group is removed
            // from the map.
            holder.itemView.appliance_list_recyclerview.adapter = ApplianceAdapter(entry.value) {
                applianceGroupList.remove(entry.key)
                isApplianceAddedOrRemoved = true
            }
            holder.itemView.appliance_list_recyclerview.layoutManager = LinearLayoutManager(requireContext())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceGroupViewHolder {
            val view = layoutInflater.inflate(R.layout.room_appliance_group_item, parent, false)
            return ApplianceGroupViewHolder(view)
        }

        inner class ApplianceGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    // Lists the appliances of one group and edits that group's list in place, so removals show up
    // directly in applianceGroupList. deleteListener runs when the list becomes empty.
    inner class ApplianceAdapter(private val applianceList: ArrayList<ApplianceData>, val deleteListener: () -> Unit) : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder?>() {

        private val holders = ArrayList<ApplianceViewHolder>()

        override fun getItemCount(): Int {
            return applianceList.size
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            val data = applianceList[holder.adapterPosition]

            holder.itemView.room_appliance_name.text = data.applianceName
            holder.itemView.room_module_name.text = data.deviceName

            // An appliance without a name is shown as a channel number taken from characters 5 and
            // 6 of its id; for example, "07" there shows "Channel 7". Ids shorter than seven
            // characters throw.
            if (data.applianceName == "NA") {
                holder.itemView.room_appliance_name.text = "Channel " + data.applianceId.substring(5, 7).toInt()
                holder.itemView.appliance_not_added.visibility = View.VISIBLE
            } else {
                holder.itemView.appliance_not_added.visibility = View.GONE
            }

            holder.itemView.room_appliance_delete_icon.setOnClickListener {
                // The last appliance in the last group of an existing room cannot be removed.
                if (applianceGroupList.size == 1 && applianceList.size == 1 && mRoomId != "NA") {
                    AlertManager.showOkAlert(
                        holder.itemView.context,
                        0,
                        R.string.you_cannot_delete_all_appliance_from_room
                    )
                } else {
                    // Appliances already stored under room 0000000000, such as ones just added
                    // from it, are not recorded, because save would only hand them back to where
                    // they already are.
                    if (applianceList[holder.adapterPosition].roomId != "0000000000") {
                        deletedApplianceIds.add(applianceList[holder.adapterPosition].applianceId!!)
                    }

                    applianceList.remove(data)

                    isApplianceAddedOrRemoved = true

                    // The outer adapter is refreshed, not this one, so emptied groups disappear
                    // and the remaining rows rebind.
                    if (applianceList.isEmpty()) deleteListener()
                    requireView().findViewById<RecyclerView>(R.id.room_appliances_recyclerview).adapter?.notifyDataSetChanged()
                }

            }
            // For room 0000000000, removal is disabled; the only edit offered is renaming
            // appliances flagged as duplicates, which show an error and open the rename dialog on
            // tap.
            if (mRoomId == "0000000000") {
                holder.itemView.room_appliance_delete_icon.apply {
                    isClickable = false
                    isFocusable = false
                    alpha = 0.8F
                }
                if (duplicateNameIds.contains(data.applianceId)) {
                    holder.itemView.appliance_error.visibility = View.VISIBLE
                }

                holder.itemView.setOnClickListener {
                    if (duplicateNameIds.contains(data.applianceId)) {
                        showNameEditDialog(data)
                    }
                }
            }
        }

        /**
         * A full-screen dialog that cannot be dismissed by back or outside taps. It validates on
         * every keystroke and again on submit, then writes the name and its change flags and
         * refreshes the list so the duplicate error clears.
         */
        private fun showNameEditDialog(applianceData: ApplianceData) {
            val dialog = Dialog(requireContext())
            dialog.setContentView(R.layout.appliance_name_dialog_layout)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.appliance_name_field.addTextChangedListener(object : AfterTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    validateAppliance(dialog, applianceData.applianceId!!)
                }
            })

            dialog.an_cancel_button.setOnClickListener {
                dialog.dismiss()
            }
            dialog.an_submit_button.setOnClickListener {
                if (validateAppliance(dialog, applianceData.applianceId!!)) {
                    dialog.dismiss()
                    val updatedAppName = dialog.appliance_name_field.text.toString().trim()
                    applianceData.applianceName = updatedAppName


                    db.updateApplianceName(applianceData.applianceId!!, updatedAppName)
                    // 1 index for appliance name
                    // 0 index for applianceData.serialNumber
                    db.updateFlagForAppliance(applianceData.applianceId, 1, '1')
                    db.updateFlagForApplianceSerialNumber(applianceData.serialNumber, 0, '1')
                    val downloadStatusUtil = DownloadStatusStringUtil()
                    downloadStatusUtil.updateDownloadStatus(db, arrayListOf("appliancesData"))
                    // Removing the id hides the row's error and disables its tap-to-rename after
                    // notifyDataSetChanged.
                    duplicateNameIds.remove(applianceData.applianceId)
                    notifyDataSetChanged()
                }
            }

            dialog.show()
        }

        /**
         * Returns true only when the name has a valid format and no other appliance in this room
         * has the same name once spaces are removed and case is lowered. The error text shows
         * which rule failed.
         */
        fun validateAppliance(dialog: Dialog, applianceId: String): Boolean {
            val appName = dialog.appliance_name_field.text.toString().trim()

            return if (!ValidationUtil.validateApplianceName(appName)) {
                dialog.appliance_name_error.setText(R.string.enter_valid_appliance_name)
                dialog.appliance_name_error.visibility = View.VISIBLE
                false
            } else {
                dialog.appliance_name_error.visibility = View.INVISIBLE

                if (!db.doesApplianceNameExistInRoom(appName.toNoSpaceLower(), applianceId, mRoomId!!, true)) {
                    dialog.appliance_name_error.visibility = View.INVISIBLE
                    true
                } else {
                    dialog.appliance_name_error.setText(getString(R.string.name_already_exists_please_rename, appName))
                    dialog.appliance_name_error.visibility = View.VISIBLE
                    false
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            val view: View = layoutInflater.inflate(R.layout.room_appliance_item, parent, false)
            val holder = ApplianceViewHolder(view)
            holders.add(holder)

            return holder
        }

        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
