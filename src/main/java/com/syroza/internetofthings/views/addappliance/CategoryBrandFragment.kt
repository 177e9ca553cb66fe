/*
 * Lets the user pick an appliance category and brand and enter a name, then navigates to codeset
 * selection with those values. On first creation it clears the local brand and image tables and
 * downloads the brand list on an IO thread behind a loading dialog. A failed download clears the
 * tables again and offers a retry or a way back. The category and brand pickers are full-screen
 * Dialogs backed by the two nested RecyclerView adapters; picking a category clears the brand,
 * hides the preview and opens the brand picker straight away. The open picker (dialogType), the
 * category text and whether a download was running are saved in onSaveInstanceState and read back
 * in onCreate and onViewCreated, so the right picker and download state come back after
 * recreation.
 */
package com.syroza.internetofthings.views.addappliance

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchBrandList
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.dismissKeyboard
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.showKeyboard
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.CenterTitleToolbar
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class CategoryBrandFragment : Fragment(){
    private lateinit var database: DatabaseManager
    // variables
    private var applianceId = ""
    /**
     * Set in onCreate from the grandparent AddApplianceFragment and used only to look up the
     * device name for the brand picker's title, so it must not be read before onCreate.
     */
    private lateinit var serialNumber: String
    /**
     * Fixed list behind the category picker, shown in this order; name is a string resource id and
     * icon a theme attribute that setImageAttr resolves.
     */
    private val categories = arrayListOf(Category(R.string.ac,R.attr.acIcon),
        Category(R.string.tv,R.attr.tvIcon),
        Category(R.string.dth,R.attr.dthIcon),
        Category(R.string.projector,R.attr.projectorIcon),
        Category(R.string.home_theater,R.attr.homeTheatreIcon),
        Category(R.string.dvd_bd_player,R.attr.dvdPlayerIcon))
    /**
     * Which picker is open: -1 none, 0 category, 1 brand. It is saved with the instance state and
     * reset to -1 whenever a picker is picked from or cancelled, so a closed picker is not
     * reopened after recreation.
     */
    private var dialogType = -1
    /**
     * Holds only the most recent picker; opening the brand picker from the category handler
     * overwrites it.
     */
    private var dialog: Dialog? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Disposed in onDestroy so that no download result is delivered to a destroyed fragment.
     */
    private var fetchDisposable: Disposable? = null

    /**
     * Holds resource ids, not text, so the shown name follows the current locale.
     */
    class Category(val name : Int,  val icon: Int)

    /**
     * Wipes both tables so a failed download leaves no partial data. Retry shows a fresh loading
     * dialog and starts the fetch again, which replaces fetchDisposable; Cancel leaves the screen
     * with navigateUp.
     */
    private fun dataNotDownloaded(){
        database.clearAllBrandDataTable()
        database.clearAllRemoteImagesTable()
        AlertManager.showAlert(requireContext(),R.string.error,R.string.data_not_downloaded,
            R.string.retry, { dialog, _ ->
                dialog.dismiss()
                mLoadingDialog = LoadingDialog(requireContext(), R.string.downloading_data)
                mLoadingDialog?.show()
                fetchAllBrandsData()
            },R.string.cancel,{dialog,_ ->
                dialog.dismiss()
                findNavController().navigateUp()
            })
    }

    /**
     * Runs the fetch on Schedulers.io() and delivers its result on the main thread, where the
     * loading dialog can be touched. The subscription is stored in fetchDisposable as well as
     * returned. A success value equal to "exception" is treated like an error, so both paths end
     * in dataNotDownloaded.
     */
    private fun fetchAllBrandsData(): Disposable {
        return FetchBrandList(requireContext()).fetchBrandListData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mLoadingDialog?.dismiss()
                if (it == "exception") {
                    dataNotDownloaded()
                }
            }, {
                dataNotDownloaded()
            }).also { fetchDisposable = it }
    }

    /**
     * Hides five room-screen items in the host toolbar menu. Each null-safe call makes a missing
     * activity, toolbar, menu or item a no-op.
     */
    private fun hideRoomMenus(){
        val menu = (activity as HomeActivity?)?.centerTitleToolbar?.menu
        menu?.apply { findItem(R.id.menu_room_change_order)?.isVisible = false
            findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            findItem(R.id.menu_room_done)?.isVisible = false}
    }

    // This method updates appliance preview details based on category and brand selected by the user
    private fun setAppliancePreview() {
        // Copies the chosen category and brand texts into the preview. The image is looked up in
        // Constants.imageMap by the category text uppercased in the default locale, and the !!
        // throws if that key is absent, so every category name must have an entry there.
        requireView().findViewById<Group>(R.id.appliance_preview_group).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.appliance_category).text =requireView().findViewById<TextInputEditText>(
            R.id.select_category_field).text
        requireView().findViewById<TextView>(R.id.appliance_brand).text = requireView().findViewById<TextInputEditText>(
            R.id.select_brand_field).text
        requireView().findViewById<ImageView>(R.id.appliance_image).setImageAttr(Constants.imageMap[requireView().findViewById<TextInputEditText>(
            R.id.select_category_field).text.toString().uppercase(Locale.getDefault())]!!)
    }

    // This method set continue button clickListener
    @SuppressLint("DefaultLocale")
    private fun setUpNextClick(){
        (requireView().findViewById<ButtonView>(R.id.next_button)).setOnClickListener {
            // If all fields are valid then we navigate to the selectCodesetFragment
            if (validateData()){
                // The category is sent uppercased, the brand exactly as shown, and the name
                // trimmed, so "  Hall TV " is passed as "Hall TV".
                val category = requireView().findViewById<TextInputEditText>(R.id.select_category_field)
                    .text.toString().uppercase()
                val brand = requireView().findViewById<TextInputEditText>(R.id.select_brand_field)
                    .text.toString()
                val name = requireView().findViewById<TextInputEditText>(R.id.appliance_name_field)
                    .text.toString().trim()
                // The receiving destination reads these four bundle keys by name, so renaming one
                // here breaks that screen.
                findNavController().navigate(R.id.action_categoryBrandFragment_to_selectCodesetFragment,
                    bundleOf("applianceId" to applianceId, "category" to category, "applianceName" to name, "brand" to brand))
            }
        }
    }

    // This method sets select brand item OnClick event
    private fun setUpSelectBrand(){
        // Tapping the brand row does nothing until a category is chosen, because the brand list is
        // looked up per category.
        requireView().findViewById<View>(R.id.select_brand_item).setOnClickListener{
            val categoryText = requireView().findViewById<TextInputEditText>(R.id.select_category_field).text.toString()
            // we display the brand list dialog based on category selected
            if (!TextUtils.isEmpty(categoryText))  showBrandListDialog(categoryText.uppercase(Locale.getDefault()))
        }
    }

    // This method sets select category item OnClick event
    private fun setUpSelectCategory(){
        // Opening the category picker is always allowed; choosing a category then chains into the
        // brand picker.
        requireView().findViewById<View>(R.id.select_category_item).setOnClickListener{
            // We display the category list dialog
            showCategoryListDialog()
        }
    }

    @SuppressLint("DefaultLocale")
    private fun showBrandListDialog(category: String){
        // brandList is the full list for the category. filteredBrandList is the same ArrayList
        // instance handed to the adapter, so the text watcher refills it in place and then
        // notifies the adapter. Pointing filteredBrandList at a new list would leave the adapter
        // showing stale data.
        val brandList = database.getBrandDataFromAppliance(category)
        val deviceName = database.getDeviceNameForSerialNumber(serialNumber)
        var filteredBrandList = ArrayList<String>()
        filteredBrandList.addAll(brandList)
        Log.d("CategoryBrandFragment","Category : $category")
        // A new full-screen dialog with a transparent window background is built on every call.
        dialog = Dialog(requireContext(), ThemeUtils.getThemeRes(requireContext()))
        // In case of configuration change, we set the type of dialogue to the brand list dialogue.
        dialogType = 1
        dialog?.setContentView(R.layout.activity_brand_list)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val brandToolbar = dialog?.findViewById<CenterTitleToolbar>(R.id.brand_toolbar)
        brandToolbar?.title = deviceName

        // Checkbox setOnCheckedChangeListener
        dialog?.findViewById<CheckBox>(R.id.search_icon)?.setOnCheckedChangeListener{ _, isChecked ->
            if (isChecked){
                // Checking the search icon animates the search field in, focuses it and opens the
                // keyboard; root!! throws if the layout has no select_brand_root.
                val root = dialog?.findViewById<ConstraintLayout>(R.id.select_brand_root)
                TransitionManager.beginDelayedTransition(root!!)
                dialog?.findViewById<EditText>(R.id.search_field)?.visibility = View.VISIBLE
                dialog?.findViewById<EditText>(R.id.search_field)?.requestFocus()
                dialog?.findViewById<EditText>(R.id.search_field)?.let {
                    it.showKeyboard() }
            }else{
                // On uncheck the keyboard is dismissed 400 ms later while the field is hidden with
                // a transition. Clearing a non-empty field fires the text watcher with an empty
                // search, and since every name contains the empty string, the full list returns
                // with no highlight.
                Handler().postDelayed({ dialog?.findViewById<EditText>(R.id.search_field)?.let {
                    it.dismissKeyboard()} }, 400)
                val root = dialog?.findViewById<ConstraintLayout>(R.id.select_brand_root)
                TransitionManager.beginDelayedTransition(root!!)
                dialog?.findViewById<EditText>(R.id.search_field)?.visibility = View.GONE
                val text = dialog?.findViewById<EditText>(R.id.search_field)?.text?.toString()
                if (text != "") {
                    dialog?.findViewById<EditText>(R.id.search_field)?.setText("")
                }
            }
        }


        // if text in search field changes we update the brand list using filter
        dialog?.findViewById<EditText>(R.id.search_field)?.addTextChangedListener(object : AfterTextWatcher() {
            // Filters with a trimmed, case-insensitive contains. For example, searching "bc" keeps
            // "Abc" and "XBCD" but drops "Xyz". The search text is then passed to the adapter so
            // the match can be highlighted.
            override fun afterTextChanged(s: Editable?) {
                val searchString = dialog?.findViewById<EditText>(R.id.search_field)?.text
                    ?.toString()?.trim() ?: ""
                filteredBrandList.clear()
                val filtered = brandList.filter { it.contains(searchString,true) }
                filteredBrandList.addAll(ArrayList(filtered))
                // The adapter is fetched back from the RecyclerView because it is set further
                // down, after this watcher is registered.
                val adapter  = dialog?.findViewById<RecyclerView>(R.id.appliance_brand_list)?.adapter as BrandListAdapter?
                adapter?.notifyBrandsChanged(searchString)
            }

        })
        // Picking a brand fills the brand field and shows the preview, which is safe because a
        // category is already set. It then resets dialogType and dismisses the picker.
        dialog?.findViewById<RecyclerView>(R.id.appliance_brand_list)?.adapter = BrandListAdapter(filteredBrandList) { brand ->
            requireView().findViewById<TextInputEditText>(R.id.select_brand_field).setText(brand)
            setAppliancePreview()
            dialogType = -1
            dialog?.dismiss()
        }

        // A back-press cancel also resets dialogType, so the picker is not reopened on recreation.
        dialog?.setOnCancelListener { dialogType = -1 }
        dialog?.findViewById<RecyclerView>(R.id.appliance_brand_list)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        dialog?.show()
    }


    /**
     * Builds the category picker the same way as the brand picker and marks dialogType 0 for
     * restoration.
     */
    private fun showCategoryListDialog(){
        dialog = Dialog(requireContext(),ThemeUtils.getThemeRes(requireContext()))
        // In case of configuration change, we set the type of dialogue to the category list dialogue.
        dialogType = 0
        dialog?.setContentView(R.layout.activity_category_list)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        // The adapter passes a string resource id, and setText(Int) resolves it to localized text.
        // The brand is cleared and the preview hidden because any earlier brand belonged to the
        // previous category.
        dialog?.findViewById<RecyclerView>(R.id.appliance_category_list)?.adapter = CategoryListAdapter(categories){ category ->
            // On Click we update TextInputEditText and also hide preview if visible
            requireView().findViewById<TextInputEditText>(R.id.select_category_field).setText(category)
            requireView().findViewById<TextInputEditText>(R.id.select_brand_field).setText(null)
            requireView().findViewById<Group>(R.id.appliance_preview_group).visibility = View.GONE
            dialogType = -1
            dialog?.dismiss()
            // The category is read back from the field to get the localized text, which is
            // uppercased in the default locale for the brand lookup.
            val categoryText = requireView().findViewById<TextInputEditText>(R.id.select_category_field).text.toString()
            // We display the brand list dialog based on category selected
            if (!TextUtils.isEmpty(categoryText))  showBrandListDialog(categoryText.uppercase(Locale.getDefault()))
        }

        dialog?.setOnCancelListener { dialogType = -1 }


        dialog?.findViewById<RecyclerView>(R.id.appliance_category_list)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        dialog?.show()
    }

    // This method validates fields and sets error if invalid
    private fun validateData() : Boolean{
        // category
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.select_category_field).text)){
            // Checks run in order (category, brand, then name) and stop at the first failure. The
            // failing field's error is shown and the scroll view jumps to that field's y position
            // within its parent, while errors of later fields are left as they were.
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.root))
            requireView().findViewById<TextView>(R.id.select_category_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.root_scrollview).scrollTo(0, requireView().findViewById<TextInputEditText>(
                R.id.select_category_field).y.toInt())
            return false
        }else{
            // INVISIBLE rather than GONE keeps the error's space in the layout.
            requireView().findViewById<TextView>(R.id.select_category_error).visibility = View.INVISIBLE
        }

        // Brand
        if (TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.select_brand_field).text)){
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.root))
            requireView().findViewById<TextView>(R.id.select_brand_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.root_scrollview).scrollTo(0, requireView().findViewById<TextInputEditText>(
                R.id.select_brand_field).y.toInt())
            return false
        }else{
            requireView().findViewById<TextView>(R.id.select_brand_error).visibility = View.INVISIBLE
        }

        // Appliance name
        if (!ValidationUtil.validateApplianceName(requireView().findViewById<TextInputEditText>(
                R.id.appliance_name_field).text.toString())){
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.root))
            // One error view serves two cases, so its text is set before it is shown: an invalid
            // name here, or a name that already exists below.
            requireView().findViewById<TextView>(R.id.appliance_name_error).setText(R.string.enter_valid_name)
            requireView().findViewById<TextView>(R.id.appliance_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.root_scrollview).scrollTo(0, requireView().findViewById<TextInputEditText>(
                R.id.appliance_name_field).y.toInt())
            return false
        }else if(database.doesApplianceNameExist(requireView().findViewById<TextInputEditText>(R.id.appliance_name_field).text.toString())){
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.root))
            requireView().findViewById<TextView>(R.id.appliance_name_error).setText(R.string.name_already_exists)
            requireView().findViewById<TextView>(R.id.appliance_name_error).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.root_scrollview).scrollTo(0, requireView().findViewById<TextInputEditText>(
                R.id.appliance_name_field).y.toInt())
            return false
        }else{
            requireView().findViewById<TextView>(R.id.appliance_name_error).visibility = View.INVISIBLE
        }
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called to hide the host's menu items.
        setHasOptionsMenu(true)
        database = DatabaseManager(requireContext())
        // This cast requires the fragment to sit two levels below AddApplianceFragment; any other
        // nesting throws.
        serialNumber = ((parentFragment?.parentFragment) as AddApplianceFragment).serialNumber
        if (arguments != null) {
            applianceId = CategoryBrandFragmentArgs.fromBundle(arguments!!).applianceId
        }
        // Brand data is cleared and fetched on first creation, or again when a download was still
        // running when state was saved. Otherwise the tables already hold the data, so they are
        // kept and no loading dialog is shown.
        if (savedInstanceState == null || savedInstanceState.getBoolean("downloading", false)) {
            // Fetches all brands data when fragment is created
            database.clearAllBrandDataTable()
            database.clearAllRemoteImagesTable()
            // The fetch is started before the loading dialog is created. Its result arrives
            // through the main-thread scheduler after onCreate returns, so the dismiss in
            // fetchAllBrandsData happens after this show.
            fetchAllBrandsData()
            mLoadingDialog = LoadingDialog(requireContext(), R.string.downloading_data)
            mLoadingDialog!!.show()

        }
    }

    /**
     * Inflates the layout without attaching it; the Fragment attaches it to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category_brand, container, false)
    }

    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty listener makes the root clickable, so taps on blank space are consumed here
        // instead of reaching views behind it.
        view.setOnClickListener {  }
        // set Click Listeners
        setUpSelectCategory()
        setUpSelectBrand()
        setUpNextClick()

        // In case of Configuration change, Recreate Dialogs
        if (savedInstanceState != null){
            // Reopens the picker that was open when state was saved. The brand picker is rebuilt
            // from the saved category text, which onSaveInstanceState writes only when the view
            // existed.
            dialogType = savedInstanceState.getInt("dialogType", -1)
            if (dialogType == 0) showCategoryListDialog()
            else if (dialogType == 1) showBrandListDialog(savedInstanceState.getString("category")!!.uppercase())
        }
    }

    /**
     * The listener receives the category's string resource id, not its text.
     */
    class CategoryListAdapter(val categories: ArrayList<Category>, val selectListener: (Int) -> Unit): RecyclerView.Adapter<CategoryListAdapter.CategoryListViewHolder>() {
        inner class CategoryListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return categories.size
        }

        override fun onBindViewHolder(holder: CategoryListViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.category).setText(categories[position].name)

            holder.itemView.findViewById<ImageView>(R.id.icon).setImageAttr(categories[position].icon)

            holder.itemView.setOnClickListener {
                // Uses the position captured at bind time, which matches the item because the
                // category list never changes.
                selectListener(categories[position].name)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListViewHolder {
            return CategoryListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.appliance_category_item, parent,false))
        }
    }

    /**
     * Keeps a reference to the caller's list, which is changed from outside before
     * notifyBrandsChanged is called.
     */
    class BrandListAdapter(private val brands: ArrayList<String>, val selectListener: (String) -> Unit): RecyclerView.Adapter<BrandListAdapter.BrandListViewHolder>() {

        /**
         * The current search text; it only drives highlighting, not filtering.
         */
        private var searchText = ""

        inner class BrandListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return brands.size
        }

        // stores the search text to highlight and refreshes the whole list
        fun notifyBrandsChanged(searchText: String){
            this.searchText = searchText
            // Rebinds every row because both the list contents and the highlight may have changed.
            notifyDataSetChanged()
        }

        // set view attributes and onclick listener
        override fun onBindViewHolder(holder: BrandListViewHolder, position: Int) {
            // Highlights the first case-insensitive match. For "Abcd" with search "bc", start is 1
            // and end 3, so "bc" is coloured. An empty search gives an empty span at 0. Rows are
            // filtered with the same match, so the index is always found.
            val spannableString =  SpannableString(brands[position])
            // indexOfStart represents the index at which the keyword starts
            val indexOfStart = (brands[position]).indexOf(searchText, ignoreCase = true)
            // indexOfEnd represents the index at which the keyword ends
            val indexOfEnd = indexOfStart + searchText.length
            spannableString.setSpan(ForegroundColorSpan(ThemeUtils.getData(R.attr.searchHighlight, holder.itemView.context)),indexOfStart,indexOfEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The brand row reuses the room_name_item layout and its room_name text view.
            holder.itemView.findViewById<TextView>(R.id.room_name).setText(spannableString)

            holder.itemView.setOnClickListener {
                selectListener(brands[position])
            }
        }

        // inflates the itemView and returns View Holder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandListViewHolder {
            return BrandListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.room_name_item, parent,false))
        }
    }

    /**
     * The saved "downloading" flag makes onCreate restart the download after recreation.
     * dialogType and the category text let onViewCreated reopen the right picker.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("dialogType",dialogType)
        outState.putBoolean("downloading", mLoadingDialog?.isShowing == true)
        val categoryField = view?.findViewById<TextInputEditText>(R.id.select_category_field)
        if (categoryField != null)
            outState.putString("category",categoryField.text.toString())
    }

    /**
     * Dismisses a showing picker so its window is not left attached, stops any running download
     * and closes the loading dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.apply { if (isShowing) dismiss() }
        fetchDisposable?.dispose()
        mLoadingDialog?.dismiss()
    }

    /**
     * Hides the force-local item and the room items while this screen owns the toolbar.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.force_local_item)?.isVisible = false
        hideRoomMenus()
    }

    /**
     * The preview is rebuilt only when both fields hold text, because its image lookup needs the
     * category. The force-local item is hidden here and shown again in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (!TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.select_brand_field).text) &&
            !TextUtils.isEmpty(requireView().findViewById<TextInputEditText>(R.id.select_category_field).text))
            setAppliancePreview()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false
    }

    /**
     * Restores the force-local item for whichever screen is shown next.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = true
    }

}
