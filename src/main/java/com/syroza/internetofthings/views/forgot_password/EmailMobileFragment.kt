/*
 * Lets the user enter an email or a mobile number to begin password recovery. An email goes
 * straight to the OTP screen with no lookup. A mobile number is looked up in the profile table on
 * a background thread, and the linked emails found decide the next step: one email leads to the
 * OTP screen, several lead to a screen for choosing among them, and none gives an alert. A loading
 * dialog is shown just before the lookup and is dismissed in each result and error branch.
 */
package com.syroza.internetofthings.views.forgot_password

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList
import com.syroza.internetofthings.R
import com.syroza.internetofthings.dynamodbMapper.Manager
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * [EmailMobileFragment]
 * Responsible to get the user email id or mobile number
 */
class EmailMobileFragment : Fragment() {

    /**
     * Created only on the mobile path, with a new instance per lookup; it stays null until the
     * first lookup, so the safe-call dismissals do nothing before then.
     */
    private var mLoadingDialog: LoadingDialog? = null

    // Get all the elements of Profile Table List based on key and value
    private fun getEmailFromProfileTable(countryCode: String, mobileNumber: String): ArrayList<String> {

        // Stays empty when no credentials are returned, which the caller treats the same as "no
        // account found".
        val emailList = ArrayList<String>()

        //Create instance for DynamoDB Object Mapper
        try {

            val mapper: DynamoDBMapper?

            val manager = Manager.objectCreationMethod()
            // Needs the fragment to be attached; if it is not, the exception goes to the rethrow
            // below and then to the subscriber's error branch.
            val awsCredentials = manager.getCredentials(context!!)

            if (awsCredentials != null) {
                // Credentials of any other type make this cast throw, which also ends in the error
                // branch.
                mapper = manager.initDynamoClient(awsCredentials as CognitoCachingCredentialsProvider)

                // The table key joins code and number with a hyphen, so "+91" and "9876543210"
                // become "+91-9876543210".
                val correctedMobileNumber = countryCode + "-" + mobileNumber

                // Only the hash key is set on this probe object, so the query returns every
                // profile item stored under that mobile number.
                val profile = ProfileMapper()
                profile.mobileNumber = correctedMobileNumber

                //Query expression to get request data
                val queryExpression = DynamoDBQueryExpression<ProfileMapper>()
                    .withHashKeyValues(profile)

                // A PaginatedList can fetch later pages as items are indexed, which is acceptable
                // here because this method runs on the IO scheduler.
                val itemList: PaginatedList<ProfileMapper> = mapper.query(ProfileMapper::class.java, queryExpression)
                if (itemList != null && itemList.size > 0) {
                    for (i in 0 until itemList.size) {
                        val item: ProfileMapper = itemList[i]
                        // Collect the email address of each item
                        val email = item.email ?: continue
                        emailList.add(email)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrowing lets fromCallable deliver the failure to the error callback, which shows
            // the database alert.
            throw e
        }

        return emailList
    }

    /**
     * The Disposable returned by subscribe is not stored, so this lint check is silenced.
     */
    @SuppressLint("CheckResult")
    private fun startProcessToGetAllLinkedEmails(countryCode: String, mobileNumber: String) {

        // The lookup runs on the IO scheduler, and its result list, or its error, is delivered on
        // the main thread.
        Observable.fromCallable { getEmailFromProfileTable(countryCode, mobileNumber) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { list: List<String>? ->
                    // Hides loading dialog and navigate to next screen
                    if (list != null && list.isNotEmpty()) {
                        // With exactly one email, the OTP screen gets the mobile number, isEmail =
                        // false, and that email.
                        if (list.size == 1) {
                            // Because of activity?., nothing runs, including the dialog dismissal,
                            // if the fragment is no longer attached to an activity.
                            this.activity?.runOnUiThread {
                                mLoadingDialog?.dismiss()
                                val action =
                                    EmailMobileFragmentDirections.actionEmailMobileFragmentToOtpFragment(
                                        mobile = mobileNumber,
                                        isEmail = false,
                                        email = list[0])
                                findNavController().navigate(action)
                            }
                        } else if (list.size > 1) {
                            this.activity?.runOnUiThread {
                                mLoadingDialog?.dismiss()
                                // With several emails, all of them are passed as an array so the
                                // next screen can offer a choice.
                                val emailList: Array<String> = list.toTypedArray()
                                val action =
                                    EmailMobileFragmentDirections.actionEmailMobileFragmentToMultipleEmailFragment(
                                        emailList = emailList, mobile = mobileNumber)
                                findNavController().navigate(action)
                            }
                        }
                    } else {
                        // Reached when no profile matched, when no matching profile had an email,
                        // or when no credentials were available.
                        this.activity?.runOnUiThread {
                            mLoadingDialog?.dismiss()
                            AlertManager.showOkAlert(context!!, R.string.error, R.string.account_with_entered_credentials_not_available)
                        }
                    }
                },
                {
                    this.activity?.runOnUiThread {
                        mLoadingDialog?.dismiss()
                        AlertManager.showOkAlert(context!!, R.string.error, R.string.unable_to_accessdb)
                    }
                    it.printStackTrace()
                }
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_email_mobile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Next button listener
        requireView().findViewById<ButtonView>(R.id.em_next_button).setOnClickListener {
            // The offline check comes first, so no lookup or navigation happens without a
            // connection.
            if (NetworkConnectionDetector.getConnectivityStatus(activity!!) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                AlertManager.showOkAlert(context!!, R.string.error, R.string.looks_like_you_are_offline)
            } else {
                //To make text in field as email or phone number
                val emailMobileField = requireView().findViewById<EditText>(R.id.email_mobile_field)
                // Trimming keeps leading or trailing spaces from failing both validators.
                val emailOrMobile = emailMobileField.text.toString().trim()

                //Checking for email and mobile number is valid or not
                if (ValidationUtil.validatePhone(emailOrMobile)) {
                    mLoadingDialog = LoadingDialog(context!!, R.string.verify_credentials)
                    mLoadingDialog!!.show()
                    // The country code is fixed here, so every number is looked up as
                    // "+91-<number>".
                    startProcessToGetAllLinkedEmails("+91", emailOrMobile)
                } else if (ValidationUtil.validateEmail(emailOrMobile)) {
                    // The email path skips the lookup and sends an empty mobile, which replaces
                    // the "NA" default.
                    val action =
                        EmailMobileFragmentDirections.actionEmailMobileFragmentToOtpFragment(
                            mobile = "",
                            isEmail = true,
                            email = emailOrMobile)
                    findNavController().navigate(action)
                } else {
                    // Reached only when the input is neither a valid phone number nor a valid
                    // email.
                    requireView().findViewById<TextView>(R.id.email_mobile_error).visibility = View.VISIBLE
                }
            }
        }

        // "clear" button listener to edit email or mobile
        val emailMobileField = requireView().findViewById<EditText>(R.id.email_mobile_field)
        val clearView = requireView().findViewById<ImageView>(R.id.em_clear_field)
        // Links the clear icon to the field, and the next line hands the error label to the
        // on-type helper.
        emailMobileField.setUpWithClearField(clearView)
        emailMobileField.setUpClearErrorOnType(requireView().findViewById<TextView>(R.id.email_mobile_error))
    }
}
