/*
 * Lets the user build a new scene or change an existing one: a name, one of twelve images, and the
 * state each appliance in the chosen rooms should take. Each room card nests an ApplianceAdapter,
 * and its rows, together with the inner light, power, fan, dimmer and curtain adapters, write
 * straight into the ApplianceData objects held by selectedRooms, with "a" marking an appliance
 * left out of the scene. Saving validates the form, then either writes the scene through
 * DatabaseManager and a batch or instant DynamoDB update controller, or first sends it to every
 * scene controller assigned to it and waits for each answer through onTeachScene. This second path
 * is used only when an edited scene's appliances changed. The callFrom mode and the db handle are
 * both set in onViewCreated, and nothing that reads them may run before it.
 */
package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.syroza.internetofthings.R
import com.syroza.internetofthings.R.attr.roundPowerButtonGreen
import com.syroza.internetofthings.R.attr.roundPowerButtonSelector
import com.syroza.internetofthings.R.id.scene_ac_checkbox
import com.syroza.internetofthings.R.id.scene_ac_fan
import com.syroza.internetofthings.R.id.scene_ac_image
import com.syroza.internetofthings.R.id.scene_ac_plusMinusButton
import com.syroza.internetofthings.R.id.scene_ac_power
import com.syroza.internetofthings.R.id.scene_ac_swing
import com.syroza.internetofthings.R.id.scene_dth_channel_txt
import com.syroza.internetofthings.R.id.scene_dth_checkbox
import com.syroza.internetofthings.R.id.scene_dth_img
import com.syroza.internetofthings.R.id.scene_dth_name
import com.syroza.internetofthings.R.id.scene_dth_power
import com.syroza.internetofthings.R.id.scene_dth_search_bar
import com.syroza.internetofthings.R.id.scene_dth_search_for_chann_txt
import com.syroza.internetofthings.R.id.scene_dth_selected_chann_txt
import com.syroza.internetofthings.R.id.scene_dvd_checkbox
import com.syroza.internetofthings.R.id.scene_dvd_power
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.FanDimmValueConverter
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.RoomPositionUtil
import com.syroza.internetofthings.utility.ScenePositionUtil
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.PlusMinusButton
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.widget.SceneWidgetProvider
import java.util.ArrayList
import java.util.HashSet
import kotlinx.android.synthetic.main.scene_curtain_item.view.*
import kotlinx.android.synthetic.main.scene_dimmable_light_item.view.*
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Implements OnTeachSceneListener so that each TeachSceneToSceneControllerUtil created in
 * updateSceneToSceneController can report back once per serial number. Every report is moved to
 * the main thread before the success and failure lists or any dialog are touched, so the lists are
 * only ever changed from one thread.
 */
