/*
 * Lets the user build or edit a scene. onCreate reads edit and create flags plus a Gson-encoded
 * scene from the fragment arguments, onCreateView inflates the screen, and onViewCreated looks up
 * the navigation controller and loads a regular and a bold font. The nested CurtainAdapter holds a
 * list of curtain appliances, and its handlers copy each row's on-screen state into that item's
 * applianceStatus string: "a" while the row is unchecked, otherwise a direction digit followed by
 * a level. Each row keeps its state in its views: the checkbox says whether the row takes part,
 * the duration text holds the level as "NN%", and the open button's tag (1 or 0) records the
 * selected direction. The handlers read the fonts from the fragment, so they rely on onViewCreated
 * having already run.
 */
package com.syroza.internetofthings.views.scene

import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.setImageAttr
import com.google.gson.Gson

/**
 * Fragment for the scene editor; it also acts as the listener handed to
 * TeachSceneToSceneControllerUtil through teachSceneUtil.
 */
class SceneAddEditFragment: Fragment(),
    TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    /**
     * Scene decoded from the ARG_scene_data argument in onCreate; it stays uninitialized when the
     * fragment has no arguments, and reading it then throws UninitializedPropertyAccessException.
     */
    lateinit var sceneDataObject: SceneDataNew
    private val componentIndex = -1
    private var sceneBg: ImageView? = null
    lateinit var defineAll: ConstraintLayout
    lateinit var curtainLayout: ConstraintLayout
    lateinit var lightLayout: ConstraintLayout
    lateinit var lightDimmerLayout: ConstraintLayout
    lateinit var scGroupLayout: ConstraintLayout
    lateinit var acLayout: ConstraintLayout

    private var deviceCreateAdapter: DeviceCreateAdapter? = null
    private var sceneApi: SceneApi? = null
    private var deviceDefList: ArrayList<DeviceDefData>? = null
    private var applianceData: ArrayList<ApplianceData>? = null
    private var lightApplianceList: ArrayList<ApplianceData>? = null
    private var acApplianceList: ArrayList<ApplianceData>? = null
    private var curtainApplianceList: ArrayList<ApplianceData>? = null
    private var lightDimmerApplianceList: ArrayList<ApplianceData>? = null
    private var racksSceneList: ArrayList<RacksScene?>? = null
    private var rackGroupSetList: ArrayList<RackGroupSceneData?>? = null
    private var racksSceneObject: RacksScene? = null
    private var rackGroupSceneDataObject: RackGroupSceneData? = null
    private var rackSceneIcon: ImageView? = null
    private var rsBackground: ImageView? = null
    var addRemoveView: ImageView? = null

    private var lightRecyclerView: RecyclerView? = null
    private var acRecyclerView: RecyclerView? = null
    private var curtainRecyclerView: RecyclerView? = null
    private var lightDimmerRecyclerView: RecyclerView? = null
    private var rackCreateAdapter: RackCreateAdapter? = null
    private var rsGroupBottomRcView: RecyclerView? = null
    /**
     * Built only on first access, with this fragment as its callback target, so creating the
     * fragment does not create the util.
     */
    private val teachSceneUtil by lazy {
        TeachSceneToSceneControllerUtil(this)
    }
    lateinit var sceneNameTxt: EditText
    lateinit var sceneTeachImg: ImageView
    lateinit var sceneSaveImg: ImageView
    lateinit var sceneAtoZBtn: ImageView
    lateinit var sceneIconImg: ImageView
    lateinit var atozIcon: TypedArray
    private var selectedImgPos: Int = 0
    lateinit var sceneTypeSpin: AppCompatSpinner
    lateinit var sceneTypeList: List<String>
    lateinit var sceneTypeText: TextView
    lateinit var sc_open_sans_normal: Typeface
    lateinit var sc_open_sans_bold: Typeface
    lateinit var dialogHelper: DialogHelper
    lateinit var sceneDataDownObj: SceneData
    private var associatedDevices: ArrayList<NodeAssociatedData>? = null
    /**
     * Operation flags read from the arguments; both stay false when the keys are absent or there
     * are no arguments at all.
     */
    private var edit=false
    private var create=false
    lateinit var SearchBar:SearchView
    lateinit var SearchImageButton:ImageButton
    lateinit var LayoutDefault:LinearLayout
    lateinit var appliance_layout:RelativeLayout
    lateinit var searchText:EditText
    private var rackElementPostion = 0
    val LOG_TAG = SceneAddEditFragment::class.java.simpleName
    /**
     * Loaded in onViewCreated and read by the curtain row handlers to bold the selected direction
     * label; null until then.
     */
    private var openSansNormal: Typeface? = null
    private var openSansBold: Typeface? = null
    /**
     * Set in onViewCreated from the fragment's root view.
     */
    private var mNavController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when arguments were supplied; otherwise both flags keep their false defaults.
        arguments?.let {
            edit = it.getBoolean(ARGoperation_edit, false)
            create = it.getBoolean(ARGoperation_create, false)
            // Gson turns the JSON string stored under ARG_scene_data into a SceneDataNew.
            sceneDataObject = Gson().fromJson(it.getString(AppConstants.ARG_scene_data), SceneDataNew::class.java)
        }

    }

    /**
     * Inflates scene_add_edit_fragment with attachToRoot false, so the fragment manager, not this
     * call, adds the view to container.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.scene_add_edit_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Navigation.findNavController walks up from the given view to find a controller and
        // throws IllegalStateException if none is found.
        mNavController = Navigation.findNavController(view)
        // Both fonts come from resources; the curtain handlers swap them between the open and
        // close labels to show which direction is selected.
        openSansNormal = ResourcesCompat.getFont(requireContext(), R.font.opensans_regular)
        openSansBold = ResourcesCompat.getFont(requireContext(), R.font.opensans_bold)
    }

    /**
     * Adapter for curtain rows. It keeps the caller's list reference, not a copy, so status
     * strings the handlers write are visible to anyone else holding that list.
     */
    inner class CurtainAdapter(private val applianceList: ArrayList<ApplianceData>) :
        RecyclerView.Adapter<CurtainAdapter.CurtainViewHolder>() {
        inner class CurtainViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        /**
         * Switches a row in or out of the scene. Checking resets the level text to "10%", marks
         * the open side as selected (bold label, pressed icon, tag 1) and writes "110", the same
         * string onOpenClicked produces for level 10. Unchecking writes "a", clears both button
         * tags to 0 and dims every control in the row to 0.3 alpha.
         */
        private fun onCheckedChanged(
            holder: CurtainViewHolder,
            adapter: SceneAddEditFragment.CurtainAdapter,
            position: Int,
            fragment: SceneAddEditFragment,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            if (isChecked) {
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_duration_txt).text =
                    "10%"
                adapter.applianceList[position].applianceStatus = "110"
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).typeface =
                    fragment.openSansBold
                // Colors come from theme attributes through ThemeUtils.getData with the fragment's
                // context; context!! throws if the fragment is detached.
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(
                    ThemeUtils.getData(R.attr.curtain_btn_select_color, fragment.context!!)
                )
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).typeface =
                    fragment.openSansNormal
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(
                    ThemeUtils.getData(
                        R.attr.curtain_btn_deselect_color,
                        fragment.context!!
                    )
                )
                setImageAttr(
                    holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button),
                    R.attr.curtainOpenPressed
                )
                // Tag 1 on the open button is what onMinusClicked and onPlusClicked test to choose
                // direction digit '1'; any other tag gives '2'.
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).tag = 1
                setImageAttr(
                    holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button),
                    R.attr.curtainCloseNormal
                )
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).tag = 0
                // Full alpha marks a control as active; every handler here uses 1.0 for active or
                // selected and 0.3 for dimmed.
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_image).alpha = 1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_name_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_duration_txt).alpha =
                    1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_minus_button).alpha = 1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_plus_button).alpha = 1.0f
                holder.itemView!!.findViewById<TextView>(R.id.curtain_value_text).alpha = 1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1.0f
                // The close button stays dimmed even in an active row, so only the selected
                // direction shows at full alpha.
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            } else {
                // The level is reset to "10%" when unchecking as well, so a dimmed row never keeps
                // an older level on screen.
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_duration_txt).text =
                    "10%"
                // "a" marks the appliance as left out of the scene; it carries no direction or
                // level.
                adapter.applianceList[position].applianceStatus = "a"
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).typeface =
                    fragment.openSansNormal
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(
                    ThemeUtils.getData(R.attr.curtain_btn_select_color, fragment.context!!)
                )
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).typeface =
                    fragment.openSansNormal
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(
                    ThemeUtils.getData(
                        R.attr.curtain_btn_deselect_color,
                        fragment.context!!
                    )
                )
                setImageAttr(
                    holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button),
                    R.attr.curtainCloseNormal
                )
                // With both tags 0, no direction is recorded while the row is unchecked.
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).tag = 0
                setImageAttr(
                    holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button),
                    R.attr.curtainOpenNormal
                )
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).tag = 0
                // Every control in the row is dimmed, including both direction buttons.
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_image).alpha = 0.3f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).alpha =
                    0.3f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).alpha =
                    0.3f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_name_text).alpha =
                    0.3f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_duration_txt).alpha =
                    0.3f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_minus_button).alpha = 0.3f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_plus_button).alpha = 0.3f
                holder.itemView!!.findViewById<TextView>(R.id.curtain_value_text).alpha = 0.3f
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            }
        }

        /**
         * Selects the open direction. If the row was unchecked, it first checks the box and
         * restores full alpha on the row's controls. It then highlights the open side, sets the
         * open tag to 1 and the close tag to 0, and writes '1' followed by the current level.
         * Example: with "40%" shown, the status becomes "140".
         */
        private fun onOpenClicked(
            holder: CurtainViewHolder,
            fragment: SceneAddEditFragment,
            adapter: SceneAddEditFragment.CurtainAdapter,
            position: Int,
            view: View
        ) {
            if (!holder.itemView!!.findViewById<CheckBox>(R.id.scene_curtain_checkbox).isChecked) {
                holder.itemView!!.findViewById<CheckBox>(R.id.scene_curtain_checkbox).isChecked =
                    true
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_image).alpha = 1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_name_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_duration_txt).alpha =
                    1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_minus_button).alpha = 1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_plus_button).alpha = 1.0f
                holder.itemView!!.findViewById<TextView>(R.id.curtain_value_text).alpha = 1.0f
            }
            // The two button alphas are set on every call because the branch above does not touch
            // them.
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).alpha = 1.0f
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).alpha = 0.3f
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).typeface =
                fragment.openSansBold
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(
                ThemeUtils.getData(R.attr.curtain_btn_select_color, fragment.context!!)
            )
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).typeface =
                fragment.openSansNormal
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(
                ThemeUtils.getData(R.attr.curtain_btn_deselect_color, fragment.context!!)
            )
            setImageAttr(
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button),
                R.attr.curtainOpenPressed
            )
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).tag = 1
            setImageAttr(
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button),
                R.attr.curtainCloseNormal
            )
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).tag = 0
            // The level is read back from the text instead of being stored separately, so the view
            // text is the only record of it.
            var curtainLevel = holder.itemView!!.findViewById<TextView>(
                R.id.scene_curtain_duration_txt
            ).text.toString()
            // Drops the trailing "%". This assumes the text is digits followed by exactly one
            // suffix character, which is how every handler writes it; empty text would make
            // substring throw.
            curtainLevel = curtainLevel.substring(0, curtainLevel.length - 1)
            adapter.applianceList[position].applianceStatus =
                '1'.toString() + "" + curtainLevel
        }

        /**
         * Mirror of onOpenClicked for the close direction. The close side is highlighted and
         * tagged 1, the open tag is set to 0, and the status becomes '2' plus the level; for
         * example, "30%" gives "230". Clearing the open tag is what makes the plus and minus
         * handlers later choose '2'.
         */
        private fun onCloseClicked(
            holder: CurtainViewHolder,
            fragment: SceneAddEditFragment,
            adapter: SceneAddEditFragment.CurtainAdapter,
            position: Int,
            view: View
        ) {
            // An unchecked row is switched on first, with its controls restored to full alpha,
            // before the close side is selected.
            if (!holder.itemView!!.findViewById<CheckBox>(R.id.scene_curtain_checkbox).isChecked) {
                holder.itemView!!.findViewById<CheckBox>(R.id.scene_curtain_checkbox).isChecked =
                    true
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_image).alpha = 1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_name_text).alpha =
                    1.0f
                holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_duration_txt).alpha =
                    1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_minus_button).alpha =
                    1.0f
                holder.itemView!!.findViewById<ImageView>(R.id.duration_plus_button).alpha = 1.0f
                holder.itemView!!.findViewById<TextView>(R.id.curtain_value_text).alpha = 1.0f
            }
            // The button alphas are swapped here on every call, whether or not the row was just
            // checked.
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).alpha = 0.3f
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).alpha = 1.0f
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).typeface =
                fragment.openSansBold
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_close_text).setTextColor(
                ThemeUtils.getData(R.attr.curtain_btn_select_color, fragment.context!!)
            )
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).typeface =
                fragment.openSansNormal
            holder.itemView!!.findViewById<TextView>(R.id.scene_curtain_open_text).setTextColor(
                ThemeUtils.getData(R.attr.curtain_btn_deselect_color, fragment.context!!)
            )
            setImageAttr(
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button),
                R.attr.curtainClosePressed
            )
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_close_button).tag = 1
            setImageAttr(
                holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button),
                R.attr.curtainOpenNormal
            )
            holder.itemView!!.findViewById<ImageView>(R.id.curtain_open_button).tag = 0
            var curtainLevel = holder.itemView!!.findViewById<TextView>(
                R.id.scene_curtain_duration_txt
            ).text.toString()
            curtainLevel = curtainLevel.substring(0, curtainLevel.length - 1)
            adapter.applianceList[position].applianceStatus =
                '2'.toString() + "" + curtainLevel
        }

        /**
         * Lowers the level by 10 on a checked row; an unchecked row ignores the press. The floor
         * is 10: "20%" becomes "10%", and at "10%" nothing changes. The status is rewritten with
         * the direction digit taken from the open button tag; for example, open selected and "50%"
         * gives text "40%" and status "140".
         */
        private fun onMinusClicked(
            holder: CurtainViewHolder,
            adapter: SceneAddEditFragment.CurtainAdapter,
            position: Int,
            view: View
        ) {
            run {
                val isChecked = holder.itemView!!.findViewById<CheckBox>(
                    R.id.scene_curtain_checkbox
                ).isChecked
                if (isChecked) {
                    var curtainLevel = (
                            holder.itemView!!.findViewById<TextView>(
                                R.id.scene_curtain_duration_txt
                            )).text.toString()
                    curtainLevel = curtainLevel.substring(
                        0,
                        curtainLevel.length - 1
                    )
                    // parseInt throws NumberFormatException if the remaining text is not an
                    // integer.
                    var curtainLevelInt = Integer.parseInt(curtainLevel)
                    // Only levels above 10 are lowered, so the text never drops below "10%" and
                    // the status is left as it was at the floor.
                    if (curtainLevelInt > 10) {
                        curtainLevelInt = curtainLevelInt - 10
                        (
                                holder.itemView!!.findViewById<TextView>(
                                    R.id.scene_curtain_duration_txt
                                )).text = "" + curtainLevelInt + "%"
                        // The tag is an Any, so == uses equals against a boxed Int. It matches
                        // only when an Int 1 was stored by the open or checkbox handlers; 0, or
                        // null before any handler ran, falls through to the close digit '2'.
                        if (holder.itemView!!.findViewById<ImageView>(
                                R.id.curtain_open_button
                            ).tag == 1
                        ) {
                            adapter.applianceList[position].applianceStatus =
                                '1'.toString() + "" + curtainLevelInt
                        } else {
                            adapter.applianceList[position].applianceStatus =
                                '2'.toString() + "" + curtainLevelInt
                        }
                    }
                }
            }
        }

        /**
         * Raises the level by 10 on a checked row, capped at 100; an unchecked row ignores the
         * press. Example: with close selected and "90%" shown, the text becomes "100%" and the
         * status "2100"; a further press at "100%" changes nothing.
         */
        private fun onPlusClicked(
            holder: CurtainViewHolder,
            adapter: SceneAddEditFragment.CurtainAdapter,
            position: Int,
            view: View
        ) {
            run {
                val isChecked = holder.itemView!!.findViewById<CheckBox>(
                    R.id.scene_curtain_checkbox
                ).isChecked
                if (isChecked) {
                    var curtainLevel = (
                            holder.itemView!!.findViewById<TextView>(
                                R.id.scene_curtain_duration_txt
                            )).text.toString()
                    curtainLevel = curtainLevel.substring(
                        0,
                        curtainLevel.length - 1
                    )
                    var curtainLevelInt = Integer.parseInt(curtainLevel)
                    // The bound is 90 inclusive, so 90 may still step to 100, while 100 fails the
                    // test and stays put.
                    if (curtainLevelInt <= 90) {
                        curtainLevelInt = curtainLevelInt + 10
                        (
                                holder.itemView!!.findViewById<TextView>(
                                    R.id.scene_curtain_duration_txt
                                )).text = "" + curtainLevelInt + "%"
                        if (holder.itemView!!.findViewById<ImageView>(
                                R.id.curtain_open_button
                            ).tag == 1
                        ) {
                            adapter.applianceList[position].applianceStatus =
                                '1'.toString() + "" + curtainLevelInt
                        } else {
                            adapter.applianceList[position].applianceStatus =
                                '2'.toString() + "" + curtainLevelInt
                        }
                    }
                }
            }
        }

        /**
         * The row count is the list size; an empty list shows no rows.
         */
        override fun getItemCount(): Int {
            return applianceList.size
        }

    }


    companion object {
    }
}
