package com.syroza.internetofthings.views.scene

import android.app.Dialog
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ScenePositionUtil
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog

class SceneAddEditFragment : Fragment(),
        TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    private var addSceneView: View? = null
    private lateinit var database: DatabaseManager
    private var isSceneEdit = false
    private var isImageChanged = false
    private var isRoomsChanged = false
    private var fromWhere = ""
    private var retryCount = 0
    private var dialog: Dialog? = null
    class SceneImage(val name: String, val res: Int)

    private var roomsList = ArrayList<RoomData>()
    private var roomNames: ArrayList<String>? = null
    private var existingSelectedRooms = ArrayList<RoomData>()

    private val scContLogTag = "sceneCont=="

    var selectedRooms = ArrayList<RoomData>()

    private var scContDataList = ArrayList<SceneController>()
    private var successSceneContList = ArrayList<String>()
    private var failSceneContList = ArrayList<String>()
    private var sceneDeletedRoomIds: MutableSet<String> = LinkedHashSet()

    private var selectedRoomPositions: MutableSet<Int> = LinkedHashSet()
    private var progressDialog: LoadingDialog? = null

    private var sceneData = SceneData()
    private var tempSceneData = SceneData()
    private var tempSceneDtLst = ArrayList<SceneData>()

    private var callFrom = "NA"
    private var sceneIdToEdit = "NA"

    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null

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
        const val DIALOG_TYPE = "DialogType"
    }
    private var dialogType = -1


    override fun onSceneSet(success: Boolean) {
        if (success) {
            // On success every controller in the list is marked as assigned at once. A failure
            // only rechecks progress and does not add to failSceneContList.
            doSuccessWork("ALL")

        } else {

            Log.e(scContLogTag,"======in onSceneSEt FAILED ")
            checkIfAllS4mRespond()

        }
    }

    private fun checkIfAllS4mRespond() {
        // Acts only once every controller in scContDataList has reported, counting successes and
        // failures together; until then each callback just returns here. An empty list gives 0 ==
        // 0 and saves straight away.
        if (successSceneContList.size + failSceneContList.size == scContDataList.size) {

            progressDialog?.dismiss()// now we dont require this dialog

            if(failSceneContList.size == 0){


                val downloadStatusStringUtil = DownloadStatusStringUtil()
                val dynamoDbStatusKeys = arrayListOf("appliancesData")
                downloadStatusStringUtil.updateDownloadStatus(database, dynamoDbStatusKeys)
                databaseOperation()
            }else{

                Log.e(scContLogTag,"in checkIfAllS4mRespond() retryCount = "+retryCount)

                // Only the first round of failures offers the retry dialog; any later round saves
                // the scene without asking again.
                if(retryCount == 0){
                    // final list
                    var filterList = ArrayList(scContDataList.filter {
                        it.serialNumber in failSceneContList
                    })

                    // Narrows scContDataList to the failed controllers, so a retry resends only to
                    // those and the completion count above is measured against them alone.
                    scContDataList.clear()
                    scContDataList.addAll(filterList)

                    // Builds a comma-separated list for the dialog, for example "S1,S2" for two
                    // failed controllers, with no trailing comma.
                    var serList = StringBuilder()
                    for(j in 0 until filterList.size) {
                        serList.append(filterList[j].serialNumber)  //add the item
                        if (j != filterList.size - 1) {
                            serList.append(",")  //add a comma if it isn't the last item in filterList
                        }
                    }

                    BoxDialog(requireContext(), getString(R.string.unable_to_update_data_to_sc, serList.toString()), getString(R.string.retry), {
                        //********** User Clicks Retry b'ton **********//
                        it.dismiss()
                        // do a retry in this case

                        retryCount += 1
                        // Both lists are cleared before resending so the success-plus-failure
                        // count starts from zero for the retried set.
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

    private fun doSuccessWork(from: String) {

        if(from == "ALL"){

            for( i in 0 until scContDataList.size){
                var sc = scContDataList[i]



                sc.assignedSceneId = sceneIdToEdit
                // Every controller handled here gets the same assigned scene id and flag status.
                // Its remaining switches are then updated as well.
                sc.flagStatus = "11"

                // The membership check keeps a serial number from being counted twice, which would
                // push the total past scContDataList.size and stop the completion check from ever
                // matching.
                if(sc.serialNumber !in successSceneContList){
                    successSceneContList.add(sc.serialNumber)
                }


                Log.e(scContLogTag,"in doSuccessWork serNum = "+sc.serialNumber+ " assignedSceneId = "+sc.assignedSceneId)
                database.upsertSceneController(sc)

                // update the flags of the controller's remaining switches as well
                database.updateFlagForRemainingSwitches(sc.serialNumber, sc.switchNumber, sc.touchType)



                printSceneControllerData(sc.serialNumber)


            }

            // With every controller counted as a success and the failures cleared, the following
            // checkIfAllS4mRespond call always matches and goes on to save the scene.
            failSceneContList.clear()


        }else{

            var success = ArrayList<SceneController>()

            for( i in 0 until scContDataList.size){
                var sc = scContDataList[i]

                // Here "from" is a serial number, and only controllers with that serial are marked
                // as assigned.
                if(sc.serialNumber == from){

                    sc.assignedSceneId = sceneIdToEdit
                    sc.flagStatus = "11"
                    database.upsertSceneController(sc)

                    // update the flags of the controller's remaining switches as well
                    database.updateFlagForRemainingSwitches(sc.serialNumber, sc.switchNumber, sc.touchType)

                    printSceneControllerData(sc.serialNumber)


                    success.add(sc)

                }

            }


        }

        checkIfAllS4mRespond()


    }



    private fun checkIfSceneIsAssignToS4m(scData: SceneData, scContDataList: ArrayList<SceneController>) {

        if(scContDataList.size > 0){
            Log.e(scContLogTag,"in checkIfSceneIsAssignToS4m retryCount = "+retryCount)
            // Sends to the controllers on the first try and on the first retry only. Once
            // retryCount passes 1, the scene is written to the database as if every controller had
            // accepted it.
            if(retryCount == 0 || retryCount == 1){
                if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == (NetworkConnectionDetector.TYPE_NOT_CONNECTED)) {

                    BoxDialog(requireContext(), getString(R.string.sc_no_internet), getString(R.string.retry), {
                        //********** User Clicks Retry b'ton **********//
                        it.dismiss()
                        // do a retry in this case

                        retryCount += 1
                        failSceneContList.clear()
                        successSceneContList.clear()

                        checkIfSceneIsAssignToS4m(scData, scContDataList)


                    }, getString(R.string.update), {
                        //  **********  User Clicks OK/Update b'ton **********//


                        it.dismiss()
                        doSuccessWork("ALL") // update all to database


                    }).show()

                }else{
                    updateSceneToSceneController(scContDataList, scData.name)
                }
            }else{
                Log.e(scContLogTag,"retryCount = "+retryCount+ " SO NOW DIRECT UPDATECALL doSuccessWork(ALL)")
                doSuccessWork("ALL")
            }




        }else{
            // No scene controllers are involved, so the scene is saved without sending anything.
            databaseOperation()
        }

    }


    private fun checkIfApplianceAdded(): Boolean {
        // the note text is only visible when there are appliances to choose from
        if (requireView().findViewById<TextView>(R.id.scene_note_text).visibility != View.VISIBLE) {
            showOkApplianceDialog("No Appliance Selected", "Please select at least one appliance")
            return false
        }

        var isSelectedYes = false
        for (h in 0 until selectedRooms.size) {

            var applianceWiseStatus = selectedRooms[h].applTypeArrayList


            for (i in 0 until applianceWiseStatus.size) {

                var apDetailList = applianceWiseStatus[i].applianceDetailList


                for (j in 0 until apDetailList.size) {

                    Log.e("checkIfApplianceAdded", "appStatus =" + apDetailList[j].applianceStatus)

                    // A status whose first character is 'a' counts as not selected. An empty
                    // status string would throw here, because index 0 does not exist.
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

    private fun checkIfThereIsChange(): Boolean {

        var sceneApplianceList= database.getSceneDataAsPerSceneId(sceneIdToEdit)
        var mSceneApplianceList: ArrayList<SceneData?> = ArrayList<SceneData?>()


        for (h in 0 until selectedRooms.size) {

            var applianceWiseStatus = selectedRooms[h].applTypeArrayList


            for (i in 0 until applianceWiseStatus.size) {

                var apDetailList = applianceWiseStatus[i].applianceDetailList


                for (j in 0 until apDetailList.size) {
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



        // A different count is a change. Otherwise the lists are compared position by position, so
        // the same appliances in a different order also count as a change.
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


        doDbOperation(tempSceneData.sceneId, tempSceneData.name, tempSceneData.image, tempSceneData.flagStatus, tempSceneData.favourite, "UPDATE_SCENE", arrayListOf("sceneData"))


        // Leaving the screen comes after the save, so the scene is already stored when the
        // previous screen loads.
        goBack(tempSceneData.sceneId)

    }

    private fun doDbOperation(sceneId: String, nameOfScene: String, image: String, status: String, isFav: Int, operation:String  , statusKeyArr: ArrayList<String>) {

        Log.e("sceneData==", " sceneDeletedRoomIds =" + sceneDeletedRoomIds)

        var castSceneDeletedRoomIds= sceneDeletedRoomIds

        // Before the scene is written again, every appliance in a room that was removed from the
        // scene gets the flag "000002" under this scene.
        if(castSceneDeletedRoomIds.size > 0){
            for(cSDR in castSceneDeletedRoomIds){
                var SDRAppList= database.getAppliancesIdFromRoomId(cSDR)
                if(SDRAppList.size > 0){
                    for(sAid in SDRAppList){
                        database.updateFlagForSceneAppliance(sceneId, "000002", sAid)
                    }
                }
            }
        }
        Log.e("sceneData==", " selectedRooms =" + selectedRooms.size)

        database.upsertScene(selectedRooms, sceneId, nameOfScene, image, status, isFav, operation)

        printScene(sceneId)

        val downloadStatusStringUtil = DownloadStatusStringUtil()

        val dynamoDbStatusKeys = statusKeyArr
        downloadStatusStringUtil.updateDownloadStatus(database, dynamoDbStatusKeys)

        // A new scene is pushed with a batch operation, and only "addScene" also gets a timestamp
        // in the scene position string. Every other callFrom value, including the default "NA",
        // updates the existing scene table entry.
        if(callFrom == "addScene"|| callFrom == "addSceneForRoom"){

            if(callFrom == "addScene"){
                ScenePositionUtil(database).addTimestampInScenePositionString(sceneId)
            }

            Log.e("sceneData==", " BatchOperation CALLED")
            val dynoBatchController = BatchOperationController(requireActivity().applicationContext)
            dynoBatchController.performBatchWhenSceneAdded(sceneId)


        }else{

            Log.e("sceneData==", " Instant Update CALLED")


            val dynoUpdateController = InstantUpdateController(requireActivity().applicationContext)
            dynoUpdateController.updateDynamoDbSceneTable(sceneId)
        }
    }


    // when a scene is added for a room, an appliance status of "NA" defaults to "0"
    private fun getDefaultAppStatus(applianceStatus: String): String {
        var defaultStatus:String = applianceStatus

        if(callFrom == "addSceneForRoom" && applianceStatus == "NA"){
            defaultStatus="0"
        }

        return defaultStatus
    }

    private fun getSceneDistinctRoomIdsForScene(sceneId: String): ArrayList<String> {

        var appIdList = database.getAppIdListFromSceneId(sceneId)
        var resultRoomIdList = ArrayList<String>()

        if(appIdList.size > 0){

            for(apId in appIdList){
                var appliance= database.getRoomIdFromApplianceId(apId)

                // Rooms are kept in the order they are first found, with repeats dropped. For
                // example, appliances in rooms R1, R2 and R1 give [R1, R2]. A scene with no
                // appliances returns an empty list.
                if(appliance !in resultRoomIdList){
                    resultRoomIdList.add(appliance)
                }
            }
        }

        return resultRoomIdList
    }

}