class SceneAddEditFragment : Fragment(),
        TeachSceneToSceneControllerUtil.OnTeachSceneListener {
    /**
     * The inflated root, kept from onCreateView so validateNameOfScene and validateSceneData can
     * reach the name field, the two error labels and the scroll view through it rather than
     * through the nullable view property.
     */
    private lateinit var addSceneView: View
    /**
     * True in the two edit modes. shouldSwitchTab uses it to choose between the add rule, which
     * protects a ready form, and the edit rule, which protects unsaved changes.
     */
    private var isSceneEdit = false
    /**
     * Set once a picture is picked in the image dialog. Only shouldSwitchTab reads it, and it is
     * never cleared while this screen lives, so picking the same image again still counts as a
     * change.
     */
    private var isImageChanged = false
    /**
     * Set when Done in the room dialog finds any room added or removed, and read only by
     * shouldSwitchTab. Like isImageChanged it stays true for the life of the screen.
     */
    private var isRoomsChanged = false
    /**
     * Required "fromWhere" argument naming the screen this one was opened from. It selects which
     * toolbar items onPause restores and onPrepareOptionsMenu hides, and which title onStop puts
     * back.
     */
    private var fromWhere = ""
    /**
     * Counts retries of the scene controller update. initForS4m resets it to 0; at 0 a round with
     * failures offers Retry, at 0 or 1 checkIfSceneIsAssignToS4m still sends, and from 2 on it
     * saves directly without sending anything.
     */
    private var retryCount = 0
    /**
     * The image or room dialog currently created, if any. Both pickers assign it, and onDestroy
     * dismisses it when still showing so it does not outlive the fragment's window.
     */
    private var dialog: Dialog? = null
    /**
     * A picker label paired with a drawable resource. The label is only what the image grid shows;
     * what gets saved is the short name getSceneImageName derives from the resource.
     */
    class SceneImage(val name: String, val res: Int)

    /**
     * Every room offered by the room dialog, in the order the database returns them. Indices into
     * this list are what selectedRoomPositions and the saved instance state hold, and roomNames
     * follows the same order so picker positions line up.
     */
    private var roomsList = ArrayList<RoomData>()
    /**
     * Room names in roomsList order, built once in onViewCreated and handed to the room dialog's
     * StringListAdapter, so position i in the picker is roomsList[i].
     */
    private lateinit var roomNames: ArrayList<String>
    /**
     * Copy of the rooms selected when the screen opened in a mode with preselected rooms; it is
     * filled in onViewCreated and kept alongside the live selection.
     */
    private var existingSelectedRooms = ArrayList<RoomData>()

    /**
     * Log tag shared by every step of the scene controller update flow.
     */
    private val scContLogTag = "sceneCont=="

    /**
     * Rooms whose appliance lists are edited on screen. RoomListAdapter shows one card per entry,
     * and an entry's index here is the roomPosition every ApplianceAdapter and its handlers read
     * through, so the list must not be reordered while cards are bound without rebinding them.
     */
    var selectedRooms = ArrayList<RoomData>()

    /**
     * Scene controllers assigned to the scene being saved, loaded in initForS4m. After a first
     * round with failures it is cut down to the failed controllers, and each entry caches the
     * TeachSceneToSceneControllerUtil made for it so a retry reuses it.
     */
    private var scContDataList = ArrayList<SceneController>()
    /**
     * Serial numbers that confirmed the scene. Its size plus the failure list's size is compared
     * with scContDataList to decide when every controller has answered, which is why entries are
     * never added twice.
     */
    private var successSceneContList = ArrayList<String>()
    /**
     * Serial numbers that reported failure. It is emptied before each retry, and
     * doSuccessWork("ALL") empties it when the user chooses to save anyway.
     */
    private var failSceneContList = ArrayList<String>()
    /**
     * Ids of rooms taken out of the scene through the room dialog. A LinkedHashSet keeps insertion
     * order and drops repeats, and doDbOperation flags every appliance of these rooms before
     * writing the scene.
     */
    private var sceneDeletedRoomIds: MutableSet<String> = LinkedHashSet()

    /**
     * Indices into roomsList of the selected rooms. The room dialog edits a copy and diffs it
     * against this set on Done, and onSaveInstanceState stores it so selectedRooms can be rebuilt
     * after recreation.
     */
    private var selectedRoomPositions: MutableSet<Int> = LinkedHashSet()
    /**
     * Loading dialog shown while controllers are being updated. It is created anew for every round
     * and dismissed once every controller in the current round has answered.
     */
    private var progressDialog: LoadingDialog? = null

    /**
     * Scene row loaded in the edit modes. saveScene compares its name and image with the form and
     * writes change marks into its flagStatus, which initForS4m then copies.
     */
    private var sceneData = SceneData()
    /**
     * Scene fields held while controllers are updated, so databaseOperation can save exactly those
     * values once every controller has answered or the user gives up waiting.
     */
    private var tempSceneData = SceneData()
    /**
     * Included appliances of the scene, handed to each TeachSceneToSceneControllerUtil as part of
     * the SET_SCENE request. Built once by getTempSceneDataList and reused by every retry of the
     * same save.
     */
    private var tempSceneDtLst = ArrayList<SceneData>()

    /**
     * Required "callFrom" argument read in onViewCreated. "editScene", "editSceneForRoom" and
     * "addSceneForRoom" each have their own setup; any other value builds a new scene with rooms
     * chosen by the user, and onStart and onStop also test it for the scene controller title.
     */
    private var callFrom = "NA"
    /**
     * Id of the scene being edited. It stays "NA" in the add modes, where saveScene makes a new id
     * from the clock instead.
     */
    private var sceneIdToEdit = "NA"

    /**
     * Fonts loaded in onCreateView. setCurtainDefaultStatus uses the bold one for the chosen
     * curtain button and the regular one for the other.
     */
    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null

    /**
     * Choices offered by the image dialog, in grid order. Each resource here must also be listed
     * in getSceneImageName and getSceneImageResourceFromName, or a picked image would save as
     * "error" or "NA" and reload as the morning picture.
     */
    private val sceneImages = arrayOf(
            SceneImage("Morning", R.drawable.morning),
            SceneImage("Afternoon", R.drawable.afternoon),
            SceneImage("Evening", R.drawable.evening),
            SceneImage("Night", R.drawable.night),
            SceneImage("Away", R.drawable.away),
            SceneImage("Party Time", R.drawable.party_time),
            SceneImage("Romantic", R.drawable.romantic),
            SceneImage("Garden Lights", R.drawable.garden_lights),
            SceneImage("Cool Mode", R.drawable.cool_mode),
            SceneImage("Heat Mode", R.drawable.heat_mode),
            SceneImage("Television", R.drawable.television),
            SceneImage("Dinner Time", R.drawable.dinner_time)
    )


    companion object {
        // Key for the open dialog in the saved state. onSaveInstanceState and onViewCreated write
        // and read the same text, "DialogType", directly.
        const val DIALOG_TYPE = "DialogType"
    }
    /**
     * Which picker is open: 0 for the image grid, 1 for the room list, -1 for none. It is saved
     * with the instance state so a recreated screen reopens the same picker, and both pickers set
     * it back to -1 when they close.
     */
    private var dialogType = -1


    /**
     * Public entry taking a single overall result. Success marks every controller as holding the
     * scene and so forces the save, while failure records nothing and only rechecks whether the
     * per-controller reports already cover every controller.
     */
    fun onSceneSet(success: Boolean) {
        if (success) {
            doSuccessWork("ALL")

        } else {

            Log.e(scContLogTag,"======in onSceneSEt FAILED ")
            // Nothing is added to the failure list here, so this only moves the flow on if the
            // reports received through onTeachScene already account for every controller.
            checkIfAllS4mRespond()

        }
    }

    /**
     * Runs after each controller report and decides what happens once all of them are in. Example
     * with three controllers: two successes and one failure make 3 of 3, so on the first round the
     * user may retry the failed one or save anyway; three successes update the download status and
     * save. Fewer than three answers do nothing yet.
     */
    private fun checkIfAllS4mRespond() {
        if (successSceneContList.size + failSceneContList.size == scContDataList.size) {

            // Dismissed only once the count matches; a retry shows a new loading dialog from
            // updateSceneToSceneController.
            progressDialog?.dismiss()// now we dont require this dialog

            // Every controller confirmed, so "appliancesData" is marked in the download status and
            // the scene is saved through databaseOperation, which also leaves the screen.
            if(failSceneContList.size == 0){


                val downloadStatusStringUtil = DownloadStatusStringUtil()
                val dynamoDbStatusKeys = arrayListOf("appliancesData")
                downloadStatusStringUtil.updateDownloadStatus(db, dynamoDbStatusKeys)
                databaseOperation()
            }else{

                Log.e(scContLogTag,"in checkIfAllS4mRespond() retryCount = "+retryCount)

                // Only the first round offers a retry. From the second round on, the failed
                // controllers are saved as updated anyway so the user is never asked more than
                // once here.
                if(retryCount == 0){
                    // final list
                    var filterList = ArrayList(scContDataList.filter {
                        it.serialNumber in failSceneContList
                    })

                    // scContDataList is cut down to the failed controllers, so a retry resends
                    // only to them and the completion count then compares against this smaller
                    // list. Example: controllers S1, S2, S3 with S2 failing leave just S2.
                    scContDataList.clear()
                    scContDataList.addAll(filterList)

                    // Joins the failed serial numbers for the message with commas between them and
                    // none at the end, e.g. S1 and S2 become "S1,S2".
                    var serList = StringBuilder()
                    for(j in 0 until filterList.size) {
                        serList.append(filterList[j].serialNumber)  //add the item
                        if (j != filterList.size - 1) {
                            serList.append(",")  //add a comma if it isn't the last item in filterList
                        }
                    }

                    // Retry bumps retryCount to 1, empties both lists and resends to the failed
                    // controllers only; Update saves every remaining controller as updated without
                    // waiting for another round.
                    BoxDialog(requireContext(), getString(R.string.unable_to_update_data_to_sc, serList.toString()), getString(R.string.retry), {
                        //********** User Clicks Retry b'ton **********//
                        it.dismiss()
                        // do a retry in this case

                        retryCount += 1
                        failSceneContList.clear()
                        successSceneContList.clear()

                        // retry only the scene controllers that failed
                        checkIfSceneIsAssignToS4m(sceneData, scContDataList)




                    }, getString(R.string.update), {
                        //**********  User Clicks OK/Update b'ton **********//

                        it.dismiss()
                        doSuccessWork("ALL") // update all to database

                    }).show()

                }else{

                    Log.e(scContLogTag,"in checkIfAllS4mRespond() retryCount = "+retryCount+ " SO NOW DIRECT UPDATE CALL oSuccessWork(ALL)")
                    doSuccessWork("ALL") // update all to database

                }

            }

        }
    }

    /**
     * Marks controllers as holding this scene. "ALL" marks every controller in scContDataList,
     * while a serial number marks only the matching entries. Each marked controller gets the scene
     * id and flag "11", its row is upserted and the flags of its other switches are updated; both
     * paths end in checkIfAllS4mRespond.
     */
    private fun doSuccessWork(from: String) {

        // The "ALL" path also records every serial as a success and empties the failure list, so
        // the count that follows always matches with no failures left. This is how both the Update
        // buttons and the give-up path force the save.
        if(from == "ALL"){

            for( i in 0 until scContDataList.size){
                var sc = scContDataList[i]



                // Each controller is written with this scene's id and flag "11" before its row is
                // upserted, so the stored row reflects the assignment.
                sc.assignedSceneId = sceneIdToEdit
                sc.flagStatus = "11"

                // Serials already confirmed are skipped, keeping the success list free of repeats
                // so its size stays a true count.
                if(sc.serialNumber !in successSceneContList){
                    successSceneContList.add(sc.serialNumber)
                }


                Log.e(scContLogTag,"in doSuccessWork serNum = "+sc.serialNumber+ " assignedSceneId = "+sc.assignedSceneId)
                db.upsertSceneController(sc)

                // update the flags of the controller's remaining switches as well
                db.updateFlagForRemainingSwitches(sc.serialNumber, sc.switchNumber, sc.touchType)



                printSceneControllerData(sc.serialNumber)


            }

            // Cleared after the loop so checkIfAllS4mRespond sees only successes and takes the
            // save branch.
            failSceneContList.clear()


        }else{

            var success = ArrayList<SceneController>()

            for( i in 0 until scContDataList.size){
                var sc = scContDataList[i]

                // A serial number can match more than one entry in scContDataList, and every match
                // is marked and upserted.
                if(sc.serialNumber == from){

                    sc.assignedSceneId = sceneIdToEdit
                    sc.flagStatus = "11"
                    db.upsertSceneController(sc)

                    // update the flags of the controller's remaining switches as well
                    db.updateFlagForRemainingSwitches(sc.serialNumber, sc.switchNumber, sc.touchType)

                    printSceneControllerData(sc.serialNumber)


                    success.add(sc)

                }

            }


        }

        // Called on both paths; for a single serial it only finishes the flow if the other
        // controllers have already answered.
        checkIfAllS4mRespond()


    }



    /**
     * Starts or repeats the scene controller update. An empty list saves the scene directly. With
     * controllers, a round is sent only while retryCount is 0 or 1 and the device has a
     * connection; offline, the user may retry or save anyway. Example offline: 0, Retry makes 1,
     * still offline, Retry makes 2, then the direct save.
     */
    private fun checkIfSceneIsAssignToS4m(scData: SceneData, scContDataList: ArrayList<SceneController>) {

        if(scContDataList.size > 0){
            Log.e(scContLogTag,"in checkIfSceneIsAssignToS4m retryCount = "+retryCount)
            if(retryCount == 0 || retryCount == 1){
                // Connectivity is checked before any loading dialog exists, so the offline prompt
                // appears on its own and nothing has been sent yet.
                if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == (NetworkConnectionDetector.TYPE_NOT_CONNECTED)) {

                    BoxDialog(requireContext(), getString(R.string.sc_no_internet), getString(R.string.retry), {
                        //********** User Clicks Retry b'ton **********//
                        it.dismiss()
                        // do a retry in this case

                        retryCount += 1
                        // Both lists are emptied so the next round's count starts from zero.
                        failSceneContList.clear()
                        successSceneContList.clear()

                        checkIfSceneIsAssignToS4m(scData, scContDataList)


                    }, getString(R.string.update), {
                        //  **********  User Clicks OK/Update b'ton **********//


                        it.dismiss()
                        doSuccessWork("ALL") // update all to database


                    }).show()

                }else{
                    // Sends the scene to each listed controller; the answers come back later
                    // through onTeachScene, one per serial number.
                    updateSceneToSceneController(scContDataList, scData.name)
                }
            }else{
                // From the third attempt on the controllers are not contacted again and are simply
                // saved as updated.
                Log.e(scContLogTag,"retryCount = "+retryCount+ " SO NOW DIRECT UPDATECALL doSuccessWork(ALL)")
                doSuccessWork("ALL")
            }




        }else{
            // No controller holds this scene, so it is saved right away without any messages.
            databaseOperation()
        }

    }


    /**
     * Returns true when at least one appliance in the selected rooms has a status not starting
     * with 'a', the mark for an appliance left out; otherwise it shows the "No Appliance Selected"
     * alert and returns false. An empty status string throws at the first-character read.
     */
    private fun checkIfApplianceAdded(): Boolean {
        // the note text is only visible when there are appliances to choose from
        if (requireView().findViewById<TextView>(R.id.scene_note_text).visibility != View.VISIBLE) {
            showOkApplianceDialog("No Appliance Selected", "Please select at least one appliance")
            return false
        }

        // The three nested loops stop at the first included appliance; each outer level checks the
        // flag after its inner loop ends so no further rooms are scanned.
        var isSelectedYes = false
        for (h in 0 until selectedRooms.size) {

            var applianceWiseStatus = selectedRooms[h].applTypeArrayList


            for (i in 0 until applianceWiseStatus.size) {

                var apDetailList = applianceWiseStatus[i].applianceDetailList


                for (j in 0 until apDetailList.size) {

                    Log.e("checkIfApplianceAdded", "appStatus =" + apDetailList[j].applianceStatus)

                    if ((apDetailList[j].applianceStatus[0] != 'a')) {


                        isSelectedYes = true
                        break // because we get info that a appliance is selected
                    }
                }

                if (isSelectedYes) { // already one is ON in previous for loop so we dont want to see in next for loop
                    break
                }
            }

            if (isSelectedYes) { // already one is ON in previous for loop so we dont want to see in next for loop
                break
            }
        }


        if (isSelectedYes) {
            return true
        }else{
            showOkApplianceDialog("No Appliance Selected", "Please select at least one appliance")
            return false
        }

    }

    /**
     * Reports whether the included appliances differ from what the database holds for
     * sceneIdToEdit. The current list keeps room, group and appliance order, and both lists are
     * compared entry by entry on serial number, appliance id and status, so a different count, a
     * different order or any changed status counts as a change.
     */
    private fun checkIfThereIsChange(): Boolean {

        // Stored appliance rows of the scene being edited, in the order the database returns them;
        // the comparison below depends on that order.
        var sceneApplianceList= db.getSceneDataAsPerSceneId(sceneIdToEdit)
        var mSceneApplianceList: ArrayList<SceneData?> = ArrayList<SceneData?>()


        for (h in 0 until selectedRooms.size) {

            var applianceWiseStatus = selectedRooms[h].applTypeArrayList


            for (i in 0 until applianceWiseStatus.size) {

                var apDetailList = applianceWiseStatus[i].applianceDetailList


                for (j in 0 until apDetailList.size) {
                    // Only appliances not marked 'a' are part of the scene, so only they enter the
                    // comparison list.
                    if (apDetailList[j].applianceStatus[0] != 'a') {

                        var sceneAppData = SceneData()
                        sceneAppData.applianceStatus = apDetailList[j].applianceStatus
                        sceneAppData.serialNumber = apDetailList[j].serialNumber
                        sceneAppData.applianceId = apDetailList[j].applianceId


                        mSceneApplianceList.add(sceneAppData)

                    }
                }
            }

        }



        // Example: two stored rows against three included appliances is a change with no further
        // checks; equal counts go on to the field comparison, and the first mismatch returns true.
        if(sceneApplianceList.size != mSceneApplianceList.size){
            return true
        }else{
            for (i in 0 until sceneApplianceList.size){
                if(sceneApplianceList[i].serialNumber != mSceneApplianceList[i]!!.serialNumber){
                    return  true
                }else
                    if(sceneApplianceList[i].applianceId != mSceneApplianceList[i]!!.applianceId){
                        return  true
                    }else
                    if(sceneApplianceList[i].applianceStatus != mSceneApplianceList[i]!!.applianceStatus){
                        return  true
                    }
            }
        }

        return false
    }


    /**** Saves the scene held in tempSceneData and leaves the screen ****/
    private fun databaseOperation() {


        // Always an update, since this path only runs for an edited scene after its controllers
        // were handled; "sceneData" is the only table key marked for download status.
        doDbOperation(tempSceneData.sceneId, tempSceneData.name, tempSceneData.image, tempSceneData.flagStatus, tempSceneData.favourite, "UPDATE_SCENE", arrayListOf("sceneData"))


        // Leaves the screen at once with the scene's id; goBack does nothing when the fragment is
        // no longer added.
        goBack(tempSceneData.sceneId)

    }

    /**
     * Writes the scene and starts the DynamoDB sync. Appliances of rooms taken out of the scene
     * are flagged "000002" first, then upsertScene writes every appliance of selectedRooms with
     * the given fields. The given table keys are marked in the download status, and a new scene
     * goes to the batch controller while an edit goes to the instant update controller.
     */
    private fun doDbOperation(sceneId: String, nameOfScene: String, image: String, status: String, isFav: Int, operation:String  , statusKeyArr: ArrayList<String>) {

        Log.e("sceneData==", " sceneDeletedRoomIds =" + sceneDeletedRoomIds)

        // The set is used as it stands; a room removed and added back in the dialog was already
        // taken out of it, so only rooms still removed get flagged.
        var castSceneDeletedRoomIds= sceneDeletedRoomIds

        if(castSceneDeletedRoomIds.size > 0){
            for(cSDR in castSceneDeletedRoomIds){
                var SDRAppList= db.getAppliancesIdFromRoomId(cSDR)
                // A room with no appliances adds nothing to flag.
                if(SDRAppList.size > 0){
                    for(sAid in SDRAppList){
                        db.updateFlagForSceneAppliance(sceneId, "000002", sAid)
                    }
                }
            }
        }
        Log.e("sceneData==", " selectedRooms =" + selectedRooms.size)

        // operation is "INSERT_SCENE" for the add modes and "UPDATE_SCENE" for edits, passed
        // through from the caller unchanged.
        db.upsertScene(selectedRooms, sceneId, nameOfScene, image, status, isFav, operation)

        printScene(sceneId)

        val downloadStatusStringUtil = DownloadStatusStringUtil()

        val dynamoDbStatusKeys = statusKeyArr
        downloadStatusStringUtil.updateDownloadStatus(db, dynamoDbStatusKeys)

        // Only the add modes use the batch path; "addScene" also records the new id in the scene
        // position string, while a scene added from a room gets no entry there.
        if(callFrom == "addScene"|| callFrom == "addSceneForRoom"){

            if(callFrom == "addScene"){
                ScenePositionUtil(db).addTimestampInScenePositionString(sceneId)
            }

            Log.e("sceneData==", " BatchOperation CALLED")
            val dynoBatchController = BatchOperationController(requireActivity().applicationContext)
            dynoBatchController.performBatchWhenSceneAdded(sceneId)


        }else{

            Log.e("sceneData==", " Instant Update CALLED")


            // Edits push this scene's table row directly instead of running a batch.
            val dynoUpdateController = InstantUpdateController(requireActivity().applicationContext)
            dynoUpdateController.updateDynamoDbSceneTable(sceneId)
        }
    }


    // when a scene is added for a room, an appliance status of "NA" defaults to "0"
    private fun getDefaultAppStatus(applianceStatus: String): String {
        var defaultStatus:String = applianceStatus

        // Example: "NA" becomes "0" only in addSceneForRoom; "NA" in any other mode, and every
        // other status in any mode, is returned unchanged.
        if(callFrom == "addSceneForRoom" && applianceStatus == "NA"){
            defaultStatus="0"
        }

        return defaultStatus
    }

    /**
     * Returns each room that holds at least one of the scene's appliances, in the order first met
     * and without repeats. Example: appliances lying in rooms R2, R1, R2 give [R2, R1]. A scene
     * with no appliances gives an empty list, so no room is preselected.
     */
    private fun getSceneDistinctRoomIdsForScene(sceneId: String): ArrayList<String> {

        var appIdList = db.getAppIdListFromSceneId(sceneId)
        var resultRoomIdList = ArrayList<String>()

        if(appIdList.size > 0){

            for(apId in appIdList){
                var roomId= db.getRoomIdFromApplianceId(apId)

                if(roomId !in resultRoomIdList){
                    resultRoomIdList.add(roomId)
                }
            }
        }

        return resultRoomIdList
    }

    /**
     * Created in onViewCreated; reading it earlier throws UninitializedPropertyAccessException, so
     * every method that uses it must run after the view exists.
     */
    private lateinit var db: DatabaseManager
    /**
     * Turns the image view's tag, set when an image is picked or loaded, into the short name
     * stored with the scene; e.g. R.drawable.party_time gives "party". With no matching tag the
     * room modes get "NA", allowing a room scene without an image, and the other modes get
     * "error", which validateSceneData reports as a missing image.
     */
    private fun getSceneImageName(): String {
        return when(view!!.findViewById<RoundedImageView>(R.id.scene_image).tag) {
            R.drawable.morning -> "morning"
            R.drawable.afternoon -> "afternoon"
            R.drawable.evening -> "evening"
            R.drawable.night -> "night"
            R.drawable.away -> "away"
            R.drawable.party_time -> "party"
            R.drawable.romantic -> "romantic"
            R.drawable.garden_lights -> "garden"
            R.drawable.cool_mode -> "cool"
            R.drawable.heat_mode -> "heat"
            R.drawable.television -> "television"
            R.drawable.dinner_time -> "dinner"
            else -> if (callFrom == "addSceneForRoom" || callFrom == "editSceneForRoom") "NA" else "error"
        }
    }

    /**
     * The reverse of getSceneImageName for the twelve names; any other name, "NA" and "error"
     * included, falls back to the morning picture.
     */
    private fun getSceneImageResourceFromName(imageName: String): Int {

        return when (imageName) {
            "morning" -> R.drawable.morning
            "afternoon" -> R.drawable.afternoon
            "evening" -> R.drawable.evening
            "night" -> R.drawable.night
            "away" -> R.drawable.away
            "party" -> R.drawable.party_time
            "romantic" -> R.drawable.romantic
            "garden" -> R.drawable.garden_lights
            "cool" -> R.drawable.cool_mode
            "heat" -> R.drawable.heat_mode
            "television" -> R.drawable.television
            "dinner" -> R.drawable.dinner_time
            else -> R.drawable.morning

        }
    }


    /**
     * Appends one SceneData per included appliance of selectedRooms to tempSceneDtLst, keyed by
     * sceneIdToEdit and carrying appliance id, status and serial number. It adds without clearing,
     * which is why updateSceneToSceneController calls it only while the list is empty; an empty
     * status throws at the first-character read.
     */
    private fun getTempSceneDataList() {
        val selectedRoomsSize = selectedRooms.size
        for (i in 0 until selectedRoomsSize) {

            val applTypeArrayListSize = selectedRooms[i].applTypeArrayList.size

            for (j in 0 until applTypeArrayListSize) {

                val applianceList =
                    selectedRooms[i].applTypeArrayList[j].applianceDetailList

                val applListSize = applianceList.size
                for (k in 0 until applListSize) {

                    Log.e(
                        "checkIfApplianceAdded",
                        "appStatus =" + applianceList[k].applianceStatus
                    )

                    if (applianceList[k].applianceStatus[0] != 'a') {

                        val data = SceneData()
                        data.sceneId = sceneIdToEdit
                        data.applianceId = applianceList[k].applianceId
                        data.applianceStatus = applianceList[k].applianceStatus
                        data.serialNumber = applianceList[k].serialNumber

                        tempSceneDtLst.add(data)

                    }

                }
            }
        }
    }


    /**
     * Finishes the screen after a save: the scene widget is told to refresh, a short "Saving
     * scene..." alert is shown, and after 100 ms the result goes to the target fragment, the back
     * stack is popped and a snackbar names the scene. Nothing at all happens when the fragment is
     * already detached.
     */
    private fun goBack(sceneId: String) {

        if (isAdded) {

            SceneWidgetProvider.sendRefreshBroadcast(context!!)

            AlertManager.showAlert(context, "", "Saving scene...", timeout = 400L)

            // The 100 ms delay lets the saving alert appear before the screen is popped.
            Handler().postDelayed({

                val resultIntent = Intent()
                // The name is trimmed and sentence-cased the same way saveScene stored it, so the
                // opener receives the saved form.
                resultIntent.putExtra(
                    "sceneName",
                    view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim().toSentenceCase())
                resultIntent.putExtra("sceneId", sceneId)
                // switchPosition is passed back unchanged; when the argument was never given the
                // extra holds null.
                resultIntent.putExtra("switchPosition", arguments!!.getString("switchPosition"))

                // The opener gets the result with RESULT_OK; without a target fragment the call is
                // skipped.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, resultIntent)


                // popBackStack only queues the pop, so the view is still attached when the
                // snackbar text below reads the name field.
                fragmentManager!!.popBackStack()

                (activity as HomeActivity?)?.showSnackBar(
                    getString(
                        R.string.scene_saved_sucessfully,
                        view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim()
                    )
                )
            }, 100)

        }

    }


    /**
     * Prepares an edit whose appliances changed for sending to scene controllers. The values to
     * save are kept in tempSceneData, the retry count restarts at 0 and the controllers assigned
     * to the scene are loaded; the database write waits until every controller has answered or the
     * user chooses to save anyway.
     */
    private fun initForS4m(sceneId: String, name: String, image: String, favourite: Int) {

        tempSceneData.sceneId = sceneId
        tempSceneData.name = name
        tempSceneData.image = image
        // flagStatus comes from sceneData, where saveScene has already marked any name and image
        // change, so those marks survive the wait.
        tempSceneData.flagStatus = sceneData.flagStatus
        tempSceneData.favourite = favourite


        retryCount = 0

        // Replaces any earlier list, so util instances cached by a previous save attempt are not
        // reused.
        scContDataList = db.getSceneControllerDataForSceneId(sceneId)

        checkIfSceneIsAssignToS4m(tempSceneData, scContDataList)

    }

    private fun onCreateViewClick(view: View) {

    }

    /**
     * Records one controller's answer, ignoring repeats. FAILED joins the failure list and
     * rechecks completion; SUCCESS joins the success list and marks that controller through
     * doSuccessWork, which also rechecks. Any other feedback text changes nothing.
     */
    private fun handleTeachSceneFeedback(serialNum: String, feedback: String) {

        Log.e(scContLogTag, "onTeachScene() CALLED serialNum = $serialNum feedback = $feedback")

        when (feedback) {
            "FAILED" -> {
                if (!failSceneContList.contains(serialNum)) {
                    failSceneContList.add(serialNum)
                }
                checkIfAllS4mRespond()
            }
            "SUCCESS" -> {
                if (!successSceneContList.contains(serialNum)) {
                    successSceneContList.add(serialNum)
                }
                doSuccessWork(serialNum)
            }
        }

    }

    private fun onSceneImageClick(view: View) {

        // Same action as tapping the scene image, which onViewCreated wires directly.
        showSceneImageDialog()
    }

    private fun onRoomClick(view: View) {

        // Same action as tapping the add-room row, which onViewCreated wires directly.
        showRoomListDialog()
    }

    /**
     * Logs every stored row of the scene right after it is written, one line per appliance with
     * its status and flag.
     */
    private fun printScene(sceneId: String) {
        val sceneData: ArrayList<SceneData> = db.getSingleSceneDataAsPerSceneId(sceneId)
        val sceneDataLstSize = sceneData.size
        if (sceneDataLstSize > 0) {
            for (data in sceneData) {

                Log.e(
                    "scene==",
                    "sceneId = " + data.sceneId + " name = " + data.name + "  favourites = " + data.favourite
                            + "  image = " + data.image + "  serNum = " + data.serialNumber + " appId = " + data.applianceId
                            + "  appStatus = " + data.applianceStatus + "  flagStatus = " + data.flagStatus
                )
            }
        }
    }

    /**
     * Logs the controller rows that db.getSceneControllerData returns for the given value;
     * doSuccessWork passes a serial number.
     */
    private fun printSceneControllerData(sceneId: String) {
        val sceneContData: ArrayList<SceneController> = db.getSceneControllerData(sceneId)
        if (sceneContData.size > 0) {
            for (data in sceneContData) {

                Log.e(
                    "sceneControlller==",
                    "serialNumber = " + data.serialNumber + " appId = " + data.applianceId
                            + " switchNumber = " + data.switchNumber + " assignedSceneId = " + data.assignedSceneId + " flagStatus = " + data.flagStatus
                )
            }
        }
    }

    /**
     * Handles the save menu item. Edits are validated, compared with the stored scene and then
     * saved at once, sent to scene controllers first, or left alone when nothing changed; a new
     * scene gets a fresh id and is always saved once valid. Every direct save ends in
     * doDbOperation and goBack, while the controller path saves later.
     */
    private fun saveScene() {
        Log.d("SceneAddEdit", "Deleted Array : "+print(sceneDeletedRoomIds.toList()))
        // The keyboard is closed before any validation message or dialog can appear over it.
        KeyboardUtil.dismissKeyboard(activity!!)
        var sceneId = sceneIdToEdit
        var flagStatus: String
        var favourite: Int

        val sceneName: String

        val sceneImage: String
        val operation: String
        val tableNames: ArrayList<String>
        if (callFrom == "editScene" ||
            callFrom == "editSceneForRoom"
        ) {

            // Both checks show their own message or alert, so a failed save simply returns with
            // the screen still open.
            if (!validateSceneData() || !checkIfApplianceAdded()) {
                return
            }

            sceneName =
                view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim().toSentenceCase()

            sceneImage = getSceneImageName()

            var isSomethingChanged = false

            // Position 1 of flagStatus marks a changed name and position 2 a changed image; the
            // marks stay in sceneData so initForS4m can copy them too.
            if (sceneData.name != sceneName) {
                isSomethingChanged = true
                sceneData.flagStatus = sceneData.flagStatus.put(1, '1')
            }

            if (sceneData.image != sceneImage) {
                isSomethingChanged = true
                sceneData.flagStatus = sceneData.flagStatus.put(2, '1')
            }

            // Favourite is 1 for scenes edited from a room and 0 otherwise, and it is passed
            // through as the saved favourite value.
            favourite = if (callFrom == "editScene") 0 else 1

            // Only "editScene" sends to scene controllers, and only when the appliances changed as
            // well; a name or image change alone is saved directly.
            if (isSomethingChanged) {

                if (callFrom == "editScene") {
                    if (checkIfThereIsChange()) {
                        initForS4m(sceneId, sceneName, sceneImage, favourite)
                        return

                    }

                }

                flagStatus = sceneData.flagStatus
                operation = "UPDATE_SCENE"
                tableNames = arrayListOf("sceneData")

            } else {

                // Name and image are unchanged, so the save only proceeds when the appliance
                // states differ from the stored ones.
                if (checkIfThereIsChange()) {

                    if (callFrom == "editScene") {

                        initForS4m(sceneId, sceneName, sceneImage, favourite)
                        return
                    }

                    flagStatus = sceneData.flagStatus
                    operation = "UPDATE_SCENE"
                    tableNames = arrayListOf("sceneData")

                } else {
                    Log.e("sceneData==", " NO CHANGE..")

                    // Nothing differs, so the screen stays open and nothing is written or synced.
                    return
                }

            }

        } else {


            if (!validateSceneData() || !checkIfApplianceAdded()) {
                return
            }


            // The new id is the current time in whole seconds as text, e.g. a clock of
            // 1234567890123 ms gives "1234567890".
            sceneId = ((System.currentTimeMillis() / 1000)).toString()

            // Flag text every new scene starts with before any sync.
            flagStatus = "100000"

            sceneName =
                view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim().toSentenceCase()

            sceneImage = getSceneImageName()

            tableNames = arrayListOf("sceneData")
            operation = "INSERT_SCENE"
            favourite = 0

            // A scene made from a room becomes one of that room's favourites: its id is appended
            // to the room's comma-separated list, e.g. "111,222" gives "111,222,333", and "NA" is
            // replaced by the id alone.
            if (callFrom == "addSceneForRoom") {


                favourite = 1

                // A missing argument concatenates as the text "null", which is not "NA" and so is
                // handled as an existing list.
                val roomId = "" + arguments!!.getString("roomId")
                var newFavScene = "" + arguments!!.getString("roomFavScenes")
                if (newFavScene == "NA") {

                    newFavScene = sceneId
                } else {

                    val sceneArray =
                        if (newFavScene.contains(",")) newFavScene.split(",") else arrayListOf(
                            newFavScene
                        )

                    // An id already in the list is not added again.
                    if (!sceneArray.contains(sceneId)) {
                        newFavScene += ",$sceneId"
                    }


                }
                val existingScenes = "" + arguments!!.getString("roomFavScenes")

                Log.e(
                    "fav==",
                    "in SceneAddEdit existingScenes = " + existingScenes
                            + " roomFavScenes = " + newFavScene
                )

                /// update  database for fav scene with room
                if (existingScenes != newFavScene) {
                    // The room's favourite list is written only when it changed, and then
                    // "roomData" joins the keys marked for download status.
                    db.updateRoomFavouriteScene(newFavScene, roomId)
                    tableNames.add("roomData")
                }


            }


        }

        // Edits that reach here save as "UPDATE_SCENE" with the marked flag; new scenes save as
        // "INSERT_SCENE" with "100000".
        doDbOperation(sceneId, sceneName, sceneImage, flagStatus, favourite, operation, tableNames)

        goBack(sceneId)
    }

    /**
     * Shows a curtain row in the state its click handlers just stored as "110": ticked, "10%"
     * duration text, open chosen in bold with the select colour and pressed image (tag 1), close
     * in the regular font and normal image (tag 0) at 0.3 alpha, every other part at full alpha.
     * It changes views only; the caller writes the status.
     */
    @SuppressLint("SetTextI18n")
    private fun setCurtainDefaultStatus(holder: CurtainAdapter.CurtainViewHolder) {
        holder.itemView.findViewById<CheckBox>(R.id.scene_curtain_checkbox)
            .isChecked = true


        holder.itemView.findViewById<TextView>(R.id.scene_curtain_duration_txt)
            .text = "10%"

        holder.itemView.findViewById<TextView>(R.id.scene_curtain_open_text)
            .typeface = openSansBold
        holder.itemView.findViewById<TextView>(R.id.scene_curtain_open_text)
            .setTextColor(ThemeUtils.getData(R.attr.curtain_btn_select_color, context!!))

        holder.itemView.findViewById<TextView>(R.id.scene_curtain_close_text)
            .typeface =
            openSansNormal
        holder.itemView.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(
            ThemeUtils.getData(
                R.attr.curtain_btn_deselect_color,
                context!!
            )
        )


        holder.itemView.findViewById<ImageView>(R.id.curtain_open_button)
            .setImageAttr(R.attr.curtainOpenPressed)
        holder.itemView.findViewById<ImageView>(R.id.curtain_open_button)
            .tag = 1
        holder.itemView.findViewById<ImageView>(R.id.curtain_close_button)
            .setImageAttr(R.attr.curtainCloseNormal)
        holder.itemView.findViewById<ImageView>(R.id.curtain_close_button)
            .tag = 0


        holder.itemView.findViewById<ImageView>(R.id.curtain_image).alpha = 1.0f
        holder.itemView.findViewById<TextView>(R.id.scene_curtain_open_text).alpha = 1.0f
        holder.itemView.findViewById<TextView>(R.id.scene_curtain_close_text).alpha = 1.0f
        holder.itemView.findViewById<TextView>(R.id.scene_curtain_name_text).alpha = 1.0f
        holder.itemView.findViewById<TextView>(R.id.scene_curtain_duration_txt).alpha = 1.0f
        holder.itemView.findViewById<ImageView>(R.id.duration_minus_button).alpha = 1.0f
        holder.itemView.findViewById<ImageView>(R.id.duration_plus_button).alpha = 1.0f
        holder.itemView.findViewById<TextView>(R.id.curtain_value_text).alpha = 1.0f

        holder.itemView.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1.0f
        holder.itemView.findViewById<ImageView>(R.id.curtain_close_button).alpha = .3f

    }
    /**
     * Resets a mood light row to ticked with power off: power tag 0, all three bars at 0 and
     * disabled, a black swatch, and the bars and colour labels at half alpha. It changes views
     * only; the caller writes the status.
     */
    private fun setMoodLightDefaultStatus(holder: ApplianceAdapter.ApplianceViewHolder) {
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_checkbox) as CheckBox).isChecked = true
        val powerButton = holder.itemView.findViewById<View>(R.id.scene_moodlight_power) as ImageView
        powerButton.setImageAttr(R.attr.roundPowerButtonSelector)
        powerButton.tag = 0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_seekbar) as SeekBar).progress=0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_seekbar) as SeekBar).progress=0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_seekbar) as SeekBar).progress=0
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_seekbar) as SeekBar).isEnabled=false
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_seekbar) as SeekBar).isEnabled=false
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_seekbar) as SeekBar).isEnabled=false
        val setColor = Color.argb(255, 0, 0, 0)
        val imageView = holder.itemView.findViewById<View>(R.id.scene_moodlight_img) as ImageView
        imageView.setImageDrawable(CircleColourDrawable(setColor))
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_seekbar) as SeekBar).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_seekbar) as SeekBar).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_seekbar) as SeekBar).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_red_txt) as TextView).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_green_txt) as TextView).alpha=0.5f
        (holder.itemView.findViewById<View>(R.id.scene_moodlight_blue_txt) as TextView).alpha=0.5f

    }

    /**
     * Shows or hides the scene list's edit, done, layout and order items. The activity is cast to
     * HomeActivity without a check, so the fragment must be hosted by that activity.
     */
    private fun setSceneViewMenuVisibility(isVisible: Boolean) {

        val toolbar = (activity as HomeActivity).centerTitleToolbar
        val menu = toolbar?.menu
        menu?.findItem(R.id.scene_edit)?.isVisible = isVisible
        menu?.findItem(R.id.scene_done)?.isVisible = isVisible
        menu?.findItem(R.id.scene_change_layout)?.isVisible = isVisible
        menu?.findItem(R.id.change_scene_order)?.isVisible = isVisible

    }


    /**
     * Answers the activity's tab switch check, where true lets the switch happen. With no name
     * field it allows it. In add mode a form that would pass validation blocks it, so a ready
     * scene is not lost, while an incomplete one does not. In edit mode any room or image change,
     * or a name different from the stored one, blocks it.
     */
    private fun shouldSwitchTab() : Boolean {
        val nameView = view!!.findViewById<View>(R.id.scene_name_field) as TextInputEditText?
        if(nameView == null) return true
        Log.d("SwitchTabLog","SwitchTab called in scene add edit")
        // validateSceneData(false) runs the checks without showing errors, though it still hides
        // the error labels when they pass.
        if(!isSceneEdit && validateSceneData(false)) return false
        // Example: editing "Night" and typing "Nights" blocks the switch, and typing "Night" back
        // allows it. The name is compared here without trimming.
        return !(isSceneEdit && (isRoomsChanged || isImageChanged || sceneData.name != nameView.text.toString()))
    }

    private fun showOkApplianceDialog(title: String, message: String) {
        // A plain alert with one OK button that only dismisses it.
        AlertManager.showAlert(context!!, title, message, R.string.ok, { dialogInterface, _ -> dialogInterface.dismiss() })
    }

    /**
     * Opens the room picker as a full-screen dialog that edits a copy of the selected positions,
     * so cancelling leaves the selection untouched. dialogType 1 is stored so the picker reopens
     * after recreation.
     */
    private fun showRoomListDialog() {
        dialog = Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        dialogType = 1
        dialog!!.setContentView(R.layout.activity_select_rooms)
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val selectedRoomPositionsTemp = HashSet(this.selectedRoomPositions)

        // The adapter asks before each toggle: adding a room with no added appliances shows a
        // warning and is refused by returning false, while any removal is allowed.
        dialog!!.findViewById<RecyclerView>(R.id.room_name_list).adapter = StringListAdapter(roomNames, selectedRoomPositionsTemp)
        { position, shouldAdd ->
            if(shouldAdd && db.getAddedApplianceCountInRoom(roomsList[position].roomId) == 0) {
                showInvalidRoomSelectionDialog(context, roomsList[position].name)
                false
            } else {
                true
            }
        }

        // On Done the copy is compared with the current selection. Example: current {0,2} and copy
        // {2,3} give added {3} and removed {0}; room 3 joins selectedRooms at the end, room 0
        // leaves it and its id goes to sceneDeletedRoomIds.
        dialog!!.findViewById<TextView>(R.id.done_action).setOnClickListener {

            val addSet = selectedRoomPositionsTemp.subtract(this.selectedRoomPositions)
            val deleteSet = this.selectedRoomPositions.subtract(selectedRoomPositionsTemp)

            if (addSet.isNotEmpty() || deleteSet.isNotEmpty()) {
                isRoomsChanged = true
            }

            // An added room is taken off the deleted set, so removing and re-adding a room before
            // saving leaves its appliances unflagged.
            for (roomPos in addSet) {
                sceneDeletedRoomIds.remove(roomsList[roomPos].roomId)
                this.selectedRoomPositions.add(roomPos)
                // Added rooms are appended, so selectedRooms follows selection order rather than
                // roomsList order.
                selectedRooms.add(roomsList[roomPos])
                this.selectedRoomPositions.add(roomPos)
                sceneDeletedRoomIds.remove(roomsList[roomPos].roomId)
            }

            for (roomPos in deleteSet) {
                sceneDeletedRoomIds.add(roomsList[roomPos].roomId)
                // Removal is by equality and takes out the first matching RoomData.
                selectedRooms.remove(roomsList[roomPos])
                this.selectedRoomPositions.remove(roomPos)
                sceneDeletedRoomIds.add(roomsList[roomPos].roomId)
            }

            // The note also serves as the marker checkIfApplianceAdded reads: it is visible only
            // while at least one room is selected.
            view!!.findViewById<TextView>(R.id.scene_note_text).visibility =
                    if (selectedRooms.size > 0) View.VISIBLE else View.GONE
            // Every room card is rebound, which builds each card a new ApplianceAdapter for its
            // current position.
            view!!.findViewById<RecyclerView>(R.id.room_list).adapter?.notifyDataSetChanged()

            // dialogType returns to -1 whenever the picker closes, by Done here after 100 ms or by
            // the cancel listener below.
            Handler().postDelayed({
                                          dialogType = -1
                                          dialog!!.dismiss()
                                      },
                                      100)
        }

        dialog!!.setOnCancelListener {
            dialogType = -1
        }
        dialog!!.findViewById<RecyclerView>(R.id.room_name_list).layoutManager = LinearLayoutManager(context!!)
        dialog!!.show()
    }

    /**
     * Opens the image picker as a full-screen grid; dialogType 0 marks it for reopening after
     * recreation. Picking an image stores its resource as the image view's tag, which
     * getSceneImageName later reads, shows it and closes the dialog.
     */
    private fun showSceneImageDialog() {
        dialog = Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        dialogType = 0
        dialog!!.setContentView(R.layout.activity_select_scene_image)
        dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog!!.findViewById<RecyclerView>(R.id.scene_image_list).adapter = SceneImageAdapter(sceneImages) {
            view!!.findViewById<RoundedImageView>(R.id.scene_image).tag = sceneImages[it].res
            view!!.findViewById<RoundedImageView>(R.id.scene_image).setImageResource(sceneImages[it].res)
            isImageChanged = true
            dialogType = -1
            dialog!!.dismiss()
        }

        dialog!!.setOnCancelListener {
            dialogType = -1
        }
        // Columns are the screen width divided by a card width plus 13 dp on each side, at least
        // 2. Example: 1440 px wide, 300 px cards and density 3 give 300 + 78 = 378 px, and 1440 /
        // 378 = 3 columns; a 700 px screen would give 1, raised to 2.
        val sceneImageCardWidth =
                resources.getDimensionPixelSize(R.dimen.roomImageCardWidth) + 2 * (resources.displayMetrics.density * 13).toInt()
        val gridSize = (resources.displayMetrics.widthPixels / sceneImageCardWidth).takeIf { it >= 2 } ?: 2
        dialog!!.findViewById<RecyclerView>(R.id.scene_image_list).layoutManager = GridLayoutManager(context!!, gridSize)
        dialog!!.show()
    }


    /**
     * Returns the given rooms in the order of the stored "roomPosition" string, using
     * RoomPositionUtil's default order when it is "NA". Rooms whose id is not in that order are
     * dropped, and an id listed twice adds its room twice. Example: order [R3, R1] with rooms [R1,
     * R2, R3] gives [R3, R1].
     */
    private fun sortedRoomDataList(list: ArrayList<RoomData>): ArrayList<RoomData> {
        val roomDataList = ArrayList<RoomData>()
        var roomPositionString = db.getStringUiDataFor("roomPosition")

        val roomPositionUtil = RoomPositionUtil(db)
        val defaultRoomPosition =
            if (roomPositionString == "NA") roomPositionUtil.roomPosition else roomPositionString
        val roomIdPositionList = roomPositionUtil.getRoomPositionArrayFromString(defaultRoomPosition)
        roomIdPositionList.forEach { id ->
            val list: List<RoomData> = list.filterIndexed { _, roomDataparam ->
                if (id == roomDataparam.roomId) {
                    // roomDataList is filled here, inside the filter predicate, as each position
                    // id is matched.
                    roomDataList.add(roomDataparam)
                    true
                } else {
                    false
                }
            }
            ArrayList(list)
        }
        return roomDataList
    }




    /**
     * Shows the loading dialog and sends the scene to each listed controller. A controller keeps
     * its TeachSceneToSceneControllerUtil once made, so a retry reuses it, and each util reports
     * back to this fragment. Serials containing "zdp" get a payload built from switch number and
     * touch type, all others one built with the account email.
     */
    private fun updateSceneToSceneController(list: ArrayList<SceneController>, sceneName: String)
    {
        progressDialog=LoadingDialog(this.context!!,messageS = getString(R.string.please_wait_while_updating_to_sc,sceneName))
        progressDialog!!.show()
        val email: String = db.getEmail()
        // Built once and kept for every retry of this save.
        if (tempSceneDtLst.size == 0) getTempSceneDataList()
        for (controller in list)
        {
            val teachSceneUtil : TeachSceneToSceneControllerUtil

            // check if it's first zdp, then create a new instance
            // if its another zdp, use the previous instance
            teachSceneUtil = if (controller.teachSceneUtil == null) {
                TeachSceneToSceneControllerUtil(this.activity!!, this.context!!,db,controller.serialNumber)
            }
            else
            {
                controller.teachSceneUtil!!
            }
            teachSceneUtil.setTeachSceneListener(this)

            // Update the scene controller list with this instance
            scContDataList.filterIndexed { index, sceneController ->
                if (sceneController.applianceId == controller.applianceId) {
                    scContDataList[index].teachSceneUtil = teachSceneUtil
                    true
                } else {
                    false
                }
            }

            // Both payloads carry sceneIdToEdit, which the edit mode reaching this path has set.
            val iotPayload: String = if(controller.serialNumber.contains("zdp"))
            {
                teachSceneUtil.buildIotMessageForZdp(controller.switchNumber,sceneIdToEdit,controller.touchType,0)
            }
            else
            {
                teachSceneUtil.buildIotMessage(email, controller.switchNumber, sceneIdToEdit)
            }
            // The util is set up for this appliance and then given the payload, the "SET_SCENE"
            // action and the scene's appliance list.
            teachSceneUtil.initialSetup(true,controller.applianceId)
            teachSceneUtil.generateAllHashMap("NA",controller.switchNumber,iotPayload,"SET_SCENE", tempSceneDtLst)
        }
    }
    /**
     * Checks the trimmed, sentence-cased name: at least 3 characters, accepted by
     * ValidationUtil.validateSceneName, and not used by another scene. Edits exclude their own
     * scene from the duplicate lookup, so keeping the current name is allowed. With showError the
     * first failure is shown under the field and the page scrolls to it; without it only the
     * result is returned.
     */
    private fun validateNameOfScene(showError: Boolean = true) : Boolean
    {
        val name: String = addSceneView.findViewById<TextInputEditText>(R.id.scene_name_field)!!.text.toString().trim().toSentenceCase()

        // Example: "tv" fails the length rule and "TV room" passes it.
        if(name.length < 3)
        {
            if(showError)
            {
                addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.setText(
                    getString(R.string.name_mini_char)
                )
                addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.VISIBLE
                addSceneView.findViewById<NestedScrollView>(R.id.scene_add_edit_root)!!.smoothScrollTo(
                    0, addSceneView.findViewById<TextInputEditText>(R.id.scene_name_field)!!.y.toInt()
                )
            }
            return false;
        }
        else if(!ValidationUtil.validateSceneName(name))
        {
            if(showError)
            {
                addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.setText(
                    getString(R.string.invalid_scene_name)
                )
                addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.VISIBLE
                addSceneView.findViewById<NestedScrollView>(R.id.scene_add_edit_root)!!.smoothScrollTo(
                    0, addSceneView.findViewById<TextInputEditText>(R.id.scene_name_field)!!.y.toInt()
                )
            }
            return false;
        }

        // The format checks passed, so any earlier error is hidden before the duplicate lookup.
        addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.INVISIBLE

        if(callFrom == "editScene" || callFrom == "editSceneForRoom")
        {
            if(db.doesEditedSceneNameExist(name,sceneData.sceneId))
            {
                if(showError)
                {
                    addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.setText(
                        getString(R.string.scene_name_exists)
                    )
                    addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.VISIBLE
                    addSceneView.findViewById<NestedScrollView>(R.id.scene_add_edit_root)!!.smoothScrollTo(
                        0, addSceneView.findViewById<TextInputEditText>(R.id.scene_name_field)!!.y.toInt()
                    )
                }
                return false;
            }
        }
        else
        {
            if(db.doesSceneNameExist(name))
            {
                if(showError)
                {
                    addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.setText(
                        getString(R.string.scene_name_exists)
                    )
                    addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.VISIBLE
                    addSceneView.findViewById<NestedScrollView>(R.id.scene_add_edit_root)!!.smoothScrollTo(
                        0, addSceneView.findViewById<TextInputEditText>(R.id.scene_name_field)!!.y.toInt()
                    )
                }
                return false;
            }
        }
        addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.INVISIBLE
        return true
    }
    /**
     * Checks the name, then the image; a missing image is the "error" name from getSceneImageName,
     * which only the non-room modes produce.
     */
    private fun validateSceneData(showError: Boolean = true) : Boolean
    {
        // ----- scene name -----
        if(!validateNameOfScene(showError))
            return false;

        // ----- scene image -----
        if(getSceneImageName() == "error")
        {
            if(showError)
            {
                addSceneView.findViewById<TextView>(R.id.select_image_error)!!.visibility = View.VISIBLE
                addSceneView.findViewById<NestedScrollView>(R.id.scene_add_edit_root)!!.smoothScrollTo(
                    0, addSceneView.findViewById<RoundedImageView>(R.id.scene_image)!!.y.toInt()
                )
            }

            return false
        }
        else
            addSceneView.findViewById<TextView>(R.id.select_image_error)!!.visibility = View.GONE

        return true
    }
    /**
     * Adds the save menu and hides the schedule, rule, room edit and scene list items the host
     * toolbar may still show; onDestroy and onPause bring them back.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.scene_save_menu, menu)
        menu.findItem(R.id.menu_save_schedule)?.isVisible = false
        menu.findItem(R.id.menu_save_rule)?.isVisible = false
        menu.findItem(R.id.room_edit_menu)?.isVisible = false
        setSceneViewMenuVisibility(false)
    }
    /**
     * Reads "fromWhere" (throws if missing), applies the remote theme to the context before
     * inflating, and loads the two fonts.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        setHasOptionsMenu(true)

        // The theme is set before inflation so the layout's theme attributes resolve against it.
        context?.setTheme(ThemeUtils.getResourceId(R.attr.remoteTheme, context!!))
        fromWhere = this.arguments!!.getString("fromWhere")!!

        addSceneView = inflater.inflate(R.layout.fragment_scene_add_edit, container, false)

        openSansNormal = ResourcesCompat.getFont(context!!,R.font.opensans_regular)!!
        openSansBold = ResourcesCompat.getFont(context!!,R.font.opensans_bold)!!
        // An empty listener makes the root clickable, so taps on blank space are consumed here
        // instead of reaching the screen below.
        addSceneView.setOnClickListener { }
        return addSceneView
    }
    /**
     * Dismisses a dialog still showing so it is not left behind, then makes the schedule, rule and
     * room edit items visible again that onCreateOptionsMenu hid.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(dialog != null)
        {
            if(dialog!!.isShowing)
                dialog!!.dismiss()
        }
        Log.d("SceneAddEdit","Destroyed")
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.menu_save_schedule)?.isVisible = true
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.menu_save_rule)?.isVisible = true
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)?.isVisible = true
    }
    /**
     * Only the save item is handled here; every other item returns false for the activity or other
     * fragments to handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        return when (item.itemId) {
            R.id.menu_save_scene -> {
                saveScene()
                true
            }
            else -> false
        }
    }
    /**
     * Undoes this screen's toolbar changes before the previous screen shows again: the tab switch
     * check is removed and the opener's items are restored.
     */
    override fun onPause()
    {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
        (activity as HomeActivity).centerTitleToolbar?.menu?.run {
            // The scene list's edit and layout items come back outside "editScene", and its done
            // item only inside it.
            findItem(R.id.scene_edit)?.isVisible = !(callFrom == "editScene")
            findItem(R.id.scene_change_layout)?.isVisible = !(callFrom == "editScene")
            findItem(R.id.scene_done)?.isVisible = (callFrom == "editScene")

            if(fromWhere == "ControlRoomInnerFragment")
            {
                findItem(R.id.menu_room_change_order)?.isVisible = true
                findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
                findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
                findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
                findItem(R.id.menu_room_done)?.isVisible = false
            }

            if(fromWhere == "HomeFragment")
            {
                // The item shown is the one that switches to the next layout: a list shows the
                // two-column item, 2GRID the three-column item, 3GRID the list item. A stored "NA"
                // counts as "LIST".
                var layoutType = db.getStringUiDataFor("sceneLayoutType")
                if (layoutType == "NA")
                    layoutType = "LIST"
                when(layoutType)
                {
                    // set the current layout type menu item visible when after editing this fragment goes to onPause
                    "2GRID" -> findItem(R.id.three_column_grid)?.isVisible = true
                    "3GRID" -> findItem(R.id.list)?.isVisible = true
                    "LIST" -> findItem(R.id.two_column_grid)?.isVisible = true
                }
            }
        }

    }
    /**
     * Hides the opener's items each time the menu is prepared, so the items onPause restores stay
     * hidden while this screen is active.
     */
    override fun onPrepareOptionsMenu(menu: Menu)
    {
        super.onPrepareOptionsMenu(menu)
        if(fromWhere == "HomeFragment")
        {
            menu.findItem(R.id.two_column_grid)?.isVisible = false
            menu.findItem(R.id.three_column_grid)?.isVisible = false
            menu.findItem(R.id.list)?.isVisible = false
        }

        if(fromWhere == "ControlRoomInnerFragment")
        {
            menu.findItem(R.id.menu_room_change_order)?.isVisible = false
            menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            menu.findItem(R.id.menu_room_done)?.isVisible=false
        }

        if(fromWhere == "SceneControllerSettingsFragment")
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false

    }
    /**
     * Installs the tab switch check while this screen is in front; onPause removes it again.
     */
    override fun onResume()
    {
        super.onResume()
        setSceneViewMenuVisibility(false)
        (activity as HomeActivity?)?.setSwitchTabListener {
            shouldSwitchTab()
        }
    }
    /**
     * Saves the open picker and the selected roomsList indices; onViewCreated rebuilds
     * selectedRooms from these indices.
     */
    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        outState.putInt("DialogType",dialogType)
        outState.putIntegerArrayList("SelectedPositions", ArrayList(selectedRoomPositions))
    }
    /**
     * The create-scene title is set for every opener except SceneViewFragment, which keeps the
     * current title.
     */
    override fun onStart()
    {
        super.onStart()
        if(callFrom=="com.syroza.internetofthings.SCENE_CONTROLLER")
            (activity as HomeActivity?)?.run { setTitle(R.string.create_scene) }
        else if(fromWhere=="SceneViewFragment")
        {
            // the title is left unchanged
        }
        else
        {
            (activity as HomeActivity?)?.run { setTitle(R.string.create_scene) }
        }

    }
    /**
     * Restores the opener's title; the first matching case wins, so a scene controller caller
     * takes priority over fromWhere, and unknown openers leave the title as it is.
     */
    override fun onStop() {

        super.onStop()

        when {
            callFrom=="com.syroza.internetofthings.SCENE_CONTROLLER" ->{
                (activity as HomeActivity?)?.setTitle(R.string.scene_controller)
            }
            fromWhere=="ControlRoomInnerFragment" -> {
                (activity as HomeActivity?)?.setTitle(R.string.room_control)
            }
            fromWhere=="HomeFragment" -> {
                (activity as HomeActivity?)?.setTitle(R.string.bottom_home)
            }
            fromWhere=="SetRuleFragment" -> {
                (activity as HomeActivity?)?.setTitle(R.string.set_rule)
            }
            fromWhere=="ScheduleAddEditFragment" -> {
                (activity as HomeActivity?)?.setTitle(R.string.schedule)
            }

            else -> Unit

        }

    }

    override fun onTeachScene(serialNum: String, feedback: String) {
        // The util reports from its own thread; the handler touches dialogs, so it runs on the
        // main thread.
        requireActivity().runOnUiThread {
            handleTeachSceneFeedback(serialNum, feedback)
        }
    }

    /**
     * Builds the form for the callFrom mode: loads rooms, picks the preselected ones, fills name
     * and image when editing, wires the room list and listeners, then reapplies any saved picker
     * and room state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val string = getString(R.string.scene_note)

        val spannableString = SpannableString(string)

        // The first three characters of the scene note are made bold; the string must have at
        // least three characters or setSpan throws.
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD), 0, 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.scene_note_text).text = spannableString

        // Must come before anything below, since every mode's setup reads from the database.
        db = DatabaseManager(requireContext())

        callFrom = requireArguments().getString("callFrom")!!

        when (callFrom) {

            "editScene" -> {

                sceneIdToEdit = requireArguments().getString("sceneId")!!
                isSceneEdit = true

                Log.e("scene", "sceneIdToEdit =$sceneIdToEdit")

                // The stored scene supplies name and image, and its flagStatus is the one
                // saveScene later marks.
                sceneData = db.getSceneDataForSceneId(sceneIdToEdit)
                requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
                    .setText(sceneData.name)
                // The tag is set to the same resource shown, because getSceneImageName reads the
                // tag rather than the drawable.
                requireView().findViewById<RoundedImageView>(R.id.scene_image)
                    .setImageResource(getSceneImageResourceFromName(sceneData.image))
                    .also {
                        requireView().findViewById<RoundedImageView>(R.id.scene_image)
                            .tag = getSceneImageResourceFromName(sceneData.image)
                    }

                requireView().findViewById<TextView>(R.id.scene_note_text).visibility =
                    View.VISIBLE


                // getAllRoomsData is called with the scene id in the edit modes, with no arguments
                // for a room add, and with true alone in the other modes.
                roomsList.addAll(db.getAllRoomsData(true, sceneIdToEdit))

                // A room is preselected when it holds any of the scene's appliances, and its index
                // is recorded in selectedRoomPositions.
                val tempSelectedRoomIds = getSceneDistinctRoomIdsForScene(sceneIdToEdit)

                selectedRooms =
                    roomsList.filterIndexed { index, roomData ->
                        if (tempSelectedRoomIds.contains(roomData.roomId)) {
                            selectedRoomPositions.add(index)
                            true
                        } else false

                    }.let {

                        ArrayList(it)
                    }

                // The selection is then put into the user's room order; selectedRoomPositions
                // keeps its indices and is not reordered.
                selectedRooms = sortedRoomDataList(selectedRooms)

                existingSelectedRooms.addAll(selectedRooms)

            }

            "addSceneForRoom" -> {


                // The room the scene is made for; it becomes the only selected room and the room
                // picker is hidden.
                val roomId = requireArguments().getString("roomId")

                Log.e("sceneData==", "in SceneAddEdit roomId =$roomId")

                roomsList.addAll(db.getAllRoomsData())

                requireView().findViewById<TextView>(R.id.scene_note_text).visibility =
                    View.VISIBLE

                // Room choosing is hidden in this mode since the room is fixed.
                requireView().findViewById<TextView>(R.id.scene_add_room_txt).visibility =
                    View.GONE

                requireView().findViewById<ImageView>(R.id.scene_add_room_button).visibility =
                    View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.add_room_view).visibility =
                    View.GONE


                selectedRooms =
                    roomsList.filterIndexed { index, roomData ->
                        if (listOf(roomId).contains(roomData.roomId)) {
                            selectedRoomPositions.add(index)
                            true
                        } else false

                    }.let {

                        ArrayList(it)
                    }


                existingSelectedRooms.addAll(selectedRooms)

            }

            "editSceneForRoom" -> {

                sceneIdToEdit = requireArguments().getString("sceneId")!!
                isSceneEdit = true

                Log.e("scene", "room sceneIdToEdit =$sceneIdToEdit")

                sceneData = db.getSceneDataForSceneId(sceneIdToEdit)
                requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
                    .setText(sceneData.name)

                // A room scene may have no image; leaving the tag unset makes getSceneImageName
                // return "NA" for it again on save.
                if (sceneData.image != "NA") {
                    requireView().findViewById<RoundedImageView>(R.id.scene_image)
                        .setImageResource(getSceneImageResourceFromName(sceneData.image))
                        .also {
                            requireView().findViewById<RoundedImageView>(R.id.scene_image)
                                .tag = getSceneImageResourceFromName(sceneData.image)
                        }
                }

                requireView().findViewById<TextView>(R.id.scene_note_text).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.scene_add_room_txt).visibility =
                    View.GONE

                requireView().findViewById<ImageView>(R.id.scene_add_room_button).visibility =
                    View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.add_room_view).visibility =
                    View.GONE

                roomsList.addAll(db.getAllRoomsData(true, sceneIdToEdit))

                val tempSelectedRoomIds = getSceneDistinctRoomIdsForScene(sceneIdToEdit)

                selectedRooms =
                    roomsList.filterIndexed { index, roomData ->
                        if (tempSelectedRoomIds.contains(roomData.roomId)) {
                            selectedRoomPositions.add(index)
                            true
                        } else false

                    }.let {

                        ArrayList(it)
                    }


                existingSelectedRooms.addAll(selectedRooms)

            }


            else -> roomsList.addAll(db.getAllRoomsData(true))
        }


        // Names follow roomsList order so picker indices match roomsList indices.
        roomNames = ArrayList(roomsList.map {
            it.name
        })

        // One card per selected room; the adapter reads selectedRooms directly, so
        // notifyDataSetChanged is enough after a change.
        requireView().findViewById<RecyclerView>(R.id.room_list).apply {

            adapter = RoomListAdapter()
            layoutManager = LinearLayoutManager(requireContext())

        }

        // The same sentence case is applied again when the name is validated and saved.
        requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
            .makeSentenceCase()

        requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
            .addTextChangedListener(object : TextWatcher {

                // Any edit hides the last name error until the next validation.
                override fun afterTextChanged(editable: Editable?) {

                    requireView().findViewById<TextView>(R.id.scene_name_error).visibility =
                        View.INVISIBLE
                }

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                }


            })

        // The image and add-room taps open the same pickers the restore step below can reopen.
        requireView().findViewById<RoundedImageView>(R.id.scene_image).setOnClickListener {

            showSceneImageDialog()

        }

        requireView().findViewById<ConstraintLayout>(R.id.add_room_view).setOnClickListener {

            showRoomListDialog()
        }


        // On restore, a missing "DialogType" defaults to -1, so no dialog reopens.
        // "SelectedPositions" must be present or !! throws. selectedRooms is rebuilt from those
        // positions alone, each looked up in roomsList as rebuilt above.
        savedInstanceState?.apply {
            dialogType = getInt("DialogType", -1)

            selectedRoomPositions = getIntegerArrayList("SelectedPositions")!!.toMutableSet()
            selectedRooms.clear()

            selectedRoomPositions.forEach { i ->
                selectedRooms.add(roomsList[i])
            }

            when (dialogType) {
                0 -> {
                    showSceneImageDialog()
                }
                1 -> {
                    showRoomListDialog()
                }
            }
        }


    }


    /**
     * Lists the selected rooms as collapsible cards, each with its own ApplianceAdapter bound to
     * the card's position in selectedRooms.
     */
    inner class RoomListAdapter :
        RecyclerView.Adapter<RoomListAdapter.RoomListViewHolder>() {
        inner class RoomListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomListViewHolder =
            RoomListViewHolder(
                layoutInflater.inflate(R.layout.scene_room_card, parent, false)
            )

        /**
         * Reads selectedRooms live, so the room dialog's changes show after notifyDataSetChanged.
         */
        override fun getItemCount(): Int = selectedRooms.size


        override fun onBindViewHolder(holder: RoomListViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.room_name).text =
                selectedRooms[position].name

            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list).apply {

                // A fresh adapter per bind, so a card rebound after a room change follows its new
                // position.
                adapter = ApplianceAdapter(position)

                layoutManager = LinearLayoutManager(requireContext())
            }

            // The whole header forwards to the arrow checkbox, whose state drives the expand.
            holder.itemView.findViewById<View>(R.id.room_header).setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.room_drop_down_arrow).performClick()

            }

            // Expanding is animated when the user toggles; the single-room case below opens
            // without animation.
            holder.itemView.findViewById<CheckBox>(R.id.room_drop_down_arrow)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        holder.itemView.findViewById<ExpandableLayout>(R.id.appliance_list_expandable)
                            .expand(true)
                    } else {
                        holder.itemView.findViewById<ExpandableLayout>(R.id.appliance_list_expandable)
                            .collapse(true)
                    }
                }

            // A lone room opens expanded. Setting isChecked after the listener above also runs it,
            // expanding once more with animation.
            if (selectedRooms.size == 1) {
                holder.itemView.findViewById<ExpandableLayout>(R.id.appliance_list_expandable)
                    .expand(false)

                holder.itemView.findViewById<CheckBox>(R.id.room_drop_down_arrow).isChecked =
                    true

            }
        }

    
}

    /**
     * Keeps the colour a mood light row shows as that appliance's status. The last argument 5
     * marks a bare "r,g,b", which gets the on flag in front; otherwise the string already holds it.
     */
    private fun updateAppColor(appData: ApplianceData, colour: String, applianceId: String, mode: Int) {
        // Example: colour "10,20,30" with 5 gives "1,10,20,30"; with any other last argument the
        // colour text is stored as given, so "a" stays "a" and "0" stays "0".
        appData.applianceStatus = if (mode == 5) "1,$colour" else colour
    }

    /**
     * Shows the appliance groups of one selected room, one position per entry of its
     * applTypeArrayList. Single-appliance rows read and write the group's first ApplianceData,
     * while group rows hand the whole appliance list to a nested adapter.
     */
    inner class ApplianceAdapter(roomPosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {
        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


        /**
         * Maps a group to a view type. Two-letter identifiers and ones starting "ML" or "RG" go by
         * identifier: ML and RG give 34, PM 20, CM 21, LI 17, FA 18, DL 19. Longer identifiers go
         * by appliance type, e.g. "AC" gives 24 and "MDL" 35. Any other value leaves null and the
         * !! throws; an identifier under two characters throws in substring.
         */
        private fun getApplianceTypeFromIdentifier(identifier: String, type: String): Int {


            val appType = identifier.substring(0, 2)
            Log.e("ww==", "appType =$appType")

            return (if (identifier.length == 2 || appType == "ML" || appType == "RG") {
                if (appType == "ML" || appType == "RG") 34
                else
                    when (identifier) {
                        "PM" -> 20
                        "CM" -> 21
                        "LI" -> 17
                        "FA" -> 18
                        "DL" -> 19
                        else -> null
                    }
            } else {

                when (type) {
                    "PROJECTOR" -> 22
                    "HOME THEATRE" -> 23
                    "AC" -> 24
                    "TV" -> 25
                    "DTH" -> 32
                    "DVD/BD PLAYER" -> 33
                    "MDL" -> 35

                    else -> null
                }
            }).also {
                Log.e("ww==", " finally type =$it")
            }!!
        }


        /**
         * Ticks an unticked DVD row with status "0" and power tag 0, then toggles power: tag 0
         * turns on with "1", tag 1 turns off with "0". So a tap on an unticked row ends ticked and
         * on.
         */
        private fun onDvdClick(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {

            if (!holder.itemView.findViewById<CheckBox>(scene_dvd_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dvd_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dvd_power).tag = 0

                val applianceDvd = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDvd.applianceStatus = "0"
            }

            if (holder.itemView.findViewById<CheckBox>(scene_dvd_checkbox).isChecked) {
                if (holder.itemView.findViewById<ImageView>(scene_dvd_power).tag == 0) {
                    ;holder.itemView.findViewById<ImageView>(scene_dvd_power).setImageAttr(roundPowerButtonGreen)
                    holder.itemView.findViewById<ImageView>(scene_dvd_power).tag = 1

                    val applianceDvd = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDvd.applianceStatus = "1"
                } else {
                    ;holder.itemView.findViewById<ImageView>(scene_dvd_power).setImageAttr(roundPowerButtonSelector)
                    holder.itemView.findViewById<ImageView>(scene_dvd_power).tag = 0

                    val applianceDvd = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDvd.applianceStatus = "0"
                }
            }
        }

        /**
         * AC row tap. An unticked row is ticked with "02200" and tag 1, which the toggle then
         * turns off, so it ends ticked, off and dimmed. A ticked row with tag 0 turns on as
         * "12200", resetting temperature to 22, fan to auto and swing off, and lights the
         * controls.
         */
        private fun onAcClick(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_ac_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_ac_checkbox).isChecked = true

                val applianceAc = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceAc.applianceStatus = "02200"
                holder.itemView.findViewById<ImageView>(scene_ac_power).tag = 1
            }
            if (holder.itemView.findViewById<CheckBox>(scene_ac_checkbox).isChecked) {
                if (holder.itemView.findViewById<ImageView>(scene_ac_power).tag == 0) {
                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).setImageAttr(roundPowerButtonGreen)

                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).tag = 1

                    val applianceAc = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceAc.applianceStatus = "12200"

                    holder.itemView.findViewById<ImageView>(scene_ac_swing).alpha = 1.0f
                    holder.itemView.findViewById<ImageView>(scene_ac_fan).alpha = 1.0f
                    holder.itemView.findViewById<PlusMinusButton>(scene_ac_plusMinusButton).alpha = 1.0f
                    holder.itemView.findViewById<ImageView>(scene_ac_image).alpha = 1.0f
                } else {
                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).setImageAttr(roundPowerButtonSelector)
                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).tag = 0

                    val applianceAc = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceAc.applianceStatus = "02200"

                    holder.itemView.findViewById<ImageView>(scene_ac_swing).alpha = 0.3f
                    holder.itemView.findViewById<ImageView>(scene_ac_fan).alpha = 0.3f
                    holder.itemView.findViewById<PlusMinusButton>(scene_ac_plusMinusButton).alpha = 0.3f
                }
            }
        }

        /**
         * Ticks an unticked DTH row with status "0" and power tag 0; a ticked row is left as it
         * is.
         */
        private fun onDthClickA(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val mAppliance = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                mAppliance.applianceStatus = "0"
            }
        }


        /**
         * Same as onDthClickA: an unticked row is ticked and stored off as "0".
         */
        private fun onDthClickB(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.applianceStatus = "0"
            }
        }

        /**
         * Same as onDthClickA: an unticked row is ticked and stored off as "0".
         */
        private fun onDthItemClick(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.applianceStatus = "0"
            }
        }

        /**
         * An unticked row is ticked with "0" and tag 1, which the toggle then turns off, so it
         * ends ticked and off. Otherwise tag 0 turns on with "1" and full channel alpha, and tag 1
         * turns off with "0", clears the channel text and dims the channel controls.
         */
        private fun onDthClickC(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 1

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.applianceStatus = "0"
            }
            if (holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                val alpha: Float
                if (holder.itemView.findViewById<ImageView>(scene_dth_power).tag == 0) {
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).setImageAttr(roundPowerButtonGreen)
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 1

                    val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDth.applianceStatus = "1"
                    alpha = 1.0f
                } else {
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).setImageAttr(roundPowerButtonSelector)
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                    val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDth.applianceStatus = "0"

                    ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).text = "NO CHANNEL SELECTED"
                    alpha = 0.3f
                }

                holder.itemView.findViewById<TextView>(scene_dth_channel_txt).alpha = alpha
                holder.itemView.findViewById<TextView>(scene_dth_selected_chann_txt).alpha = alpha
                holder.itemView.findViewById<ImageView>(scene_dth_search_bar).alpha = alpha
                holder.itemView.findViewById<TextView>(scene_dth_search_for_chann_txt).alpha = alpha
            }
        }


        /**
         * Ticking includes the DTH row as off ("0") with the channel controls dimmed; unticking
         * stores "a", resets the power icon and channel text and dims the whole row.
         */
        private fun onDthCheckedChanged(fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, holder: ApplianceViewHolder, buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.applianceStatus = "0"

                ;holder.itemView.findViewById<TextView>(scene_dth_name).alpha = 1.0f
                ;holder.itemView.findViewById<ImageView>(scene_dth_power).alpha = 1.0f
                ;holder.itemView.findViewById<ImageView>(scene_dth_img).alpha = 1.0f
                ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_selected_chann_txt).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_search_bar).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_search_for_chann_txt).alpha = 0.3f
            } else {

                ;holder.itemView.findViewById<ImageView>(scene_dth_power).setImageAttr(roundPowerButtonSelector)
                ;holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.applianceStatus = "a"
                ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).text = "NO CHANNEL SELECTED"

                ;holder.itemView.findViewById<TextView>(scene_dth_name).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_power).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_selected_chann_txt).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_search_bar).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_img).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_search_for_chann_txt).alpha = 0.3f
            }
        }

            /**
             * Index into selectedRooms for this room's card; every handler reads its appliance
             * through it, so it must match the card's current position.
             */
            val roomPosition: Int = roomPosition


        /**
         * Mood light row tap. An unticked row gets "0,000,000,000" and the default look, then tag
         * 1, which the toggle turns off, so it ends ticked and off. A ticked row with tag 0 turns
         * on as "1,000,000,000" with bars at 0 and enabled; tag 1 turns off with bars zeroed,
         * disabled and dimmed.
         */
        private fun onMoodLightCheckClick(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            var applianceData: ApplianceData
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                applianceData =
                   selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "0,000,000,000"
                setMoodLightDefaultStatus(holder)
                holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
            }
            if (holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power),
                        R.attr.roundPowerButtonGreen
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                        0
                    applianceData =  selectedRooms[roomPosition].applTypeArrayList?.get(
                                position
                            )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = "1,000,000,000"


                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                        true
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                        true
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                        true
                    val color = Color.argb(
                        255,
                        0, 0, 0
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(
                            CircleColourDrawable(
                                color
                            )
                        )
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
                } else {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power),
                        R.attr.roundPowerButtonSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                        0
                    applianceData =  selectedRooms[roomPosition].applTypeArrayList?.get(
                                position
                            )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = "0,000,000,000"

                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                        false
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                        false
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                        false
                    val color =  Color.argb(255,0, 0, 0
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(CircleColourDrawable( color ) )
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha =
                        0.5f
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha =
                        0.5f
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha =
                        0.5f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                        0.5f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                        0.5f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                        0.5f
                }
            }
        }

        /**
         * Ticks an unticked AC row and stores "02200": off, 22, auto fan, no swing.
         */
        private fun onAcCheckClickOne(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                val applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
        }

        /**
         * Same as onAcCheckClickOne.
         */
        private fun onAcCheckClickTwo(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                val applianceData =selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
        }

        /**
         * Ticks an unticked AC row with "02200", then, while the power tag is 1, flips the swing
         * digit at index 4 and its icon. Example: "12200" becomes "12201", and a second call
         * returns it to "12200".
         */
        private fun onAcPowerClick(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {

            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing),
                        R.attr.swingButtonSelector

                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for SWING  :: 1
                    acstatus.setCharAt(4, '1')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing),
                        R.attr.swingOffButtonSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0

                    val acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(
                            position
                        )?.applianceDetailList?.get(0) as ApplianceData).applianceStatus
                    )

                    //Bit for SWING  :: 0
                    acstatus.setCharAt(4, '0')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                }
            }
        }

        /**
         * Ticks an unticked AC row with "02200", then, while the power tag is 1, steps the fan
         * through tags 0, 1, 2, 3 and back to 0, writing the new digit at index 3. Example:
         * "12220" becomes "12230", then "12200".
         */
        private fun onAcFanClick(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 0) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedLowSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN Low :: 1
                    acstatus.setCharAt(3, '1')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 1) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedMediumSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN Medium :: 2
                    acstatus.setCharAt(3, '2')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 2) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedHighSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN High :: 3
                    acstatus.setCharAt(3, '3')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 3) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedAutoSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN Auto :: 0
                    acstatus.setCharAt(3, '0')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                }
            }
        }

        /**
         * One row per appliance group of this room; the !! throws if the room has no group list.
         */
        override fun getItemCount(): Int {
            return selectedRooms[roomPosition].applTypeArrayList!!.size
        }


        /**
         * Derived from the group's identifier and its first appliance's type, so every group needs
         * at least one appliance.
         */
        override fun getItemViewType(position: Int): Int {
            return getApplianceTypeFromIdentifier(
                selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )!!.applIdentifire, selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )!!.applianceDetailList?.get(
                    0
                )!!.applianceType!!
            )
        }
        /**
         * Binds one group row by view type. Single-appliance rows read and write the group's first
         * ApplianceData, and several handlers rebind the row with notifyItemChanged after storing
         * a new status so the views are redrawn from it.
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {

            // getItemViewType is called again for the log line below; both calls give the same
            // type.
            val type = getItemViewType(position)
            val applianceDetailList =
                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList
            Log.e(
                "ttt==",
                "type =" + getItemViewType(position) + " appId =" + applianceDetailList[0].applianceId
            )

            when (type) {
                // Red light: status "flag,value,000,000"; the bar shows the second field and the
                // text its percent from RedLightPercentCalculator.
                35
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.red_light_name).text =
                        data.applianceName

                    // Statuses saved as r,g,b get an on/off prefix
                    if (callFrom == "addSceneForRoom") {
                        // For example "120,000,000" splits into three fields and becomes
                        // "1,120,000,000", and "000,000,000" becomes "0,000,000,000". A
                        // non-numeric first field throws NumberFormatException from toInt. A
                        // status that already has four fields, or the unticked "a", is kept; any
                        // other field count is replaced by "0,000,000,000".
                        val statusArray = data.applianceStatus.split(",").toTypedArray()
                        data.applianceStatus = if (statusArray.size == 3) {
                            if (statusArray[0].toInt() == 0)
                                "0," + data.applianceStatus
                            else
                                "1," + data.applianceStatus
                        } else if (statusArray.size == 4 || data.applianceStatus == "a") {
                            data.applianceStatus
                        } else {
                            "0,000,000,000"
                        }
                    }

                    // 'a' is the unticked state written by the checkbox listener below. '0' means
                    // ticked with the light off, and any other first character means ticked and
                    // on. An empty status throws here.
                    // A reused row still holds the listener of the appliance it showed before; setting
                    // isChecked below must not run it.
                    holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox).setOnCheckedChangeListener(null)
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
                            var colorArray = applianceStatus.split(",").toTypedArray()
                            Log.e("colorArray==", "colorArray =$colorArray")
                            // A status without four fields is shown with zero values, e.g. "1,120"
                            // shows 0; the stored status is left as it is.
                            if (colorArray.size != 4) {
                                Log.e(
                                    "SceneData==",
                                    "in TYPE_RL appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS = 1,000,000,000"
                                )
                                colorArray = arrayOf("000", "000", "000")
                            }
                            // Example: "1,120,000,000" sets the bar to 120 and the text to the
                            // calculator's percent for 120.
                            val progress = "" + colorArray[1]
                            val percent = RedLightPercentCalculator()
                                .convertProgressToPercentRedLight(progress.toInt())
                            Log.e(
                                "sceneData==",
                                "TYPE_RL appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " prog =" + progress + " percent =" + percent
                            )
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

                    // Tapping the row toggles the checkbox, which runs the listener below.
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


                    // Ticking stores the light as included and off with its bar enabled; unticking
                    // stores "a" and disables the bar. Neither rebinds, so the bar keeps its
                    // position until dragged.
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


                    // Only flips the icon and its tag; the stored status is not changed by this
                    // tap.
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
                                val redLightPercentCalculation = RedLightPercentCalculator()
                                val percent =
                                    redLightPercentCalculation.convertProgressToPercentRedLight(
                                        progress
                                    )
                                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                                    percent.toString()
                                // The fromUser check stops progress assigned during bind from
                                // overwriting the stored status. Only a drag stores the new value,
                                // as a flag followed by the bar value, padded to three digits,
                                // and two zero fields.
                                if (fromUser) {
                                    data.applianceStatus = (if (progress == 0) "0" else "1") + "," + "%03d".format(progress) + ",000,000"
                                }

                            }

                            override fun onStartTrackingTouch(seek: SeekBar) {}
                            override fun onStopTrackingTouch(seek: SeekBar) {
                                Log.e("app==", "seekBar appStatus = " + data.applianceStatus)
                            }
                        })

                }
                // Mood light: status "flag,r,g,b", with a bare "r,g,b" also accepted for display.
                34
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                    var colorArray: Array<String> =
                        data.applianceStatus.split(",").toTypedArray()
                    Log.e("colorArray==", "colorArray =$colorArray")

                    // Builds the four display fields. Three fields get a flag in front, "1" if any
                    // channel is non-zero, so "0,120,0" gives ["1","0","120","0"] and "0,0,0" gets
                    // "0". Four fields are used as they are; other counts fall back to all zero.
                    // Non-numeric fields throw in toInt, and the stored status is not changed.
                    when {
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


                    // Cleared so the isChecked writes below do not run the listener left from the
                    // row's previous binding.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).setOnCheckedChangeListener(null)
                    // The branch follows the first character of the stored status, while
                    // colorArray only supplies bar values: '1' shows on with the saved colour, '0'
                    // ticked and off, anything else unticked.
                    if (data.applianceStatus[0] == '1') {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                        // Example: "1,200,100,50" puts the bars at 200, 100 and 50 and paints the
                        // swatch in that colour.
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                            colorArray[1].toInt()
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                            colorArray[2].toInt()
                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                            colorArray[3].toInt()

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

                        val color =
                            Color.argb(
                                255,
                                0,
                                0,
                                0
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
                        // These label alphas follow the 1f values set just above, so the labels
                        // end dimmed while the bars stay bright.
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

                        // Unticked rows show a grey swatch whatever colour is stored.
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
                    // 0 as the last argument. Unticking stores "a" and rebinds the row in its
                    // unticked state.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                    updateAppColor(
                                        appliance,
                                        holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString() + "," +
                                                holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress.toString() + "," +
                                                holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress.toString(),
                                        appliance.applianceId, 0
                                    )
                                }
                            } else {
                                // Unticking leaves the light out of the scene whatever the power
                                // tag is.
                                updateAppColor(
                                    appliance, "a",
                                    appliance.applianceId, 0
                                )
                                notifyItemChanged(position)
                            }
                        }

                    // A tap on a ticked row unticks it, which stores "a" and rebinds, then ticks
                    // it again after 3000 ms, which runs the listener once more; a tap on an
                    // unticked row just ticks it.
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


                    // With power on, the swatch tap stores the bar values as an on status, e.g.
                    // bars 10, 20 and 30 give "1,10,20,30". With power off it only shows a toast.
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

                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            val rgb =
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}"
                            val tempScene = "1,0,$rgb"
                            Log.e("MoodLightLog==", "tempScene =$tempScene")
                            updateAppColor(
                                appliance,
                                rgb,
                                appliance.applianceId, 5
                            )
                        }

                    // The red label stores the bar values the same way as the swatch tap, and also
                    // needs power on.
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

                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appliance,
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}",
                                appliance.applianceId, 5
                            )
                        }

                    // Same as the red label: power on stores "1,r,g,b" from the three bars.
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

                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appliance,
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}",
                                appliance.applianceId, 5
                            )
                        }

                    // Same as the red label: power on stores "1,r,g,b" from the three bars.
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

                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            updateAppColor(
                                appliance,
                                "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress}," +
                                        "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress}",
                                appliance.applianceId, 5
                            )
                        }

                    // Power needs a ticked row. Off to on enables the bars, paints the swatch from
                    // them and stores "1,r,g,b"; on to off disables and zeroes the bars, paints
                    // black and stores "0,r,g,b" with the values read before zeroing, e.g.
                    // "0,10,20,30".
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                val red =
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress
                                val green =
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress
                                val blue =
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                                        .setImageAttr(R.attr.roundPowerButtonGreen)
                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = true
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = true
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = true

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

                                    updateAppColor(
                                        appliance, "1,$red,$green,$blue", appliance.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power)
                                        .setImageAttr(R.attr.roundPowerButtonSelector)
                                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled = false
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled = false
                                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled = false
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
                                        appliance, "0,$red,$green,$blue", appliance.applianceId, 0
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


                    // The bar listeners only preview the colour while dragging and store the
                    // status when the drag ends. The fromUser check keeps progress set during bind
                    // from repainting the swatch.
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
                            // Stores the three bar values as an on status through updateAppColor
                            // with 5, e.g. 90, 0 and 255 give "1,90,0,255"; tempScene only goes to
                            // the log.
                            override fun onStopTrackingTouch(seekBar: SeekBar) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                val tempScene =
                                    "1,${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}"
                                Log.e("MoodLightLog==", "tempScene =$tempScene")
                                updateAppColor(
                                    appliance,
                                    "${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}",
                                    appliance.applianceId, 5
                                )
                            }
                        })


                    // Green bar: same preview and store rule as the red bar, with the dragged
                    // value in the second colour place.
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                val tempScene =
                                    "1," + "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()}," + "${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}"
                                Log.e("MoodLightLog==", "tempScene =$tempScene")
                                updateAppColor(
                                    appliance,
                                    "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()},${seekBar.progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_blue_seekbar
                                    ).progress.toString()}",
                                    appliance.applianceId, 5
                                )
                            }
                        })


                    // Blue bar: same preview and store rule as the red bar, with the dragged value
                    // in the third colour place.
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                val tempScene =
                                    "1," + "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()}," + "${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_green_seekbar
                                    ).progress.toString()},${seekBar.progress.toString()}"
                                Log.e("MoodLightLog==", "tempScene =$tempScene")
                                updateAppColor(
                                    appliance,
                                    "${holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress.toString()},${holder.itemView.findViewById<SeekBar>(
                                        R.id.scene_moodlight_green_seekbar
                                    ).progress.toString()},${seekBar.progress.toString()}",
                                    appliance.applianceId, 5
                                )

                            }
                        })
                }
                // TV: statuses "1" on, "0" off, anything else unticked; "NA" becomes "0" in
                // addSceneForRoom before the check.
                25
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_tv_name).text =
                        data.applianceName

                    // The remote type decides the controls: "2" shows the power button and hides
                    // the info icon, any other value hides the power button.
                    val tvTypeArray = db.getRemoteType(
                        "TV",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "tv stat = " + data.applianceStatus)
                    // The default is written back into the stored status, so a room scene saves
                    // "0" for a TV the user never touched.
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    // Cleared so the isChecked writes below do not run a listener left from an
                    // earlier binding.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).setOnCheckedChangeListener(null)
                    if (data.applianceStatus == "1") {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                            .setImageAttr(
                                R.attr.roundPowerButtonGreen
                            )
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


                    // Opens the TV's info layout.
                    holder.itemView.findViewById<ImageView>(R.id.tv_info_icon).setOnClickListener {

                        holder.itemView.findViewById<LinearLayout>(R.id.tv_info_layout).visibility =
                            View.VISIBLE

                    }

                    // Ticking with power off includes the TV as off ("0"). Unticking stores "a",
                    // which leaves it out of the scene, and rebinds the row in its unticked state.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 0) {
                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 0
                                    )
                                }
                            } else {
                                updateAppColor(
                                    appliance, "a",
                                    appliance.applianceId, 1
                                )
                                notifyItemChanged(position)
                            }

                        }

                    // A tap on a ticked row unticks it, storing "a" and rebinding, then ticks it
                    // again after 3000 ms, which stores "0" while power is off; on an unticked row
                    // it just ticks.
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


                    // This needs power on and a ticked box. It stores "1" with 4 as the last
                    // argument, so the TV stays included and on.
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // The image acts like the name: with power on and a ticked box it stores "1".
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // Shows the appliance name in a short toast.
                    holder.itemView.findViewById<ImageView>(R.id.tv_info_icon)
                        .setOnClickListener {
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appliance.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // A power press needs a ticked box. From tag 0 the icon turns green, the tag
                    // becomes 1 and "1" is stored; otherwise the icon returns to the selector, the
                    // tag becomes 0 and "0" is stored.
                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_tv_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag = 1

                                    updateAppColor(
                                        appliance, "1",
                                        appliance.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_tv_power).tag = 0

                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 1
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
                // Home theatre: same statuses and control rules as the TV row, using its own views
                // and remote type.
                23
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_hometh_name).text =
                        data.applianceName

                    // Remote type "2" shows the power button and hides the info icon; any other
                    // value hides the power button.
                    val htTypeArray = db.getRemoteType(
                        "HOME THEATRE",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "ht stat = " + data.applianceStatus)
                    // "NA" becomes "0" here in addSceneForRoom and is written back.
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    // Cleared so the isChecked writes below do not run a listener left from an
                    // earlier binding.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).setOnCheckedChangeListener(null)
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


                    // Opens the home theatre's info layout.
                    holder.itemView.findViewById<ImageView>(R.id.ht_info_icon)
                        .setOnClickListener {
                            holder.itemView.findViewById<LinearLayout>(R.id.ht_info_layout).visibility =
                                View.VISIBLE
                        }

                    // Like the TV row: ticking with power off includes it as off ("0"); unticking
                    // stores "a" and rebinds the row in its unticked state.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 0
                                    )
                                }
                            } else {
                                updateAppColor(
                                    appliance, "a",
                                    appliance.applianceId, 1
                                )
                                notifyItemChanged(position)
                            }

                        }

                    // Same untick, rebind and retick-after-3000 ms behaviour as the TV row.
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


                    // With power on and a ticked box the name stores "1"; otherwise a toast asks
                    // for power or for the tick.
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // The image acts like the name: with power on and a ticked box it stores "1".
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // Shows the appliance name in a short toast.
                    holder.itemView.findViewById<ImageView>(R.id.ht_info_icon)
                        .setOnClickListener {
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appliance.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // Like the TV power button: from tag 0 the tag becomes 1 and "1" is stored;
                    // otherwise the tag becomes 0 and "0" is stored. A ticked box is required.
                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_hometh_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag = 1

                                    updateAppColor(
                                        appliance, "1",
                                        appliance.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_hometh_power).tag = 0

                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 1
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
                // DVD or BD player: same statuses and control rules as the TV row, using its own
                // views and remote type.
                33
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).text =
                        data.applianceName

                    // Remote type "2" shows the power button and hides the info icon; any other
                    // value hides the power button.
                    val dvdTypeArray = db.getRemoteType(
                        "DVD/BD PLAYER",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "dvd stat = " + data.applianceStatus)
                    // "NA" becomes "0" here in addSceneForRoom and is written back.
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    // Cleared so the isChecked writes below do not run a listener left from an
                    // earlier binding.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).setOnCheckedChangeListener(null)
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


                    // Opens the player's info layout.
                    holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon)
                        .setOnClickListener {
                            holder.itemView.findViewById<LinearLayout>(R.id.dvd_info_layout).visibility =
                                View.VISIBLE
                        }

                    // Like the TV row: ticking with power off includes it as off ("0"); unticking
                    // stores "a" and rebinds the row in its unticked state.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 0
                                    )
                                }
                            } else {
                                updateAppColor(
                                    appliance, "a",
                                    appliance.applianceId, 1
                                )
                                notifyItemChanged(position)
                            }

                        }

                    // Same untick, rebind and retick-after-3000 ms behaviour as the TV row.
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


                    // With power on and a ticked box the name stores "1"; otherwise a toast asks
                    // for power or for the tick.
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // The image acts like the name: with power on and a ticked box it stores "1".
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // Shows the appliance name in a short toast.
                    holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon)
                        .setOnClickListener {
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appliance.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // Like the TV power button: from tag 0 the tag becomes 1 and "1" is stored;
                    // otherwise the tag becomes 0 and "0" is stored. A ticked box is required.
                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 1

                                    updateAppColor(
                                        appliance, "1",
                                        appliance.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).tag = 0

                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 1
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
                // Power modules are shown as a grid by PowerAdapter over the whole group list: 6
                // columns on large screens, 4 otherwise. Nested scrolling is off so the page
                // scrolls as one.
                20
                -> {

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
                    holder.itemView.findViewById<RecyclerView>(R.id.power_list)
                        .isNestedScrollingEnabled = false

                }

                // Projector: same statuses and control rules as the TV row, using its own views
                // and remote type.
                22
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_projector_name).text =
                        data.applianceName

                    // Remote type "2" shows the power button and hides the info icon; any other
                    // value hides the power button.
                    val projectorTypeArray = db.getRemoteType(
                        "PROJECTOR",
                        data.brand,
                        data.codeset
                    )

                    Log.e("sccc==", "pj stat = " + data.applianceStatus)
                    // "NA" becomes "0" here in addSceneForRoom and is written back.
                    data.applianceStatus =
                        getDefaultAppStatus(data.applianceStatus)

                    // Cleared so the isChecked writes below do not run a listener left from an
                    // earlier binding.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).setOnCheckedChangeListener(null)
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


                    // Opens the projector's info layout.
                    holder.itemView.findViewById<ImageView>(R.id.projector_info_icon)
                        .setOnClickListener {
                            holder.itemView.findViewById<LinearLayout>(R.id.projector_info_layout).visibility =
                                View.VISIBLE
                        }

                    // Like the TV row: ticking with power off includes it as off ("0"); unticking
                    // stores "a" and rebinds the row in its unticked state.
                    holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                            if (isChecked) {
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 0
                                    )
                                }
                            } else {
                                updateAppColor(
                                    appliance, "a",
                                    appliance.applianceId, 1
                                )
                                notifyItemChanged(position)
                            }

                        }

                    // Same untick, rebind and retick-after-3000 ms behaviour as the TV row.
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


                    // With power on and a ticked box the name stores "1"; otherwise a toast asks
                    // for power or for the tick.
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // The image acts like the name: with power on and a ticked box it stores "1".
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
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                updateAppColor(
                                    appliance, "1",
                                    appliance.applianceId, 4
                                )
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        }
                    // Shows the appliance name in a short toast.
                    holder.itemView.findViewById<ImageView>(R.id.projector_info_icon)
                        .setOnClickListener {
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            Toast.makeText(context, appliance.applianceName, Toast.LENGTH_SHORT).show()
                        }

                    // Like the TV power button: from tag 0 the tag becomes 1 and "1" is stored;
                    // otherwise the tag becomes 0 and "0" is stored. A ticked box is required.
                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]

                                if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonGreen
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag = 1

                                    updateAppColor(
                                        appliance, "1",
                                        appliance.applianceId, 0
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power)
                                        .setImageAttr(
                                            R.attr.roundPowerButtonSelector
                                        )
                                    holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag = 0

                                    updateAppColor(
                                        appliance, "0",
                                        appliance.applianceId, 1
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
                // AC: five-character status read and changed digit by digit; every control below
                // writes the status and rebinds, so the views always follow it.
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
                        // Any other length is replaced by "a2200", unticked at 22 with auto fan
                        // and no swing, and written back.
                        data.applianceStatus = "a2200"
                    }

                    // Example: "12231" shows on, 22, fan tag 3 with the high icon and swing on;
                    // "02231" shows ticked and off with the controls reset to 22, auto and no
                    // swing.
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
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton)
                            .centerText.text = "" + applianceStatus[1] + applianceStatus[2]

                        // Fan digits 0 to 3 select auto, low, medium and high; any other digit
                        // leaves the icon and tag as they were.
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

                    // Ticking or unticking swaps only the first character, so "12231" unticked
                    // becomes "a2231" and keeps its settings; ticking it again gives "02231".
                    holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox)
                        .setOnCheckedChangeListener { buttonView, isChecked ->
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            appliance.applianceStatus =
                                (if (isChecked) "0" else "a") + appliance.applianceStatus.substring(1)
                        }

                    // Power needs a ticked row: tag 0 writes '1', otherwise '0', as the first
                    // character, then rebinds so icon and controls follow. Example: "02200"
                    // becomes "12200".
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                val powerState =
                                    if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 0) "1" else "0"
                                appliance.applianceStatus =
                                    powerState + appliance.applianceStatus.substring(1)
                                notifyItemChanged(position)
                            } else {
                                Toast.makeText(
                                    context,
                                    resources.getString(R.string.please_check_the_box),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    // Row, image and name all toggle the checkbox, which runs the listener above.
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

                    // Swing needs power on; it flips index 4 from the current tag and rebinds.
                    // Example: "12200" becomes "12201".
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

                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            val swingState =
                                if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag == 1) "0" else "1"
                            appliance.applianceStatus =
                                appliance.applianceStatus.substring(0, 4) + swingState
                            notifyItemChanged(position)
                        }

                    // Fan needs power on; the next speed is (tag + 1) mod 4 written at index 3, so
                    // tag 3 wraps to 0. Example: "12230" becomes "12200".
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

                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            val fanSpeed =
                                ((holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag as? Int
                                    ?: 0) + 1) % 4
                            appliance.applianceStatus =
                                appliance.applianceStatus.substring(0, 3) + fanSpeed + appliance.applianceStatus.substring(4)
                            notifyItemChanged(position)
                        }

                    // Plus needs power on; it adds 1 to the two temperature digits and rebinds.
                    // Example: "12200" becomes "12300". data is the same object as the list entry,
                    // so it reads the latest status.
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

                            val temperature = data.applianceStatus.substring(1, 3).toInt() + 1
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                data.applianceStatus.substring(0, 1) + temperature + data.applianceStatus.substring(3)
                            notifyItemChanged(position)
                        }

                    // Minus works like plus with 1 subtracted, e.g. "12200" becomes "12100".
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

                            val temperature = data.applianceStatus.substring(1, 3).toInt() - 1
                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                data.applianceStatus.substring(0, 1) + temperature + data.applianceStatus.substring(3)
                            notifyItemChanged(position)
                        }
                }
                // DTH: status is a power digit, followed by the channel text when on, e.g. "1101 -
                // News"; "0" is ticked and off, other first characters unticked.
                32
                -> {

                    val data =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.findViewById<TextView>(R.id.scene_dth_name).text =
                        data.applianceName

                    // An empty status becomes "a" first, so the first-character read below does
                    // not throw.
                    if (data.applianceStatus.isEmpty()) {
                        Log.e(
                            "SceneData==",
                            "in TYPE_DTH appId =" + data.applianceId + " appStatus = " + data.applianceStatus + " WRONG APP STATUS FOUND SO SET DEFAULT STATUS"
                        )
                        data.applianceStatus = "a"
                    }
                    data.applianceStatus = getDefaultAppStatus(data.applianceStatus)
                    Log.e("sccc==", "dth stat = " + data.applianceStatus)

                    when (data.applianceStatus[0]) {
                        '1' -> {
                            holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked =
                                true
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power)
                                .setImageAttr(R.attr.roundPowerButtonGreen)
                            holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag = 1

                            // Everything after the power digit is the channel
                            val applianceStatus = data.applianceStatus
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

                    // Row, image and name toggle the checkbox, whose listener stores "0" or "a"
                    // without rebinding.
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
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            appliance.applianceStatus = if (isChecked) "0" else "a"
                        }

                    // Power needs a ticked row; it stores "1" or "0" from the tag and rebinds.
                    // Turning on this way stores no channel, so the row then shows "NO CHANNEL
                    // SELECTED".
                    holder.itemView.findViewById<ImageView>(R.id.scene_dth_power)
                        .setOnClickListener {
                            if (holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {
                                val appliance =
                                    selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                                appliance.applianceStatus =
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

                    // An unticked row is ticked (stored off) first. With power off the user is
                    // asked before the channel search opens; the chosen channel shows as
                    // "101 - News" and is stored as "1101 - News".
                    holder.itemView.findViewById<ImageView>(R.id.scene_dth_search_bar)
                        .setOnClickListener {
                            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked) {
                                // Ticking here runs the checkbox listener, which stores "0" before
                                // the search opens.
                                holder.itemView.findViewById<CheckBox>(R.id.scene_dth_checkbox).isChecked = true
                            }
                            val appliance =
                                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0]
                            val openSearch = {
                                SceneDthSearchDialog(context!!, appliance.brand) { channel, name ->
                                    holder.itemView.findViewById<TextView>(R.id.scene_dth_channel_txt).text =
                                        "$channel - $name"
                                    appliance.applianceStatus = "1$channel - $name"
                                }.show()
                            }
                            if (holder.itemView.findViewById<ImageView>(R.id.scene_dth_power).tag == 0) {
                                BoxDialog(context!!,
                                    getString(R.string.dth_off_do_you_want_to_conti),
                                    getString(R.string.yes),
                                    { dialogInterface ->
                                        openSearch()
                                        dialogInterface.dismiss()
                                    }, getString(R.string.no),
                                    { dialogInterface -> dialogInterface.dismiss() }).show()
                            } else {
                                openSearch()
                            }
                        }
                }
                // Lights form a grid through LightAdapter: 6 columns on large screens, 4
                // otherwise, with nested scrolling off.
                17
                -> {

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
                // Fans are listed one per line by FanAdapter, with nested scrolling off.
                18
                -> {

                    holder.itemView.findViewById<RecyclerView>(R.id.fan_group).adapter =
                        FanAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    holder.itemView.findViewById<RecyclerView>(R.id.fan_group).layoutManager =
                        LinearLayoutManager(
                            context!!,
                            LinearLayoutManager.VERTICAL, false
                        )

                    holder.itemView.findViewById<RecyclerView>(R.id.fan_group)
                        .isNestedScrollingEnabled = false

                }
                // Dimmable lights are listed one per line by DimmAdapter, with nested scrolling
                // off.
                19
                -> {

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
                // Curtains use two columns when the activity reports a tablet and one otherwise.
                21
                -> {

                    val span: Int = if ((activity as HomeActivity?)?.isTab == true) {
                        2
                    } else {
                        1
                    }

                    holder.itemView.findViewById<RecyclerView>(R.id.curtain_group).adapter =
                        CurtainAdapter(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList)
                    holder.itemView.findViewById<RecyclerView>(R.id.curtain_group).layoutManager =
                        GridLayoutManager(context!!, span)
                    holder.itemView.findViewById<RecyclerView>(R.id.curtain_group)
                        .isNestedScrollingEnabled = false
                }
            }
        }
            /**
             * Inflates the layout for each view type from getItemViewType; 34 and 36 share the
             * mood light layout, and an unknown type gets an empty View that no bind branch
             * touches.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            val view:View = when(viewType){
                19 -> layoutInflater.inflate(R.layout.scene_dimmable_group,parent,false)
                18->layoutInflater.inflate(R.layout.scene_fan_group,parent,false)
                25->layoutInflater.inflate(R.layout.scene_tv_item,parent,false)
                17->layoutInflater.inflate(R.layout.scene_light_group,parent,false)
                34->layoutInflater.inflate(R.layout.scene_moodlight_item,parent,false)
                20->layoutInflater.inflate(R.layout.scene_power_group,parent,false)
                22->layoutInflater.inflate(R.layout.scene_projector_item,parent,false)
                23->layoutInflater.inflate(R.layout.scene_home_theatre_item,parent,false)
                24->layoutInflater.inflate(R.layout.scene_ac_item,parent,false)
                36->layoutInflater.inflate(R.layout.scene_moodlight_item,parent,false)
                33->layoutInflater.inflate(R.layout.scene_dvd_player_item,parent,false)
                32->layoutInflater.inflate(R.layout.scene_dth_item,parent,false)
                35->layoutInflater.inflate(R.layout.scene_red_light_item,parent,false)
                21->layoutInflater.inflate(R.layout.scene_curtain_group,parent,false)
                else-> View(context!!)
            }

            return ApplianceViewHolder(view)
        }
}

    /**
     * Grid of lights in one group, writing "a", "0" or "1" into the ApplianceData it was given.
     * The image tag holds what the next tap does: 1 turns the light on, 0 turns it off.
     */
    inner class LightAdapter(
        private val applianceList: ArrayList<ApplianceData>
    ) : RecyclerView.Adapter<LightAdapter.LightViewHolder>() {
        inner class LightViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LightViewHolder {
            val view = layoutInflater.inflate(R.layout.scene_light_item, parent, false)

            return LightViewHolder(view)
        }

        override fun onBindViewHolder(holder: LightViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.light_name)
                .text = applianceList[position].applianceName
            // Status "a": left out of the scene, "1": on, "0": off
            if (applianceList[position].applianceStatus ==
                "a"
            ) {
                holder.itemView.findViewById<ImageView>(R.id.light_image)
                    .setImageAttr(R.attr.lightOffImage)
                holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                holder.itemView.findViewById<CheckBox>(
                    R.id.light_checkbox
                )
                    .isChecked = false
                holder.itemView.findViewById<ImageView>(
                    R.id.light_image
                ).alpha = 0.3f
                holder.itemView.findViewById<TextView>(
                    R.id.light_name
                ).alpha = 0.3f
            } else {
                if (applianceList[position].applianceStatus ==
                    "1"
                ) {
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).setImageAttr(R.attr.lightOnImage)
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                    holder.itemView.findViewById<CheckBox>(
                        R.id.light_checkbox
                    )
                        .isChecked = true
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).alpha = 1f
                } else {
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).setImageAttr(R.attr.lightOffImage)
                    holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(1)
                    holder.itemView.findViewById<CheckBox>(
                        R.id.light_checkbox
                    )
                        .isChecked = true
                    holder.itemView.findViewById<ImageView>(
                        R.id.light_image
                    ).alpha = 1f
                }
                holder.itemView.findViewById<TextView>(
                    R.id.light_name
                ).alpha = 1f
            }
            // Ticking includes the light as off ("0") and sets tag 1 so the next image tap turns
            // it on; unticking stores "a" and resets the icon.
            holder.itemView.findViewById<CheckBox>(
                R.id.light_checkbox
            )
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        applianceList[position].applianceStatus = "0"
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(1)
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                            1f
                        holder.itemView.findViewById<TextView>(
                            R.id.light_name
                        ).alpha = 1f
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                        applianceList[position].applianceStatus = "a"
                        holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                            0.3f
                        holder.itemView.findViewById<TextView>(
                            R.id.light_name
                        ).alpha = 0.3f
                    }
                }
            // Image tag 1 means the next tap switches the light on
            holder.itemView.findViewById<ImageView>(R.id.light_image)
                .setOnClickListener {
                    // Ticking here runs the listener, which stores "0" and sets tag 1, and the tag
                    // is then set to 0, so the toggle below turns the light off: a tap on an
                    // unticked light leaves it ticked and off. A tap on a ticked, off light turns
                    // it on with "1".
                    if (!holder.itemView.findViewById<CheckBox>(
                            R.id.light_checkbox
                        ).isChecked
                    ) {
                        holder.itemView.findViewById<CheckBox>(
                            R.id.light_checkbox
                        ).isChecked = true
                        holder.itemView.findViewById<ImageView>(R.id.light_image).setTag(0)
                    }
                    if (holder.itemView.findViewById<ImageView>(R.id.light_image).tag == 1) {
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).setImageAttr(R.attr.lightOnImage)
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).tag = 0
                        applianceList[position].applianceStatus = "1"
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).setImageAttr(R.attr.lightOffImage)
                        holder.itemView.findViewById<ImageView>(
                            R.id.light_image
                        ).tag = 1
                        applianceList[position].applianceStatus = "0"
                    }
                }

        }

        override fun getItemCount(): Int {
            return applianceList.size
        }
    
}

    /**
     * Grid of power modules in one group, with the same "a", "0" and "1" statuses and tag rule as
     * LightAdapter; images come from GetPowerModuleImageResFromTypeAndStatus for the module type
     * and on or off.
     */
    inner class PowerAdapter(
        private val applianceList: ArrayList<ApplianceData>
    ) : RecyclerView.Adapter<PowerAdapter.PowerViewHolder>() {
        inner class PowerViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PowerViewHolder {
            val view = layoutInflater.inflate(R.layout.scene_power_item, parent, false)
            return PowerViewHolder(view)
        }

        override fun onBindViewHolder(holder: PowerViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.power_name)
                .text = applianceList[position].applianceName
            if (applianceList[position].applianceStatus ==
                "a"
            ) {
                holder.itemView.findViewById<ImageView>(R.id.power_image)
                    .setImageResource(
                        GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                            applianceList[position].powerModuleType,
                            "0", context!!
                        )
                    )
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                holder.itemView.findViewById<CheckBox>(
                    R.id.power_checkbox
                ).isChecked = false
                holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                    0.3f
                holder.itemView.findViewById<ImageView>(
                    R.id.power_image
                ).alpha = 0.3f
            } else {
                if (applianceList[position].applianceStatus ==
                    "1"
                ) {
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    )
                        .setImageResource(
                            GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                applianceList[position].powerModuleType,
                                "1", context!!
                            )
                        )
                    holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                    holder.itemView.findViewById<CheckBox>(
                        R.id.power_checkbox
                    ).isChecked = true
                    holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                        1f
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    ).alpha = 1f
                } else {
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    )
                        .setImageResource(
                            GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                applianceList[position].powerModuleType,
                                "0", context!!
                            )
                        )
                    holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 1
                    holder.itemView.findViewById<CheckBox>(
                        R.id.power_checkbox
                    ).isChecked = true
                    holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                        1f
                    holder.itemView.findViewById<ImageView>(
                        R.id.power_image
                    ).alpha = 1f
                }
            }
            // Ticking stores "0" and sets tag 1 so the next image tap switches it on, without
            // changing the image; unticking stores "a" and shows the off image.
            holder.itemView.findViewById<CheckBox>(
                R.id.power_checkbox
            )
                .setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {

                        applianceList[position].applianceStatus = "0"
                        holder.itemView.findViewById<ImageView>(R.id.power_image)
                            .tag = 1
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                            1f
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).alpha = 1f
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .setImageResource(
                                GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                    applianceList[position].powerModuleType,
                                    "0", context!!
                                )
                            )
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .tag = 0

                        applianceList[position].applianceStatus = "a"
                        holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                            0.3f
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).alpha = 0.3f
                    }
                }
            // As with lights, a tap on an unticked module ticks it and leaves it off ("0"); a tap
            // on a ticked module toggles between "1" and "0".
            holder.itemView.findViewById<ImageView>(R.id.power_image)
                .setOnClickListener {
                    if (!holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked) {
                        holder.itemView.findViewById<CheckBox>(R.id.power_checkbox).isChecked =
                            true
                        holder.itemView.findViewById<ImageView>(R.id.power_image).tag = 0
                    }
                    if (holder.itemView.findViewById<ImageView>(R.id.power_image).tag == 1) {
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .setImageResource(
                                GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                    applianceList[position].powerModuleType,
                                    "1", context!!
                                )
                            )
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).tag = 0
                        applianceList[position].applianceStatus = "1"
                    } else {
                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        )
                            .setImageResource(
                                GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                                    applianceList[position].powerModuleType,
                                    "0", context!!
                                )
                            )

                        holder.itemView.findViewById<ImageView>(
                            R.id.power_image
                        ).tag = 1
                        applianceList[position].applianceStatus = "0"
                    }
                }

        }

        override fun getItemCount(): Int {
            return applianceList.size
        }
    
}
    /**
     * Fans in one group. Status "a" leaves the fan out, "0" includes it off, and any other value
     * is a speed converted to bar progress by FanDimmValueConverter.
     */
    inner class FanAdapter(val applianceList: ArrayList<ApplianceData>) : RecyclerView.Adapter<FanAdapter.FanViewHolder>() {
        inner class FanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: FanViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.scene_fan_name).text = applianceList.get(position).applianceName
            when (applianceList.get(position).applianceStatus) {
                // "a" marks a fan that is left out of the scene
                "a" -> {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = false
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                }
                "0" -> {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setTag(0)
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                }
                else -> {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                    var fan_Status = applianceList.get(position).applianceStatus
                    // A stored "8" is read as "4" before conversion.
                    if(fan_Status == "8") fan_Status = "4"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                    val fan_progress = FanDimmValueConverter().getFanProgressFromStatus(fan_Status)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = fan_progress
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = fan_progress.toString()
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                }
            }

            /**
             * Tapping the row always includes the fan as off, whatever it was before, and enables
             * the bar.
             */
            holder.itemView.findViewById<ConstraintLayout>(R.id.fan_constraint).setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                applianceList.get(position).applianceStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
            }

            /**
             * The image tag is cleared first; ticking stores "0", while unticking resets the row
             * and stores "a".
             */
            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).setOnCheckedChangeListener { compoundButton, isChecked ->
                holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                if(isChecked){
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = true
                    applianceList.get(position).applianceStatus = "0"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 1f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 1f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 1f
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).isEnabled = false
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    applianceList.get(position).applianceStatus = "a"
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).alpha = 0.3f
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt3).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).alpha = 0.3f
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_name).alpha = 0.3f
                }
            }

            /**
             * A tap on an unticked fan ticks it, which stores "0", then sets tag 1 so the toggle
             * below switches it off: the fan ends ticked and off. A ticked fan with tag 0 switches
             * on at speed 1 and stores "1"; with tag 1 it switches off and stores "0".
             */
            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setOnClickListener {
                if(holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked.not()){
                    holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                }
                if(holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag ==  0){
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 1
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "1"
                    applianceList.get(position).applianceStatus = "1"
                }
                else {
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                    holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress = 0
                    holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                    holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = "0"
                    applianceList.get(position).applianceStatus = "0"
                }
            }

            holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    // Every progress change stores the converted send value, whether dragged or
                    // set in code, and tag 1 marks a running fan while progress 0 sets tag 0.
                    override fun onProgressChanged(seekBar:SeekBar?, progress:Int, fromUser:Boolean) {
                        FanDimmValueConverter().getFanSendValFromProg(progress).toInt().let {
                            applianceList.get(position).applianceStatus = it.toString()
                            holder.itemView.findViewById<TextView>(R.id.scene_fan_speed_txt).text = progress.toString()
                            if(progress > 0) holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 1
                            else holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).tag = 0
                        }
                    }

                    override fun onStartTrackingTouch(seekBar:SeekBar?) { }
                    // When a drag ends above 0 the coloured icon shows and the box is ticked; at 0
                    // the off icon shows.
                    override fun onStopTrackingTouch(seekBar:SeekBar?) {
                        if(holder.itemView.findViewById<AppCompatSeekBar>(R.id.scene_fan_seekbar).progress > 0){
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanColoured)
                            holder.itemView.findViewById<CheckBox>(R.id.scene_fan_checkbox).isChecked = true
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.scene_fan_img).setImageAttr(R.attr.fanOffImage)
                        }
                    }
                })
        }

        override fun getItemCount(): Int {return applianceList.size}

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): FanViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.scene_fan_item, parent, false)
            return FanViewHolder(view)
        }
    
}

    /**
     * Dimmable lights in one group. Status "a" leaves a light out, "0" includes it off, and other
     * values are converted to bar progress and percent by FanDimmValueConverter.
     */
    inner class DimmAdapter(val applianceList: ArrayList<ApplianceData>) : RecyclerView.Adapter<DimmAdapter.DimmViewHolder>() {
        inner class DimmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DimmViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.scene_dimmable_light_item, parent, false)
            return DimmViewHolder(view)
        }

        override fun onBindViewHolder(holder: DimmViewHolder, position: Int) {
            holder.itemView.scene_dimm_light_name.text = applianceList[position].applianceName

            // "a": light left out of the scene, "0": in the scene and off, else a dimm level
            when (applianceList[position].applianceStatus) {
                "a" -> {
                    holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                    holder.itemView.scene_dimm_light_seekbar.progress = 0
                    holder.itemView.scene_dimm_light_seekbar.isEnabled = false
                    holder.itemView.scene_dimm_per_txt.text = "0"
                    holder.itemView.scene_dimm_checkbox.isChecked = false
                    holder.itemView.scene_dimm_light_name.alpha = 0.3f
                    holder.itemView.scene_dimm_light_img.alpha = 0.3f
                    holder.itemView.scene_dimm_light_seekbar.alpha = 0.3f
                    holder.itemView.scene_dimm_per_txt.alpha = 0.3f
                    holder.itemView.scene_dimm_brightness_txt.alpha = 0.3f
                    holder.itemView.scene_dimm_light_per_icon.alpha = 0.3f
                }
                "0" -> {
                    holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                    holder.itemView.scene_dimm_light_seekbar.progress = 0
                    holder.itemView.scene_dimm_light_seekbar.isEnabled = true
                    holder.itemView.scene_dimm_per_txt.text = "0"
                    holder.itemView.scene_dimm_checkbox.isChecked = true
                    holder.itemView.scene_dimm_light_img.tag = 0
                    holder.itemView.scene_dimm_light_name.alpha = 1f
                    holder.itemView.scene_dimm_light_img.alpha = 1f
                    holder.itemView.scene_dimm_light_seekbar.alpha = 1f
                    holder.itemView.scene_dimm_per_txt.alpha = 1f
                    holder.itemView.scene_dimm_brightness_txt.alpha = 1f
                    holder.itemView.scene_dimm_light_per_icon.alpha = 1f
                }
                else -> {
                    val value = applianceList[position].applianceStatus
                    holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOnImage)
                    val progress = FanDimmValueConverter().getDimmProgFromStatus(value)
                    val percent = FanDimmValueConverter().getDimmPercentFromProg(progress)
                    holder.itemView.scene_dimm_light_seekbar.progress = progress
                    holder.itemView.scene_dimm_per_txt.text = percent
                    holder.itemView.scene_dimm_checkbox.isChecked = true
                    holder.itemView.scene_dimm_light_seekbar.isEnabled = true
                    holder.itemView.scene_dimm_light_img.tag = 1
                    holder.itemView.scene_dimm_light_name.alpha = 1f
                    holder.itemView.scene_dimm_light_img.alpha = 1f
                    holder.itemView.scene_dimm_light_seekbar.alpha = 1f
                    holder.itemView.scene_dimm_per_txt.alpha = 1f
                    holder.itemView.scene_dimm_brightness_txt.alpha = 1f
                    holder.itemView.scene_dimm_light_per_icon.alpha = 1f
                }
            }
            holder.itemView.scene_dimm_checkbox.setOnCheckedChangeListener { checkBox, isChecked ->
                onDimmCheckedChanged(holder, this, position, checkBox, isChecked)
            }

            holder.itemView.dimm_constraint.setOnClickListener {
                onDimmRowClick(holder, this, position, it)
            }

            holder.itemView.scene_dimm_light_img.setOnClickListener {
                onDimmLightToggle(holder, this, position, it)
            }

            // The bar only updates the percent text; the status is written by the checkbox, row
            // and image handlers.
            holder.itemView.scene_dimm_light_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    holder.itemView.scene_dimm_per_txt.text = FanDimmValueConverter().getDimmPercentFromProg(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }

        /**
         * Clears the image tag; ticking stores "0" and brightens the row, unticking stores "a",
         * zeroes the bar and dims the row.
         */
        private fun onDimmCheckedChanged(holder: DimmViewHolder, dimmAdapter: DimmAdapter, position: Int, checkBox: CompoundButton, isChecked: Boolean) {
            holder.itemView.scene_dimm_light_img.setTag(0)
            if (isChecked) {
                holder.itemView.scene_dimm_light_seekbar.setEnabled(true)
                dimmAdapter.applianceList[position].applianceStatus="0"
                holder.itemView.scene_dimm_light_name.alpha = 1f
                holder.itemView.scene_dimm_light_img.alpha = 1f
                holder.itemView.scene_dimm_light_seekbar.alpha = 1f
                holder.itemView.scene_dimm_per_txt.alpha = 1f
                holder.itemView.scene_dimm_brightness_txt.alpha = 1f
                holder.itemView.scene_dimm_light_per_icon.alpha = 1f
            } else {
                holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                holder.itemView.scene_dimm_light_seekbar.progress = 0
                holder.itemView.scene_dimm_light_seekbar.setEnabled(false)
                holder.itemView.scene_dimm_per_txt.text = "0"
                dimmAdapter.applianceList[position].applianceStatus="a"
                holder.itemView.scene_dimm_light_name.alpha = 0.3f
                holder.itemView.scene_dimm_light_img.alpha = 0.3f
                holder.itemView.scene_dimm_light_seekbar.alpha = 0.3f
                holder.itemView.scene_dimm_per_txt.alpha = 0.3f
                holder.itemView.scene_dimm_brightness_txt.alpha = 0.3f
                holder.itemView.scene_dimm_light_per_icon.alpha = 0.3f
            }
        }

        /**
         * Row tap always includes the light as off ("0") and enables the bar.
         */
        private fun onDimmRowClick(holder: DimmViewHolder, dimmAdapter: DimmAdapter, position: Int, it: View) {
            holder.itemView.scene_dimm_checkbox.setChecked(true)
            holder.itemView.scene_dimm_light_seekbar.setEnabled(true)
            dimmAdapter.applianceList[position].applianceStatus="0"
            holder.itemView.scene_dimm_light_img.setTag(0)
            holder.itemView.scene_dimm_light_name.alpha = 1f
            holder.itemView.scene_dimm_light_img.alpha = 1f
            holder.itemView.scene_dimm_light_seekbar.alpha = 1f
            holder.itemView.scene_dimm_per_txt.alpha = 1f
            holder.itemView.scene_dimm_brightness_txt.alpha = 1f
            holder.itemView.scene_dimm_light_per_icon.alpha = 1f
        }

        /**
         * An unticked light is ticked, which stores "0" and tag 0, then given tag 1 so the toggle
         * switches it off: it ends ticked and off. A ticked light with tag 0 switches on at
         * progress 1 with text "6" and status "1"; tag 1 switches it off with "0".
         */
        private fun onDimmLightToggle(holder: DimmViewHolder, dimmAdapter: DimmAdapter, position: Int, view: View) {

            if (holder.itemView.scene_dimm_checkbox.isChecked == false) {
                holder.itemView.scene_dimm_checkbox.setChecked(true)
                holder.itemView.scene_dimm_light_img.setTag(1)
            }
            if (holder.itemView.scene_dimm_light_img.getTag()==0){
                holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOnImage)
                holder.itemView.scene_dimm_light_img.setTag(1)
                holder.itemView.scene_dimm_light_seekbar.setProgress(1)
                holder.itemView.scene_dimm_per_txt.text = "6"
                dimmAdapter.applianceList[position].applianceStatus="1"
            }else{
                holder.itemView.scene_dimm_light_img.setImageAttr(R.attr.lightOffImage)
                holder.itemView.scene_dimm_light_seekbar.setProgress(0)
                holder.itemView.scene_dimm_light_img.setTag(0)
                holder.itemView.scene_dimm_per_txt.text = "0"
                dimmAdapter.applianceList[position].applianceStatus="0"
            }
        }

        override fun getItemCount(): Int {
            return applianceList.size
        }
    
}

    // ===== Curtain list =====

    inner class CurtainAdapter(private val applianceList: ArrayList<ApplianceData>) : RecyclerView.Adapter<CurtainAdapter.CurtainViewHolder>() {
        inner class CurtainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurtainViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.scene_curtain_item, parent, false)
            return CurtainViewHolder(view)
        }

        /**
         * Status "a" and "fa" show unticked with the open and close images; "0" and "10" show
         * ticked with open and close; anything else, including "110" set by the click handlers,
         * shows ticked with the stop image.
         */
        override fun onBindViewHolder(holder: CurtainViewHolder, position: Int) {
            holder.itemView.scene_curtain_name.text = applianceList[position].applianceName
            when (applianceList[position].applianceStatus) {
                "a" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainOpen)
                    holder.itemView.scene_curtain_checkbox.isChecked = false
                    holder.itemView.scene_curtain_name.alpha = 0.3f
                    holder.itemView.scene_curtain_img.alpha = 0.3f
                }
                "0" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainOpen)
                    holder.itemView.scene_curtain_checkbox.isChecked = true
                    holder.itemView.scene_curtain_img.tag = 0
                    holder.itemView.scene_curtain_name.alpha = 1f
                    holder.itemView.scene_curtain_img.alpha = 1f
                }
                "fa" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainClose)
                    holder.itemView.scene_curtain_checkbox.isChecked = false
                    holder.itemView.scene_curtain_name.alpha = 0.3f
                    holder.itemView.scene_curtain_img.alpha = 0.3f
                }
                "10" -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainClose)
                    holder.itemView.scene_curtain_checkbox.isChecked = true
                    holder.itemView.scene_curtain_img.tag = 0
                    holder.itemView.scene_curtain_name.alpha = 1f
                    holder.itemView.scene_curtain_img.alpha = 1f
                }
                else -> {
                    holder.itemView.scene_curtain_img.setImageAttr(R.attr.sceneCurtainStop)
                    holder.itemView.scene_curtain_checkbox.isChecked = true
                    holder.itemView.scene_curtain_img.tag = 0
                    holder.itemView.scene_curtain_name.alpha = 1f
                    holder.itemView.scene_curtain_img.alpha = 1f
                }
            }

            // This is a click listener, not a checked-change one, so the isChecked writes in bind
            // never reach it. A CompoundButton toggles itself before calling click listeners, so
            // the handler sees the state after the tap: unchecked excludes the curtain, checked
            // includes it.
            holder.itemView.scene_curtain_checkbox.setOnClickListener {
                onCurtainClick0(holder, this, position, this@SceneAddEditFragment, it)
            }

            holder.itemView.curtain_constraint.setOnClickListener {
                onCurtainClick1(holder, this, position, this@SceneAddEditFragment, it)
            }

            holder.itemView.scene_curtain_img.setOnClickListener {
                onCurtainClick2(holder, this, position, this@SceneAddEditFragment, it)
            }
        }

        override fun getItemCount(): Int {
            return applianceList.size
        }

        /**
         * Checkbox tap: checked means included, stored as "110" with the default row look;
         * unchecked stores "a" and rebinds.
         */
        private fun onCurtainClick0(holder: CurtainViewHolder, curtainAdapter: CurtainAdapter, position: Int, sceneAddEditFragment: SceneAddEditFragment, it: View){
            if (holder.itemView.scene_curtain_checkbox.isChecked) {
                curtainAdapter.applianceList[position].applianceStatus="110"
                sceneAddEditFragment.setCurtainDefaultStatus(holder)
            } else {
                curtainAdapter.applianceList[position].applianceStatus="a"
                curtainAdapter.notifyItemChanged(position)
            }
        }

        /**
         * Row tap includes an unticked curtain as "110" and applies the default look, which ticks
         * the box without running its click listener; a ticked curtain is left as it is.
         */
        private fun onCurtainClick1(holder: CurtainViewHolder, curtainAdapter: CurtainAdapter, position: Int, sceneAddEditFragment: SceneAddEditFragment, it: View){
            if (!holder.itemView.scene_curtain_checkbox.isChecked) {
                curtainAdapter.applianceList[position].applianceStatus="110"
                sceneAddEditFragment.setCurtainDefaultStatus(holder)
            }
        }

        /**
         * Same as onCurtainClick1, for a tap on the curtain image.
         */
        private fun onCurtainClick2(holder: CurtainViewHolder, curtainAdapter: CurtainAdapter, position: Int, sceneAddEditFragment: SceneAddEditFragment, it: View){
            if (!holder.itemView.scene_curtain_checkbox.isChecked) {
                curtainAdapter.applianceList[position].applianceStatus="110"
                sceneAddEditFragment.setCurtainDefaultStatus(holder)
            }
        }
    
}
}
