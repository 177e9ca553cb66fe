/*
 * Builds the screen for creating or editing a scene, choosing which rooms it covers from the
 * "callFrom" argument. It fills the name and image fields and shows the chosen rooms as expandable
 * cards, each with its own nested appliance list. All room state hangs off roomsList.
 * selectedRoomPositions holds indexes into it, and selectedRooms is derived from those indexes, so
 * roomsList must be rebuilt in the same order before a saved state is restored. When a teach-scene
 * callback arrives, the controller serial number is recorded for each selected room and the screen
 * moves on; onStop resets the activity title.
 */
package com.syroza.internetofthings.views.scene

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.TrizenApplication
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText
import net.cachapa.expandablelayout.ExpandableLayout

class SceneAddEditFragment : Fragment(),
    TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    /**
     * Pairs an image name with its Int resource id.
     */
    class SceneImage(val name: String, val res: Int)

    private lateinit var db: DatabaseManager

    /**
     * Built from roomsList in the same order, so roomNames[i] is the name of roomsList[i].
     */
    private lateinit var roomNames: ArrayList<String>
    /**
     * Rooms shown as cards; RoomListAdapter reads its size and entries directly, so the list must
     * be filled before the adapter is bound.
     */
    internal var selectedRooms = ArrayList<RoomData>()

    /**
     * Candidate rooms loaded from the database for the current mode.
     */
    private val roomsList = ArrayList<RoomData>()
    /**
     * Copy of the rooms selected when the screen first loads, kept apart from later changes to
     * selectedRooms.
     */
    private val existingSelectedRooms = ArrayList<RoomData>()
    /**
     * Indexes into roomsList; as a set, a position added twice is kept once.
     */
    private var selectedRoomPositions: MutableSet<Int> = mutableSetOf()
    private lateinit var sceneData: SceneData
    /**
     * "NA" marks that no scene id has been given.
     */
    private var sceneIdToEdit = "NA"
    private var isSceneEdit = false

    private var fromWhere = ""

    private var callFrom = "NA"
    /**
     * Which dialog to reopen after a restore: 0 is the scene image picker, 1 the room picker.
     */
    private var dialogType = 0

    /**
     * The activity title is restored when the screen stops.
     */
    override fun onStop() {

        super.onStop()

        // callFrom is tested first, so the scene controller title wins over any fromWhere match;
        // with no match the title is left as it is.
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

    /**
     * Only the selected positions are written here; they are read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The Bundle needs an ArrayList of Integer, so the set is copied into one in its iteration
        // order.
        outState.putIntegerArrayList("SelectedPositions", ArrayList(selectedRoomPositions))
    }

    /**
     * May be called off the main thread, so the work is posted to the UI thread; requireActivity
     * throws if the fragment is detached.
     */
    override fun onTeachScene(serialNum: String, feedback: String) {

        requireActivity().runOnUiThread {

            // Each selected room id is mapped to the same serial number in the shared syncInfo
            // map, replacing any earlier entry for that room.
            selectedRooms.forEach { room ->

                TrizenApplication.syncInfo[room.roomId] = serialNum

            }

            moveToSceneControllerFragment()
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val string = getString(R.string.scene_note)

        val spannableString = SpannableString(string)

        // Bolds characters 0 to 2 of the note, so scene_note must have at least three characters
        // or setSpan throws.
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD), 0, 3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.scene_note_text).text = spannableString

        db = DatabaseManager(requireContext())

        // Both the arguments and the "callFrom" key are required; a missing one throws here.
        callFrom = requireArguments().getString("callFrom")!!

        when (callFrom) {

            "editScene" -> {

                sceneIdToEdit = requireArguments().getString("sceneId")!!
                isSceneEdit = true

                Log.e("scene", "sceneIdToEdit =$sceneIdToEdit")

                sceneData = db.getSceneDataForSceneId(sceneIdToEdit)
                requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
                    .setText(sceneData.name)
                // setImageResource returns Unit, so also runs afterwards and stores the same
                // resource id in the view's tag for later reads.
                requireView().findViewById<RoundedImageView>(R.id.scene_image)
                    .setImageResource(getSceneImageResourceFromName(sceneData.image))
                    .also {
                        requireView().findViewById<RoundedImageView>(R.id.scene_image)
                            .tag = getSceneImageResourceFromName(sceneData.image)
                    }

                requireView().findViewById<TextView>(R.id.scene_note_text).visibility =
                    View.VISIBLE


                roomsList.addAll(db.getAllRoomsData(true, sceneIdToEdit))

                val tempSelectedRoomIds = getSceneDistinctRoomIdsForScene(sceneIdToEdit)

                // filterIndexed keeps the rooms that are already in the scene and records their
                // indexes as a side effect. Example: roomsList ids [r1, r2, r3] with scene ids
                // {r3, r1} gives positions {0, 2} and selectedRooms [r1, r3].
                selectedRooms =
                    roomsList.filterIndexed { index, roomData ->
                        if (tempSelectedRoomIds.contains(roomData.roomId)) {
                            selectedRoomPositions.add(index)
                            true
                        } else false

                    }.let {

                        ArrayList(it)
                    }

                // Only this branch sorts; selectedRoomPositions still holds roomsList indexes, so
                // a restore rebuilds the list in position order.
                selectedRooms = sortedRoomDataList(selectedRooms)

                existingSelectedRooms.addAll(selectedRooms)

            }

            "addSceneForRoom" -> {


                // The single room passed in becomes the only preselected room.
                val roomId = requireArguments().getString("roomId")

                Log.e("sceneData==", "in SceneAddEdit roomId =$roomId")

                roomsList.addAll(db.getAllRoomsData())

                requireView().findViewById<TextView>(R.id.scene_note_text).visibility =
                    View.VISIBLE

                // The add-room controls are hidden, so the room set stays fixed to the room passed
                // in.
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

                // Unlike editScene, the image is left untouched when the stored name is "NA".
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


        roomNames = ArrayList(roomsList.map {
            it.name
        })

        requireView().findViewById<RecyclerView>(R.id.room_list).apply {

            adapter = RoomListAdapter()
            layoutManager = LinearLayoutManager(requireContext())

        }

        requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
            .makeSentenceCase()

        requireView().findViewById<TextInputEditText>(R.id.scene_name_field)
            .addTextChangedListener(object : TextWatcher {

                // Hides the name error as soon as the text changes.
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

        requireView().findViewById<RoundedImageView>(R.id.scene_image).setOnClickListener {

            showSceneImageDialog()

        }

        requireView().findViewById<ConstraintLayout>(R.id.add_room_view).setOnClickListener {

            showRoomListDialog()
        }


        // On restore, a missing "DialogType" defaults to -1, so no dialog reopens.
        // "SelectedPositions" must be present or !! throws. Each position is looked up in
        // roomsList as rebuilt above, and selectedRooms is rebuilt from those positions.
        savedInstanceState?.apply {
            dialogType = getInt("DialogType", -1)

            selectedRoomPositions = getIntegerArrayList("SelectedPositions")!!.toMutableSet()

            selectedRooms.clear()
            selectedRoomPositions.forEach { i ->
                selectedRooms.add(roomsList[i])
            }

            // Any value other than 0 or 1 opens nothing.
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
     * Renders one card per entry in selectedRooms, each holding a nested appliance list.
     */
    inner class RoomListAdapter :
        RecyclerView.Adapter<RoomListAdapter.RoomListViewHolder>() {

        inner class RoomListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomListViewHolder =
            RoomListViewHolder(
                layoutInflater.inflate(R.layout.scene_room_card, parent, false)
            )

        /**
         * The count follows selectedRooms, so changing that list needs an adapter notify to show
         * up.
         */
        override fun getItemCount(): Int = selectedRooms.size


        override fun onBindViewHolder(holder: RoomListViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.room_name).text =
                selectedRooms[position].name

            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list).apply {

                // A new ApplianceAdapter is made on each bind, keyed by this card's index in
                // selectedRooms.
                adapter = ApplianceAdapter(position)

                layoutManager = LinearLayoutManager(requireContext())
            }

            // A tap on the header is forwarded to the checkbox, so the whole header toggles the
            // card.
            holder.itemView.findViewById<View>(R.id.room_header).setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.room_drop_down_arrow).performClick()

            }

            // The checkbox state drives an animated expand or collapse of the appliance list.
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

            // With exactly one room the card opens without animation. The listener is already
            // attached, so setting isChecked to true also runs it and calls expand(true) on a list
            // that is already open.
            if (selectedRooms.size == 1) {
                holder.itemView.findViewById<ExpandableLayout>(R.id.appliance_list_expandable)
                    .expand(false)

                holder.itemView.findViewById<CheckBox>(R.id.room_drop_down_arrow).isChecked =
                    true

            }
        }

    }

    /**
     * roomPosition indexes selectedRooms, not roomsList.
     */
    inner class ApplianceAdapter(private val roomPosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


        /**
         * Maps an appliance identifier and type string to an Int code. A "ML" or "RG" prefix
         * always gives 34. Any other two-character identifier is looked up by the identifier
         * itself, and longer identifiers are looked up by type. Examples: "RG05" gives 34, "FA"
         * gives 18, and "XY12" with type "AC" gives 24.
         */
        private fun getApplianceTypeFromIdentifier(identifier: String, type: String): Int {


            /**
             * substring throws for identifiers shorter than two characters.
             */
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
                // The result is logged before the non-null assertion, so an unmatched identifier
                // or type logs null and then throws NullPointerException.
                Log.e("ww==", " finally type =$it")
            }!!
        }


    }

    companion object
}
