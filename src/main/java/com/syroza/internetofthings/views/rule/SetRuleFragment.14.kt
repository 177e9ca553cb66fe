package com.syroza.internetofthings.views.rule

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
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
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.makeSentenceCase
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText

class SetRuleFragment : Fragment() {

    private var ruleView: View? = null
    private lateinit var db: DatabaseManager
    /**
     * Stays "NA" until onViewCreated reads it from the arguments.
     */
    private var callFrom = "NA"
    private lateinit var openSansNormal: Typeface
    private lateinit var openSansBold: Typeface
    private var stepInitial: Int = 0


    private var ruleData: LocationRuleData = LocationRuleData()
    /**
     * -1 until a rule type is chosen. 1000 and 2000 are the values validateRuleData acts on.
     */
    private var ruleType: Int = -1


    private lateinit var rooms: ArrayList<RoomData>
    private lateinit var roomNames: ArrayList<String>
    private lateinit var sceneNames: ArrayList<SceneData>

    /**
     * Must match the request code used when the scene screen is launched, or the result is
     * ignored.
     */
    private var ruleAddSceneRequest = 7000

    /**
     * The name is trimmed and sentence-cased before every check, so the length and duplicate
     * checks see the same form that is compared in the database. Returns false when there is no
     * view.
     */
    private fun validateNameOfRule(showErrors: Boolean = true): Boolean {
        ruleView?.let {
            var name = requireView().findViewById<TextInputEditText>(R.id.rule_name_field).text.toString().trim()
            name = name.toSentenceCase()
            if (name.length < 3) {
                if (showErrors) {
                    requireView().findViewById<TextView>(R.id.rule_name_error).text = getString(R.string.name_mini_char)
                    requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                            requireView().findViewById<TextInputEditText>(R.id.rule_name_field).y.toInt())

                }
                return false
            }
            if (!ValidationUtil.validateRuleName(name)) {
                if (showErrors) {
                    requireView().findViewById<TextView>(R.id.rule_name_error).text = getString(R.string.invalid_rule_name)
                    requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                            requireView().findViewById<TextInputEditText>(R.id.rule_name_field).y.toInt())
                }
                return false
            }




            // The error is hidden before the duplicate lookup even when showErrors is false, so a
            // silent check still clears an earlier message.
            requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.INVISIBLE
            // When editing, the rule's own ruleId is passed so its current name does not count as
            // a duplicate of itself.
            val doesLocationRuleNameExist = if (callFrom == "editRule") {
                (db.doesEditedLocationRuleNameExist(name, ruleData.ruleId))
            } else {
                db.doesLocationRuleNameExist(name)
            }

