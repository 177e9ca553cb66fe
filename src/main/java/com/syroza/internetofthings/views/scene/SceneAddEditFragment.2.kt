package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.print
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.widget.SceneWidgetProvider
import com.google.android.material.textfield.TextInputEditText

class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    private lateinit var db: DatabaseManager
    private var openSansNormal: Typeface? = null
    private var openSansBold: Typeface? = null

    private val scContLogTag = "TeachScDataLog"
    private var callFrom = "NA"
    private var sceneIdToEdit = "NA"
    private var retryCount = 0
    private var scContDataList: ArrayList<SceneController> = ArrayList()
    private var successSceneContList: ArrayList<String> = ArrayList()
    private var failSceneContList: ArrayList<String> = ArrayList()
    private var sceneDeletedRoomIds: Set<String> = HashSet()


    companion object


    /**
     * getTempSceneDataList walks this list room by room, then appliance type, then appliance.
     */
    var selectedRooms: ArrayList<RoomData> = ArrayList()

    /**
     * The image view's tag must hold one of these drawable ids. An unmatched tag gives "NA" in the
     * room flows and "error" otherwise.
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
     * Maps names back to drawables. Any unknown name, including "NA" and "error", falls back to
     * morning.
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
     * sceneData holds the stored scene being edited; tempSceneData carries the edited values into
     * initForS4m.
     */
    private var sceneData = SceneData()
    private var tempSceneData = SceneData()
    private var tempSceneDtLst = ArrayList<SceneData>()
    /**
     * Appends to tempSceneDtLst without clearing it. Every entry gets sceneIdToEdit as its
     * sceneId, so the list is tied to the scene being edited.
     */
    private fun getTempSceneDataList() {
        val selectedRoomsSize = selectedRooms.size
        for (i in 0 until selectedRoomsSize) {

            val applTypeArrayListSize = selectedRooms[i].applTypeArrayList.size

            for (j in 0 until applTypeArrayListSize) {

                val applianceList =
                    (selectedRooms[i].applTypeArrayList[j] as ApplTypeRoomModel).applianceDetailList

                val applListSize = applianceList.size
                for (k in 0 until applListSize) {

                    Log.e(
                        "checkIfApplianceAdded",
                        "appStatus =" + (applianceList[k] as ApplianceData).applianceStatus
                    )

                    // Appliances whose status starts with 'a' are left out of the scene. The
                    // status must be non-empty, because index 0 is read without a length check.
                    if ((applianceList[k] as ApplianceData).applianceStatus[0] != 'a') {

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
     * isAdded guards the context!! calls, which need the fragment attached.
     */
    private fun goBack(sceneId: String) {

        if (isAdded) {

            // The widget refresh is sent before the alert, so widgets update even while the
            // delayed block is pending.
            SceneWidgetProvider.sendRefreshBroadcast(context!!)

            AlertManager.showAlert(context, "", "Saving scene...", duration = 400L)

            // The 100 ms delay lets the 400 ms saving alert appear before the result and
            // navigation run.
            Handler().postDelayed({

                val resultIntent = Intent()
                resultIntent.putExtra(
                    "sceneName",
                    view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim().toSentenceCase())
                resultIntent.putExtra("sceneId", sceneId)
                resultIntent.putExtra("switchPosition", arguments!!.getString("switchPosition"))

                // The result reaches the target fragment before the back stack is changed. If
                // there is no target fragment, no result is sent.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, resultIntent)


                fragmentManager!!.V0()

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
     * Copies sceneData.flagStatus after saveScene has set its change marks. retryCount is reset
     * before the scene controllers for this scene are checked.
     */
    private fun initForS4m(sceneId: String, name: String, image: String, favourite: Int) {

        tempSceneData.sceneId = sceneId
        tempSceneData.name = name
        tempSceneData.image = image
        tempSceneData.flagStatus = sceneData.flagStatus
        tempSceneData.favourite = favourite


        retryCount = 0

        scContDataList = db.getSceneControllerDataForSceneId(sceneId)

        checkIfSceneIsAssignToS4m(tempSceneData, scContDataList)

    }

    private fun onCreateViewClick(view: View) {

    }

    /**
     * A serial number is recorded at most once per list even if it reports repeatedly. Feedback
     * other than FAILED or SUCCESS is ignored.
     */
    private fun handleTeachSceneFeedback(serialNum: String, feedback: String) {

        Log.e(scContLogTag, "onTeachScene() CALLED serialNum = $serialNum feedback = $feedback")

        when (feedback) {
            "FAILED" -> {
                // Only a failure triggers the check for whether every controller has answered;
                // success goes to doSuccessWork.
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

        showSceneImageDialog()
    }

    private fun onRoomClick(view: View) {

        showRoomListDialog()
    }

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

    private fun saveScene() {
        Log.d("SceneAddEdit", "Deleted Array : "+print(sceneDeletedRoomIds.toList()))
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

            // Both branches validate the form and require at least one appliance before anything
            // is written.
            if (!validateSceneData() || !checkIfApplianceAdded()) {
                return
            }

            sceneName =
                view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim().toSentenceCase()

            sceneImage = getSceneImageName()

            var isSomethingChanged = false

            // Position 1 of flagStatus marks a name change and position 2 an image change. Edits
            // made before this keep their marks.
            if (sceneData.name != sceneName) {
                isSomethingChanged = true
                sceneData.flagStatus = sceneData.flagStatus.put(1, '1')
            }

            if (sceneData.image != sceneImage) {
                isSomethingChanged = true
                sceneData.flagStatus = sceneData.flagStatus.put(2, '1')
            }

            // Scenes edited from a room are saved with favourite 1, and all other edits with 0.
            favourite = if (callFrom == "editScene") 0 else 1

            if (isSomethingChanged) {

                // For editScene, a change detected by checkIfThereIsChange goes to initForS4m and
                // returns. The scene is then neither written nor closed here; editSceneForRoom
                // skips this step and saves directly.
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

                if (checkIfThereIsChange()) {

                    if (callFrom == "editScene") {

                        initForS4m(sceneId, sceneName, sceneImage, favourite)
                        return
                    }

                    flagStatus = sceneData.flagStatus
                    operation = "UPDATE_SCENE"
                    tableNames = arrayListOf("sceneData")

                } else {
                    // Nothing differs from the stored scene, so the method returns without writing
                    // and the screen stays open.
                    Log.e("sceneData==", " NO CHANGE..")

                    return
                }

            }

        } else {


            if (!validateSceneData() || !checkIfApplianceAdded()) {
                return
            }


            // The new id is epoch seconds, so the milliseconds are dropped. For example,
            // 1700000000123 ms gives "1700000000".
            sceneId = ((System.currentTimeMillis() / 1000)).toString()

            flagStatus = "100000"

            sceneName =
                view!!.findViewById<TextInputEditText>(R.id.scene_name_field).text.toString().trim().toSentenceCase()

            sceneImage = getSceneImageName()

            tableNames = arrayListOf("sceneData")
            operation = "INSERT_SCENE"
            favourite = 0

            if (callFrom == "addSceneForRoom") {


                favourite = 1

                // Concatenating with "" turns a missing argument into the text "null", not "NA".
                val roomId = "" + arguments!!.getString("roomId")
                var newFavScene = "" + arguments!!.getString("roomFavScenes")
                // roomFavScenes is a comma-separated id list, and "NA" means empty. For example,
                // "111,222" plus new id 333 becomes "111,222,333"; an id already present is not
                // added twice.
                if (newFavScene == "NA") {

                    newFavScene = sceneId
                } else {

                    val sceneArray =
                        if (newFavScene.contains(",")) newFavScene.split(",") else arrayListOf(
                            newFavScene
                        )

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
                    db.updateRoomFavouriteScene(newFavScene, roomId)
                    tableNames.add("roomData")
                }


            }


        }

        // The database write comes before goBack, so the widget refresh and the caller see the
        // saved scene.
        doDbOperation(sceneId, sceneName, sceneImage, flagStatus, favourite, operation, tableNames)

        goBack(sceneId)
    }

    /**
     * Resets a curtain row to its defaults: open selected, 10% duration, and all parts fully
     * opaque except the close button.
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
        // The open button gets tag 1 and the close button tag 0, matching the pressed image on
        // open and the normal image on close.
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
        // The close button is dimmed to 0.3 to match its deselected state.
        holder.itemView.findViewById<ImageView>(R.id.curtain_close_button).alpha = .3f

    }
}
