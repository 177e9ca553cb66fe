/*
 * Shows a settings list for the module whose serial number arrives in the "Serial Number"
 * argument, and opens the matching settings screen when a row is tapped. onViewCreated loads the
 * module record and its type data from DatabaseManager, builds a list of row keys and hands it to
 * ModuleTypeAdapter. The adapter resolves every key through moduleInfoHashMap for title, icon and
 * the fragment class to open. Rows appear only for serial numbers containing "zdp": three fixed
 * settings first, then the detected categories. onResume titles the toolbar and may send IoT
 * messages for zdp modules, and onPause restores the force-local menu item and the generic title.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.addappliance.AddApplianceFragment
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.settings.module_settings.zdp_settings.BackLightFragment
import com.syroza.internetofthings.views.settings.module_settings.zdp_settings.BackLightThemesFragment
import com.syroza.internetofthings.views.settings.module_settings.zdp_settings.SensitivityFragment

class CombinedModuleFragment : Fragment() {
    /**
     * Created in onViewCreated; onResume dereferences it with !!, which relies on onViewCreated
     * having run first, as the fragment lifecycle orders it.
     */
    private var databaseManager : DatabaseManager? = null
    /**
     * Empty Master until onViewCreated loads the record; onResume uses its deviceName as the
     * toolbar title.
     */
    private var module: Master = Master()
    /**
     * Stays empty until onViewCreated reads the argument; the "zdp" substring test on it gates
     * both the list contents and the IoT messages.
     */
    private var serialNumber = ""
    /**
     * Key is a category code or a zdp setting name. The triple is title string, icon attribute (0
     * means no icon) and a fragment whose class is opened, as a new instance, on tap. Each fragment
     * instance here is created once, with this fragment.
     */
    val moduleInfoHashMap: HashMap<String, Triple<Int, Int, Fragment>> = hashMapOf(
            "LI" to Triple(R.string.module_type_lights, R.attr.lightOnImage, LightFanSettingsFragment()),
            "FA" to Triple(R.string.module_type_fans, R.attr.fanColoured, LightFanSettingsFragment()),
            "CM" to Triple(R.string.module_type_curtains, R.attr.curtainIcon, CurtainSettingsFragment()),
            "PM" to Triple(R.string.module_type_power_appliances, R.attr.powerModuleIcon, PowerModuleSettingsFragment()),
            "RG" to Triple(R.string.module_type_rgb_lights, R.attr.redLightIcon, LightFanSettingsFragment()),
            "WR" to Triple(R.string.module_type_wired, R.attr.irRemotesIcon, AddApplianceFragment()),
            "WL" to Triple(R.string.module_type_wireless, R.attr.irRemotesIcon, AddApplianceFragment()),
            "SS" to Triple(R.string.scene_controller, R.attr.scenePlayIcon, SceneControllerSettingsFragment()),
            "Sensitivity" to Triple(R.string.sensitivity,0, SensitivityFragment()),
            "Backlight" to Triple(R.string.backlight, 0, BackLightFragment()),
            "Backlight Themes" to Triple(R.string.backlight_themes,0, BackLightThemesFragment())
    )
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_combined_module, container, false)
    }

    /**
     * Casts the host straight to HomeActivity, so this fragment assumes it is hosted by
     * HomeActivity.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity).centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = true
        activity?.title = getString(R.string.module_setting)
    }
    /**
     * Hides the force-local item again whenever the menu is re-prepared, so a menu refresh does
     * not bring it back while this list is showing.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)
        item?.isVisible = false
    }
    override fun onResume() {
        super.onResume()
        val item = (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)
        item?.isVisible = false
        (activity)?.title = module.deviceName
        if (serialNumber.contains("zdp")){
            var zbseqnumber : String = databaseManager!!.getZbseqFromSerialNumber(serialNumber)
            // Messages are sent only while the shared connection status equals 2; any other value
            // skips the whole block.
            if(AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                // No stored zbseq ("NA" or empty) triggers a shadow request and a PING before the
                // CONF message below.
                if(zbseqnumber == "NA" || zbseqnumber.length==0) {

                    var aws = AWSSubscriptionAndFeedback(context)
                    aws.getShadow(serialNumber)

                    var pingSend: SendMessageUsingIot = SendMessageUsingIot()
                    pingSend.sendIotMessage(context!!, serialNumber, "{\"state\":{\"desired\":{\"PING\":\"pingstat\"}}}")
                }
                // CONF is sent on every resume of a zdp module while the status is 2, whether or
                // not a PING went first.
                var pingSend: SendMessageUsingIot = SendMessageUsingIot()
                pingSend.sendIotMessage(context!!,serialNumber, "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}")

                Log.e("zdp==","onResume() CombineModuleFragment sent {\"state\":{\"desired\":{\"CONF\":\"abc\"}}}")
            }

        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument yields "", which contains no "zdp", so the list stays empty and
        // onResume sends nothing.
        serialNumber = arguments?.getString("Serial Number")?:""
        val context = context!!
        databaseManager = DatabaseManager(context)
        module = databaseManager!!.getMasterDataForSerialNumber(serialNumber) ?: Master()
        val moduleTypeShorthand = databaseManager!!.getModuleType(serialNumber)
        val listOfModuleTypes = ArrayList<String>()
        val zdpTypes = ArrayList<String>()
        // The order of this list sets the order of the category rows.
        val types = listOf("LI","FA","CM","RG","PM","WL","WR","SS")
        for (type in types) {
            // && binds tighter than ||, so a type is kept when its own value is nonzero, or when
            // it is "LI" and "RL" is nonzero; for example LI = 0 with RL = 2 still adds the LI
            // row.
            if (moduleTypeShorthand.getValueOf(type) != 0 || (type == "LI") && (moduleTypeShorthand.getValueOf("RL") != 0))
                zdpTypes.add(type)
        }
        // Non-zdp modules get no rows at all, even when zdpTypes is not empty.
        if(serialNumber.contains("zdp")) {
            listOfModuleTypes.add("Sensitivity")
            listOfModuleTypes.add("Backlight")
            listOfModuleTypes.add("Backlight Themes")
        listOfModuleTypes.addAll(zdpTypes)}
        requireView().findViewById<RecyclerView>(R.id.combined_module).adapter = ModuleTypeAdapter(listOfModuleTypes)
        requireView().findViewById<RecyclerView>(R.id.combined_module).layoutManager = LinearLayoutManager(context)
    }
    /**
     * Each key in moduleTypeList is looked up in moduleInfoHashMap with !!, so every key must
     * exist in that map.
     */
    inner class ModuleTypeAdapter(private val moduleTypeList : List<String>) : RecyclerView.Adapter<ModuleTypeAdapter.ModuleTypeViewHolder>(){
        inner class ModuleTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return moduleTypeList.size
        }

        override fun onBindViewHolder(holder: ModuleTypeViewHolder, position: Int) {
            // An icon attribute of 0 clears the image, which also removes any icon left on a
            // recycled view.
            if (moduleInfoHashMap[moduleTypeList[position]]!!.second != 0)
                holder.itemView.findViewById<ImageView>(R.id.module_type_icon).setImageAttr(moduleInfoHashMap[moduleTypeList[position]]!!.second)
            else
                holder.itemView.findViewById<ImageView>(R.id.module_type_icon).setImageDrawable(null)
            holder.itemView.findViewById<TextView>(R.id.module_type_name).setText(moduleInfoHashMap[moduleTypeList[position]]!!.first)
            holder.itemView.setOnClickListener {
                // Tablet layouts host the opened screen in frame_layout_land; all others use
                // frame_layout_main.
                val hl_main_id= if ((activity as HomeActivity?)?.isTab == true)
                    R.id.frame_layout_land
                else
                    R.id.frame_layout_main
                // A fresh instance of the stored fragment's class is made by reflection, so that
                // class needs a public no-argument constructor and the stored instance is never
                // attached. For example, "LI", "FA" and "RG" all open a new
                // LightFanSettingsFragment, which tells them apart by the "type" argument.
                val fragmentClone = moduleInfoHashMap[moduleTypeList[position]]!!.third.javaClass.newInstance()
                fragmentClone.arguments = bundleOf("callFrom" to "CombinedModule", "type" to moduleTypeList[position], "Serial Number" to serialNumber)
                // The fragment is added over this list rather than replacing it, and the
                // back-stack entry lets Back return here.
                fragmentManager?.beginTransaction()?.add(hl_main_id, fragmentClone)?.addToBackStack("")?.commit()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleTypeViewHolder {
            val view = layoutInflater.inflate(R.layout.module_type_category_item, parent, false)
            return ModuleTypeViewHolder(view)
        }
    }

}