            if (doesLocationRuleNameExist) {
                if (showErrors) {
                    requireView().findViewById<TextView>(R.id.rule_name_error).text = getString(R.string.rule_name_exists)
                    requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.VISIBLE
                    // Only an edited rule scrolls back to the name field
                    if (callFrom == "editRule") {
                        requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                requireView().findViewById<TextInputEditText>(R.id.rule_name_field).y.toInt())
                    }
                }
                return false
            } else {
                requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.INVISIBLE
                return true
            }
        }
        return false

    }

    /**
     * Checks run in screen order and stop at the first failure, scrolling to that field. Fields
     * that are not VISIBLE never block saving.
     */
    private fun validateRuleData(showErrors: Boolean = true): Boolean {
        ruleView?.let {
            if (!validateNameOfRule(showErrors)) return false
            if (requireView().findViewById<TextInputEditText>(R.id.rule_type_field).visibility == View.VISIBLE) {
                if (requireView().findViewById<TextInputEditText>(R.id.rule_type_field).text.isNullOrEmpty()) {
                    if (showErrors) {
                        requireView().findViewById<TextView>(R.id.rule_type_error).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.rule_type_error).text = getString(R.string.rule_type_error)
                        requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                requireView().findViewById<TextInputEditText>(R.id.rule_type_field).y.toInt())
                    }
                    return false
                }
            }
            // 1000: scene rule, 2000: appliance rule
            when (ruleType) {
                1000 -> {
                    if (requireView().findViewById<TextInputEditText>(R.id.select_scene_field).visibility == View.VISIBLE) {
                        if (requireView().findViewById<TextInputEditText>(R.id.select_scene_field).text.isNullOrEmpty()) {
                            if (showErrors) {
                                requireView().findViewById<TextView>(R.id.select_scene_error).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.select_scene_error).text = getString(R.string.schedule_scene_error)
                                requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                        requireView().findViewById<TextInputEditText>(R.id.select_scene_field).y.toInt())
                            }
                            return false
                        }
                    }
                }
                2000 -> {
                    if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).visibility == View.VISIBLE) {
                        if (requireView().findViewById<TextInputEditText>(R.id.select_room_field).text.isNullOrEmpty()) {
                            if (showErrors) {
                                requireView().findViewById<TextView>(R.id.select_room_error).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.select_room_error).text = getString(R.string.schedule_room_error)
                                requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                        requireView().findViewById<TextInputEditText>(R.id.select_room_field).y.toInt())
                            }
                            return false
                        }
                    }
                    if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).visibility == View.VISIBLE) {
                        if (requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).text.isNullOrEmpty()) {
                            if (showErrors) {
                                requireView().findViewById<TextView>(R.id.select_appliance_error).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.select_appliance_error).text = getString(R.string.schedule_appliance_error)
                                requireView().findViewById<ScrollView>(R.id.set_rule_root).smoothScrollTo(0,
                                        requireView().findViewById<TextInputEditText>(R.id.select_appliance_field).y.toInt())
                            }
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.rule_save_menu, menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ruleAddSceneRequest && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK without data throws here. The scene id is kept as the field's tag as a
            // string array, not as text.
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).setText(data!!.getStringExtra("sceneName"))
            requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = data.getStringArrayExtra("sceneId")
            requireView().findViewById<TextView>(R.id.select_scene_error).visibility = View.GONE
            // Reloaded so a scene created on the launched screen appears in the list.
            sceneNames = getDistictSceneList()
            Log.e("ruleData==", "sceneNames =" + sceneNames.toString())


            // Execution type choices appear only once a scene has been picked.
            requireView().findViewById<RadioGroup>(R.id.execution_type_group).visibility = View.VISIBLE
        }


        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        ruleView = inflater.inflate(R.layout.fragment_set_rule, container, false)
        ruleView!!.setOnClickListener(::onRootClick)
        return ruleView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the save item does not appear.
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save_rule) {
            saveRule()
            // The table update is requested on every save tap, right after saveRule returns.
            InstantUpdateController(activity!!.applicationContext).updateDynamoDbLocationRuleTable()
            return true
        } else {
            return false
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
        (activity as HomeActivity?)?.setTitle(R.string.bottom_rules)
    }

    override fun onResume() {
        super.onResume()

        (activity as HomeActivity?)?.setSwitchTabListener(::shouldSwitchTab)
        (activity as HomeActivity?)?.setTitle(R.string.set_rule)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val getHeadingSpan = SpannableString(getString(R.string.note_rule_appliance))
        // Bolds the first three characters of the note. The string must be at least three
        // characters long, or setSpan throws.
        getHeadingSpan.setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.appliance_note).text = getHeadingSpan

        // db must be set here before any name validation runs, since it is lateinit.
        db = DatabaseManager(context!!)
        rooms = db.getRoomTableData(0)
        roomNames = ArrayList(rooms.map { it.name })

        sceneNames = getDistictSceneList()
        openSansNormal = ResourcesCompat.getFont(context!!, R.font.opensans_regular)!!
        openSansBold = ResourcesCompat.getFont(context!!, R.font.opensans_bold)!!
        // callFrom and whatToDo must be present or this throws. A missing size reads as 0.
        val bundle = arguments!!
        callFrom = bundle.getString("callFrom")!!
        val whatToDo = bundle.getString("whatToDo")!!
        val rulesInLocation = bundle.getInt("size")

        // Radio setup by mode and rule count. Creating with rules already present checks the
        // direction opposite to whatToDo and disables whatToDo's own, e.g. "IN" with size 1 checks
        // going out and disables coming in. Any whatToDo other than "IN" is treated as going out.
        if (callFrom == "createRule") {
            if (rulesInLocation != 0) {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isEnabled = false
                } else {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isEnabled = false
                }

            } else {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                } else {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                }
            }
        } else {
            // Editing with exactly one rule leaves both directions enabled. Otherwise the other
            // direction is disabled.
            if (rulesInLocation == 1) {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                } else {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                }
            } else {
                if (whatToDo == "IN") {
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isEnabled = false
                } else {
                    requireView().findViewById<RadioButton>(R.id.going_out_radio).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.coming_in_radio).isEnabled = false
                }
            }
        }

        // The initial step is applied first. For an edit, setExistingRule then runs on that state.
        setRuleUIVisibility(stepInitial)

        if (callFrom == "editRule") {
            setExistingRule()
        }

        requireView().findViewById<TextInputEditText>(R.id.rule_name_field).makeSentenceCase()
        requireView().findViewById<TextInputEditText>(R.id.rule_name_field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Any edit to the name hides its error until the next validation.
                requireView().findViewById<TextView>(R.id.rule_name_error).visibility = View.INVISIBLE
            }

        })

        requireView().findViewById<View>(R.id.rule_type_view).setOnClickListener(::onRuleTypeClick)
        requireView().findViewById<View>(R.id.select_room_view).setOnClickListener(::onRoomClick)
        requireView().findViewById<View>(R.id.select_appliance_view).setOnClickListener(::onApplianceClick)
        requireView().findViewById<View>(R.id.select_scene_view).setOnClickListener(::onSceneClick)
    }

}
