package com.syroza.internetofthings.views.scene

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.SceneController
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.RoundedImageView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText

class SceneAddEditFragment : Fragment(),TeachSceneToSceneControllerUtil.OnTeachSceneListener
{
    private var fromWhere: String = ""
    private var dialog: Dialog? = null
    private var callFrom: String = "NA"  //editScene - editing the scene via manage scene,editSceneForRoom - editing the scene via room
    // NA - to add a new scene, SCENE_CONTROLLER - to add a new scene from scene controller settings fragment
    private var sceneIdToEdit : String = "NA"
    private lateinit var sceneData : SceneData
    private lateinit var scContDataList: java.util.ArrayList<SceneController>
    private lateinit var tempSceneDtLst : java.util.ArrayList<SceneData>
    private lateinit var addSceneView: View
    private lateinit var openSansBold: Typeface
    private lateinit var openSansNormal: Typeface
    private var dialogType : Int = 0
    private lateinit var db : DatabaseManager
    private lateinit var selectedRoomPositions: MutableSet<Int>
    private var progressDialog: LoadingDialog? = null
    // Shows a progress dialog, then sends SET_SCENE for sceneIdToEdit to each controller in the
    // list. Each controller's teach util is reused if present, otherwise created and stored back
    // on scContDataList.
    private fun updateSceneToSceneController(list: ArrayList<SceneController>, sceneName: String)
    {
        progressDialog=LoadingDialog(this.context!!,progressMsg = getString(R.string.please_wait_while_updating_to_sc,sceneName))
        progressDialog!!.show()
        val email: String = db.getEmail()
        // This is filled once, before the loop, so every controller is taught from the same list.
        // tempSceneDtLst must already be initialised, or reading size throws.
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

            // Any serial containing "zdp" (case-sensitive, anywhere in the string) takes the zdp
            // builder, which sends the touch type and no email.
            val iotPayload: String = if(controller.serialNumber.contains("zdp"))
            {
                teachSceneUtil.buildIotMessageForZdp(controller.switchNumber,sceneIdToEdit,controller.touchType,0)
            }
            else
            {
                teachSceneUtil.buildIotMessage(email, controller.switchNumber, sceneIdToEdit)
            }
            teachSceneUtil.initialSetup(true,controller.applianceId)
            teachSceneUtil.generateAllHashMap("NA",controller.switchNumber,iotPayload,"SET_SCENE", tempSceneDtLst)
        }
    }
    // Checks, in order: at least 3 characters, then the format, then uniqueness. The name is
    // trimmed and sentence-cased before every check. With showError false, no error text is set
    // and no scrolling happens.
    private fun validateNameOfScene(showError: Boolean = true) : Boolean
    {
        val name: String = addSceneView.findViewById<TextInputEditText>(R.id.scene_name_field)!!.text.toString().trim().toSentenceCase()

        // The length is counted after trimming, so "  ab  " fails with 2 characters.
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

        // This runs even when showError is false. Once the length and format checks pass, any
        // earlier error label is hidden.
        addSceneView.findViewById<TextView>(R.id.scene_name_error)!!.visibility = View.INVISIBLE

        // Both edit modes check the name against sceneData.sceneId, so keeping a scene's current
        // name is not a clash. sceneData must be initialised in these modes, or the lateinit
        // access throws.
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
    // The image check runs only after the name passes, so at most one error is scrolled to. The
    // image error uses GONE while the name error uses INVISIBLE, so only the name error keeps its
    // space.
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
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.scene_save_menu, menu)
        menu.findItem(R.id.menu_save_schedule)?.isVisible = false
        menu.findItem(R.id.menu_save_rule)?.isVisible = false
        menu.findItem(R.id.room_edit_menu)?.isVisible = false
        setSceneViewMenuVisibility(false)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        setHasOptionsMenu(true)

        context?.setTheme(ThemeUtils.getResourceId(R.attr.remoteTheme, context!!))
        // fromWhere is a required argument. A missing bundle or key throws here.
        fromWhere = this.arguments!!.getString("fromWhere")!!

        addSceneView = inflater.inflate(R.layout.fragment_scene_add_edit, container, false)

        openSansNormal = ResourcesCompat.getFont(context!!,R.font.opensans_regular)!!
        openSansBold = ResourcesCompat.getFont(context!!,R.font.opensans_bold)!!
        // An empty click listener makes the root clickable, so taps are consumed here and do not
        // fall through to views underneath.
        addSceneView.setOnClickListener { }
        return addSceneView
    }
    // Re-shows the schedule, rule and room-edit items hidden in onCreateOptionsMenu, whatever
    // their visibility was before this screen opened.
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
    override fun onPause()
    {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
        (activity as HomeActivity).centerTitleToolbar?.menu?.run {
            // In "editScene" mode the caller is left in its edit state: done is shown, while edit
            // and change-layout are hidden.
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
                // A stored "NA" falls back to "LIST". The menu item for the next layout in the
                // cycle is shown: for "2GRID", three_column_grid becomes visible. An unrecognised
                // value shows none of the three.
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
    override fun onPrepareOptionsMenu(menu: Menu)
    {
        super.onPrepareOptionsMenu(menu)
        // These host-screen items are hidden while this screen is shown, and onPause makes the
        // relevant ones visible again for the caller given by fromWhere.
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
    override fun onResume()
    {
        super.onResume()
        setSceneViewMenuVisibility(false)
        (activity as HomeActivity?)?.setSwitchTabListener {
            shouldSwitchTab()
        }
    }
    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        outState.putInt("DialogType",dialogType)
        // The set is copied into an ArrayList because the Bundle stores integer lists only in that
        // form. selectedRoomPositions must be initialised before state is saved.
        outState.putIntegerArrayList("SelectedPositions", ArrayList(selectedRoomPositions))
    }
    override fun onStart()
    {
        super.onStart()
        // The create_scene title is set unless the screen was opened from SceneViewFragment, where
        // the current title is kept.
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
}
