/*
 * Shows the signed-in account's linked accounts and parent accounts from the local database in two
 * lists, and lets the user link a new account or unlink an existing one. Link and unlink requests
 * go to LinkAccountOperation or ParentAccountOperation, and this fragment registers itself as the
 * result listener of both. Their callbacks dismiss the shared loading dialog, reload the matching
 * list from DatabaseManager and show feedback. Login details read from the "LoginPref" shared
 * preferences in onViewCreated decide the self-link check, the card visibility and which limit
 * dialog appears. onViewCreated sets up the lists, operations and preference values that the
 * adapters and click handlers later rely on.
 */
package com.syroza.internetofthings.views.linked_accounts

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.LinkAccountOperation
import com.syroza.internetofthings.dynamoDbOperations.ParentAccountOperation
import com.syroza.internetofthings.models.LinkedAccountsModel
import com.syroza.internetofthings.models.ParentAccountsModel
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import kotlinx.android.synthetic.main.link_account_dialog_layout.*
import kotlinx.android.synthetic.main.linked_acc_alert_dialog_2.*
import kotlinx.android.synthetic.main.manage_child_parent_accounts.*

class ManageLinkedAccountsNew : Fragment(), LinkAccountOperation.SetLinkAccountResultListener,
    ParentAccountOperation.SetParentAccountResultListener {


    // Created in onViewCreated; both list-refresh methods and the add dialog's duplicate check
    // read from it.
    private lateinit var mDbManager: DatabaseManager
    // Backing list for LinkedAccountsAdapter. linkedAccView replaces it with a new list rather
    // than changing it in place, which is why a full notifyDataSetChanged follows. Its size is
    // also the count checked against the limit of five.
    private lateinit var linkedAccountsList: ArrayList<LinkedAccountsModel>
    // Backing list for ParentAccountsAdapter, replaced on each parentAccView call.
    private lateinit var parentAccountsList: ArrayList<ParentAccountsModel>
    // Value of the "callFrom" fragment argument, or null when no arguments are given.
    private var fromWhere: String? = null
    // Read from preferences; "child" and "parent" are the values the code branches on for card
    // visibility, limit dialogs and success feedback.
    private var accountType: String? = null
    // The signed-in account's email, sent as the parent with every link and unlink request and
    // compared with the entered email.
    private var parentEmail: String? = null
    // Compared with the entered password so the signed-in account cannot be linked to itself with
    // its own credentials.
    private var parentPassword: String? = null
    // Kept in fields so the success dialog and the migration alert can still quote them when the
    // result arrives later.
    private var enteredChildEmail: String? = null
    private var enteredChildNickName: String? = null

    // Handles both linking and unlinking of linked accounts; the operation string tells the
    // callback which one finished.
    private lateinit var mLinkAccountOperation: LinkAccountOperation
    private lateinit var mParentAccountOperation: ParentAccountOperation
    // One loading dialog shared by all requests: each request replaces it and every result branch
    // dismisses it.
    private var mLoadingDialog: LoadingDialog? = null
    private val LOG_TAG = "LINK_ACCOUNT=="
    // The add-account dialog; a "success" result for a "link" request is what closes it.
    private lateinit var dialog: Dialog

    companion object {
        /**
         * When "callFrom" equals this value, onViewCreated opens the add-account flow straight
         * away.
         */
        const val ADD_LINKED_ACCOUNT = "com.syroza.internetofthings.ADD_LINKED_ACCOUNT"
        const val MANAGE_LINKED_ACCOUNT = "com.syroza.internetofthings.MANAGE_LINKED_ACCOUNT"
    }

    // Lists linkedAccountsList, one row per account with nickname, email and an unlink action.
    inner class LinkedAccountsAdapter :
        RecyclerView.Adapter<LinkedAccountsAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.linked_account_item, parent, false)

            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return linkedAccountsList.size
        }

        /**
         * Rows are looked up with findViewById on each bind. The click listener uses the position
         * given at bind time to pick which account to unlink.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val nickNameText = holder.itemView.findViewById<TextView>(R.id.account_nickname)
            nickNameText.text = linkedAccountsList[position].linkedNickName
            val emailText = holder.itemView.findViewById<TextView>(R.id.account_email)
            emailText.text = linkedAccountsList[position].linkedEmail
            val unlinkText = holder.itemView.findViewById<TextView>(R.id.unlink_text)
            unlinkText.setOnClickListener {
                AlertManager.showAlert(
                    context,
                    null,
                    "Do you want to unlink ${linkedAccountsList[position].linkedEmail}",
                    R.string.yes,
                    { dialog, _ ->
                        mLoadingDialog = LoadingDialog(activity!!, R.string.unlinking_account)
                        mLoadingDialog?.show()
                        // Unlinking uses the same request as linking with the operation "unlink"
                        // and the stored credentials of that row's account. The result comes back
                        // through onLinkAccountResultListenerCalled.
                        mLinkAccountOperation.fetchVerificationTableForChild(
                            linkedAccountsList[position].linkedEmail,
                            linkedAccountsList[position].linkedPassword,
                            linkedAccountsList[position].linkedNickName,
                            "unlink",
                            parentEmail!!
                        )
                        dialog.dismiss()
                    },
                    R.string.no, { dialog, _ -> dialog.dismiss() })

            }
        }
    }

    // Lists parentAccountsList with the same row layout as linked accounts; the nickname field
    // shows deviceNickname.
    inner class ParentAccountsAdapter :
        RecyclerView.Adapter<ParentAccountsAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.linked_account_item, parent, false)

            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return parentAccountsList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val nickNameText = holder.itemView.findViewById<TextView>(R.id.account_nickname)
            nickNameText.text = parentAccountsList[position].deviceNickname
            val emailText = holder.itemView.findViewById<TextView>(R.id.account_email)
            emailText.text = parentAccountsList[position].email
            val unlinkText = holder.itemView.findViewById<TextView>(R.id.unlink_text)
            unlinkText.setOnClickListener {
                AlertManager.showAlert(
                    context,
                    null,
                    "Do you want to unlink ${parentAccountsList[position].email}",
                    R.string.yes,
                    { dialog, _ ->
                        mLoadingDialog = LoadingDialog(activity!!, R.string.unlinking_account)
                        mLoadingDialog?.show()
                        // Parent unlinks go through ParentAccountOperation, keyed by email,
                        // deviceId and deviceNickname. The result comes back through
                        // onParentAccountResultListenerCalled.
                        mParentAccountOperation.fetchLinkedAccountTableOfParent(
                            parentAccountsList[position].email,
                            parentAccountsList[position].deviceId,
                            parentAccountsList[position].deviceNickname
                        )
                        dialog.dismiss()
                    },
                    R.string.no, { dialog, _ -> dialog.dismiss() })

            }
        }
    }

    // Reloads linked accounts from the database and refreshes the list. With at least one account
    // the list is shown; with zero, both empty-state texts are shown instead.
    private fun linkedAccView() {
        // Redraw All view
        linkedAccountsList = mDbManager.getAllLinkedAccountsInfo()
        linked_accounts_recycler_view.adapter?.notifyDataSetChanged()
        if (linkedAccountsList.size > 0) {
            linked_accounts_recycler_view.visibility = View.VISIBLE
            no_acc_linked_txt_1.visibility = View.GONE
            no_acc_linked_txt_2.visibility = View.GONE
        } else {
            linked_accounts_recycler_view.visibility = View.GONE
            no_acc_linked_txt_1.visibility = View.VISIBLE
            no_acc_linked_txt_2.visibility = View.VISIBLE
        }
    }

    // Same refresh for parent accounts, with a single empty-state text.
    private fun parentAccView() {
        // Redraw All view
        parentAccountsList = mDbManager.getAllParentAccountsInfo()
        parent_accounts_recycler_view.adapter?.notifyDataSetChanged()
        if (parentAccountsList.size > 0) {
            parent_accounts_recycler_view.visibility = View.VISIBLE
            no_acc_linked_txt_3.visibility = View.GONE
        } else {
            parent_accounts_recycler_view.visibility = View.GONE
            no_acc_linked_txt_3.visibility = View.VISIBLE
        }
    }

    private fun showAddLinkedAccountAlert() {
        // Full-screen and not cancelable by back or outside taps, so only the Cancel button or a
        // successful link closes it.
        dialog = Dialog(context!!)
        dialog.setContentView(R.layout.link_account_dialog_layout)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Wires the clear buttons, the show/hide password toggle and the clearing of each error
        // label when the user types again.
        dialog.email_id_field.setUpWithClearField(dialog.clear_email_field)
        dialog.email_id_field.setUpClearErrorOnType(dialog.email_error)
        dialog.password_field.setUpWithShowHideText(dialog.show_hide_text)
        dialog.password_field.setUpClearErrorOnType(dialog.password_error)
        dialog.nickname_field.setUpWithClearField(dialog.clear_nickname_field)
        dialog.nickname_field.setUpClearErrorOnType(dialog.nickname_error)
        dialog.window?.setGravity(Gravity.TOP)
        dialog.cancel_button.setOnClickListener {
            dialog.dismiss()
        }

        dialog.link_account_button.setOnClickListener {
            // Values are trimmed before use, so leading or trailing spaces never reach the
            // duplicate check or the request.
            enteredChildEmail = dialog.email_id_field.text.toString().trim()
            val enteredChildPassword = dialog.password_field.text.toString().trim()
            enteredChildNickName = dialog.nickname_field.text.toString().trim()

            // A true result is treated as the email already being linked: an error is shown and no
            // request is sent.
            val childEmailLinkedStatus = mDbManager.getLinkedEmaildata(enteredChildEmail!!)
            if (!childEmailLinkedStatus) {
                // A different email proceeds, and so does the same email with a different
                // password. Only the same email with the same password is refused with "Cannot
                // link this email", returning before any request is made.
                if(parentEmail != enteredChildEmail){
                    mLoadingDialog = LoadingDialog(activity!!, R.string.linking_account)
                    mLoadingDialog?.show()
                } else if(parentEmail == enteredChildEmail && parentPassword != enteredChildPassword){
                    mLoadingDialog = LoadingDialog(activity!!, R.string.linking_account)
                    mLoadingDialog?.show()
                } else {
                    dialog.email_error.visibility = View.VISIBLE
                    dialog.email_error.text = "Cannot link this email"
                    return@setOnClickListener
                }
                // Sent with operation "link". On a failure result the add dialog stays open, so
                // the user can correct the entries and try again.
                mLinkAccountOperation.fetchVerificationTableForChild(
                    enteredChildEmail,
                    enteredChildPassword,
                    enteredChildNickName,
                    "link",
                    parentEmail!!
                )
            } else {
                dialog.email_error.visibility = View.VISIBLE
                dialog.email_error.text = "Email already linked"
            }
        }
        dialog.show()
    }

    // Limit notice for child accounts; wraps its content and closes on back or an outside tap.
    private fun showMaxLinkedAccountLimitForChildDialog() {
        val alertDialog = Dialog(context!!)
        alertDialog.setContentView(R.layout.linked_alert_dialog_3)
        alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
    }

    // Limit notice for parent accounts; fills the screen but still closes on back or an outside
    // tap.
    private fun showMaxLinkedAccountLimitForParentDialog() {
        val alertDialog = Dialog(context!!)
        alertDialog.setContentView(R.layout.linked_acc_alert_dialog_1)
        alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
    }

    // Shown only to child accounts after a successful link, with the message built from the
    // entered nickname, entered email and parent email.
    private fun showSuccessDialog() {
        val alertDialog = Dialog(context!!)
        alertDialog.setContentView(R.layout.linked_acc_alert_dialog_2)
        alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.setCancelable(true)
        alertDialog.setCanceledOnTouchOutside(true)

        val message =
            "$enteredChildNickName($enteredChildEmail) is linked successfully with $parentEmail"

        alertDialog.link_acc_alert_2_txt.text = message
        alertDialog.show()
        // Closes itself 500 ms after showing; this runs on the UI thread because the result
        // callback posts there.
        Handler().postDelayed({
            alertDialog.dismiss()
        }, 500)
    }

    // Synthetic view accessors only work after this inflation, which is why all view setup is done
    // in onViewCreated.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.manage_child_parent_accounts, container, false)

    // Posted to the UI thread so it can touch views whichever thread calls it. The isAdded check
    // skips results that arrive after the fragment is detached, where activity!! and context!!
    // would fail.
    override fun onLinkAccountResultListenerCalled(operation: String, result: String) {
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            Log.d(LOG_TAG, "onLinkAccountResultListenerCalled result == $result")
            when (result) {
                "success" -> {
                    mLoadingDialog?.dismiss()
                    linkedAccView()
                    (activity as HomeActivity?)?.notifyLinkedAccountsDataChanged()
                    if(operation == "link"){
                        dialog.dismiss()
                        if (accountType == "child") {
                            showSuccessDialog()
                        } else {
                            Toast.makeText(activity!!, "Account linked successfully", Toast.LENGTH_SHORT).show()
                        }
                    } else if(operation == "unlink"){
                        Toast.makeText(activity!!, "Account unlinked successfully", Toast.LENGTH_SHORT).show()
                    }
                }
                "data_unavailable" -> {
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!,
                        R.string.error,
                        R.string.data_unavailable
                    )
                }
                "show_db_migration_alert" -> {
                    // This message quotes enteredChildEmail, the last email typed into the add
                    // dialog.
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!,
                        "Error",
                        "$enteredChildEmail needs a profile update to access it using the new Zemote app, please login with $enteredChildEmail to update profile, then proceed with linking your accounts."
                    )
                }
                else -> {
                    // Any result string not matched above, including unknown ones, gets the
                    // generic error.
                    mLoadingDialog?.dismiss()
                    AlertManager.showOkAlert(
                        context!!,
                        R.string.error,
                        R.string.something_went_wrong
                    )
                }
            }
        }
    }

    // Only "success" counts as success; every other string dismisses the loading dialog and shows
    // a generic toast without reloading.
    override fun onParentAccountResultListenerCalled(result: String) {
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            Log.d(LOG_TAG, "onParentAccountResultListenerCalled result == $result")
            if (result == "success") {
                mLoadingDialog?.dismiss()
                // The parent list is reloaded from the database, so it reflects whatever the
                // operation stored there.
                parentAccView()
                Toast.makeText(activity!!, "Parent account unlinked successfully", Toast.LENGTH_SHORT).show()
            } else {
                mLoadingDialog?.dismiss()
                Toast.makeText(activity!!, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onStart() {
        // Sets the title while this screen is visible; onStop puts back the settings title.
        super.onStart()
        (activity as HomeActivity?)?.setTitle(R.string.linked_zemote_account)
    }

    override fun onStop() {
        super.onStop()
        (activity as HomeActivity?)?.setTitle(R.string.bottom_settings)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The database manager must exist before the first list refresh below, and that refresh
        // fills linkedAccountsList before the limit checks read its size.
        mDbManager = DatabaseManager(context!!)
        fromWhere = arguments?.getString("callFrom")

        linked_accounts_recycler_view.adapter = LinkedAccountsAdapter()
        linked_accounts_recycler_view.layoutManager = LinearLayoutManager(context)
        linkedAccView()

        parent_accounts_recycler_view.adapter = ParentAccountsAdapter()
        parent_accounts_recycler_view.layoutManager = LinearLayoutManager(context)
        parentAccView()

        // Each operation gets its listener right after creation, before any click or the auto-open
        // below can send a request.
        mLinkAccountOperation = LinkAccountOperation(activity!!)
        mLinkAccountOperation.setMLinkedAccountResultListener(this)
        mParentAccountOperation = ParentAccountOperation(activity!!)
        mParentAccountOperation.setMParentAccountResultListener(this)

        val sharedPreferences = activity!!.getSharedPreferences(
            "LoginPref",
            Context.MODE_PRIVATE
        )
        // Missing keys give null; a null accountType matches neither branch below.
        accountType = sharedPreferences.getString("accountType", null)
        parentEmail = sharedPreferences.getString("email", null)
        parentPassword = sharedPreferences.getString("password", null)
        val parentProfileName = sharedPreferences.getString("profileName", null)
        Log.d("LINK_ACC==", "parentEmail = $parentEmail parentProfileName = $parentProfileName")
        parent_profile_name_txt.text = parentProfileName
        parent_email_txt.text = parentEmail
        // Child accounts hide the card and parent accounts show it; any other value leaves the
        // layout's default.
        if (accountType == "child") {
            card.visibility = View.GONE
        } else if (accountType == "parent") {
            card.visibility = View.VISIBLE
        }

        // The limit is five linked accounts: with 4 the add dialog opens, with 5 a limit dialog
        // opens instead. If accountType is neither "parent" nor "child", nothing is shown.
        if (fromWhere == ADD_LINKED_ACCOUNT) {
            if (linkedAccountsList.size < 5) {
                showAddLinkedAccountAlert()
            }  else {
                if(accountType == "parent"){
                    showMaxLinkedAccountLimitForParentDialog()
                } else if(accountType == "child"){
                    showMaxLinkedAccountLimitForChildDialog()
                }
            }
        }

        // The add button uses the same limit rule as the auto-open above.
        add_linked_acc_button.setOnClickListener{
            if (linkedAccountsList.size < 5) {
                showAddLinkedAccountAlert()
            }  else {
                if(accountType == "parent"){
                    showMaxLinkedAccountLimitForParentDialog()
                } else if(accountType == "child"){
                    showMaxLinkedAccountLimitForChildDialog()
                }
            }
        }

        // The empty-state card starts the add flow too, under the same limit rule.
        no_acc_linked_card.setOnClickListener {
            if (linkedAccountsList.size < 5) {
                showAddLinkedAccountAlert()
            }  else{
                if(accountType == "parent"){
                    showMaxLinkedAccountLimitForParentDialog()
                } else if(accountType == "child"){
                    showMaxLinkedAccountLimitForChildDialog()
                }
            }
        }

        // Consume clicks so they don't fall through to views behind this fragment
        view.setOnClickListener {

        }


    }
}
