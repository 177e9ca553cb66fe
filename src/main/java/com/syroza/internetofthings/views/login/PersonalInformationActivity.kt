/*
 * Collects a user's name and address during sign-up, can fill the address from the device
 * location, and passes the completed profile to the next screen. A Profile arrives serialized in
 * the launching intent under the sign_up string key. Once validation passes, it is filled from the
 * six trimmed fields and sent on under that same key. Tapping the location icon checks permissions
 * first and, once they are granted, runs setAddressFields, whose subscription is kept in
 * addressDisposable and disposed in onDestroy. Leaving by back requires two presses within two
 * seconds.
 */
package com.syroza.internetofthings.views.login

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager

import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.utility.AddressProvider
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.LocationUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setOrientationLock
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.views.configuration.BluetoothConfigurationActivityPartOne
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.textfield.TextInputEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PersonalInformationActivity : AppCompatActivity() {
    /**
     * The default instance is replaced in onCreate; the launching intent must carry a Profile
     * under the sign_up key, or the non-null cast there throws.
     */
    private var profile = Profile()
    /**
     * Holds the address lookup subscription so it can be disposed after a result and again in
     * onDestroy.
     */
    private var addressDisposable: Disposable? = null
    /**
     * Kept so that both the success and error paths of the lookup can dismiss the dialog.
     */
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Handler callback.
     */
    private var backPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /* Applying theme and locking orientation */
        setTheme(ThemeUtils.getThemeRes(this))
        setOrientationLock(this)
        /* Setting the layout */
        setContentView(R.layout.activity_personal_information)
        /* Initializing UI component */
        val nameField: TextInputEditText = findViewById(R.id.name_field)
        // Name, city, state and pincode stay single-line, while the two address lines are allowed
        // to wrap.
        nameField.setSingleLine()
        val cityField: TextInputEditText = findViewById(R.id.city_field)
        cityField.setSingleLine()
        val stateField: TextInputEditText = findViewById(R.id.state_field)
        stateField.setSingleLine()
        val pincodeField: TextInputEditText = findViewById(R.id.pincode)
        pincodeField.setSingleLine()
        val addressLine1Field: TextInputEditText = findViewById(R.id.address_line_1)
        addressLine1Field.setSingleLine(false)
        val addressLine2Field: TextInputEditText = findViewById(R.id.address_line_2)
        addressLine2Field.setSingleLine(false)

        /* Setting listeners for input fields */
        val nameErrorText: TextView = findViewById(R.id.name_error)
        // Pairs each field with the error TextView that validateData makes visible, through
        // setUpClearErrorOnType.
        nameField.setUpClearErrorOnType(nameErrorText)
        val cityErrorText: TextView = findViewById(R.id.city_error)
        cityField.setUpClearErrorOnType(cityErrorText)
        val stateErrorText: TextView = findViewById(R.id.state_error)
        stateField.setUpClearErrorOnType(stateErrorText)
        val pincodeErrorText: TextView = findViewById(R.id.pincode_error)
        pincodeField.setUpClearErrorOnType(pincodeErrorText)
        val addressLine1ErrorText: TextView = findViewById(R.id.address_line_1_error)
        addressLine1Field.setUpClearErrorOnType(addressLine1ErrorText)
        val addressLine2ErrorText: TextView = findViewById(R.id.address_line_2_error)
        addressLine2Field.setUpClearErrorOnType(addressLine2ErrorText)
        /*
        Getting the additional information from the intent.
         */
        profile = intent.getSerializableExtra(getString(R.string.sign_up)) as Profile
        // If any permission is missing, it is requested and the lookup is left to
        // onRequestPermissionsResult; otherwise the address is fetched at once.
        val myLocation: ImageView = findViewById(R.id.my_location)
        myLocation.setOnClickListener {
            if (!hasPermissions())
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE)
            else
                setAddressFields()
        }
        val buttonNext: ButtonView = findViewById(R.id.next_button)
        buttonNext.setOnClickListener {
            // Fields are copied only after validation passes; latitude, longitude and homeLocation
            // are set only if a location lookup succeeded earlier.
            if (validateData()) {
                profile.addressPartOne =
                    addressLine1Field.text.toString().trim()
                profile.addressPartTwo =
                    addressLine2Field.text.toString().trim()
                profile.city = cityField.text.toString().trim()
                profile.state = stateField.text.toString().trim()
                profile.pincode = pincodeField.text.toString().trim()
                profile.name = nameField.text.toString().trim()
                // Every profile leaving this screen gets the same flagStatus and rollId values.
                profile.flagStatus = "1000000"
                profile.rollId = 1
                // Only an exact "+91" country code goes to OTP verification; any other value, for
                // example "+1", goes straight to Bluetooth configuration.
                val intent =
                    if (profile.countryCode == "+91")
                        Intent(this, OtpVerificationActivity::class.java)
                    else Intent(this, BluetoothConfigurationActivityPartOne::class.java)

                // The profile goes out under the key it was read from, and finish removes this
                // screen from the back stack.
                intent.putExtra(getString(R.string.sign_up), profile)
                intent.putExtra("addNewDevice", false)
                startActivity(intent)
                finish()

            }
        }

    }

    /**
     * Disposing here stops a lookup still in flight from writing into the views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        addressDisposable?.dispose()
    }

    /*Checks for permission*/
    private fun hasPermissions(): Boolean {
        // Returns false at the first permission not granted, so both INTERNET and
        // ACCESS_FINE_LOCATION must be held for true.
        for (permission in PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun setAddressFields() {
        // With location services off, an OK alert is shown and the method returns before any
        // dialog or subscription is created.
        if (!LocationUtil.isLocationOn(this)) {
            AlertManager.showOkAlert(
                this,
                0,
                R.string.please_turn_on_your_location_service
            )
            return
        }
        Log.d(TAG, "Requesting Address")
        // The dialog is shown through showFor with 10000 ms and a lambda that shows the same
        // "Location not found" toast as the error path.
        mLoadingDialog =
            LoadingDialog(
                this,
                R.string.fetching_address
            ).showFor(10000L) {
                Toast.makeText(this, "Location not found", Toast.LENGTH_SHORT).show()
            }
        // observeOn(Schedulers.io()) delivers both callbacks on an IO thread, which is why the
        // view updates inside them are wrapped in runOnUiThread.
        addressDisposable = AddressProvider(this)
            .getAddress()
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.from(Looper.getMainLooper()))
            .subscribe({
                Log.d(TAG, "Setting Address")
                runOnUiThread {
                    // Coordinates are stored as strings, and the radius is always "1000".
                    profile.latitude = it.latitude.toString()
                    profile.longitude = it.longitude.toString()
                    profile.locationRadius = "1000"
                    // cleanAddress splits the first address line into two parts; a single trailing
                    // comma is dropped from each, so "12 Main St," becomes "12 Main St".
                    val addressLines =
                        AddressProvider.cleanAddress(it.address.getAddressLine(0), it.address)
                    findViewById<TextInputEditText>(R.id.address_line_1).setText(
                        if (addressLines.first!!.last() == ',') addressLines.first!!.substring(
                            0,
                            addressLines.first!!.length - 1
                        ) else addressLines.first
                    )
                    findViewById<TextInputEditText>(R.id.address_line_2).setText(
                        if (addressLines.second.last() == ',') addressLines.second.substring(
                            0,
                            addressLines.second.length - 1
                        ) else addressLines.second
                    )
                    // This reads the fields back after they are set, so it joins the comma-trimmed
                    // lines with a comma, for example "12 Main St,Park Road".
                    profile.homeLocation = "${
                        findViewById<TextInputEditText>(R.id.address_line_1)
                            .text.toString()
                    },${
                        findViewById<TextInputEditText>(R.id.address_line_2)
                            .text.toString()
                    }"
                    // Postal code, locality and admin area fill the pincode, city and state
                    // fields.
                    findViewById<TextInputEditText>(R.id.pincode).setText(it.address.postalCode)
                    findViewById<TextInputEditText>(R.id.city_field).setText(it.address.locality)
                    findViewById<TextInputEditText>(R.id.state_field).setText(it.address.adminArea)
                }
                // The subscription is released after the first address is received.
                addressDisposable?.dispose()
                mLoadingDialog?.dismiss()
            }, {
                // On failure the error is logged, and a toast and dialog dismissal are posted to
                // the UI thread.
                Log.d(TAG, "Exception : ${it.javaClass} -> ${it.localizedMessage}")
                runOnUiThread {
                    Toast.makeText(this, "Location not found", Toast.LENGTH_SHORT).show()
                    mLoadingDialog?.dismiss()
                }
            })
    }

    private fun validateData(): Boolean {
        val errorTextView: TextView
        if (!ValidationUtil.validateName(findViewById<TextInputEditText>(R.id.name_field).text.toString())) {
            // Starting the transition before the visibility change makes the error text animate
            // in.
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(
                    R.id.personal_info_root
                )
            )
            errorTextView = findViewById(R.id.name_error)
        } else if (!ValidationUtil.validateAddress(findViewById<TextInputEditText>(R.id.address_line_1).text.toString())) {
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(
                    R.id.personal_info_root
                )
            )
            errorTextView = findViewById(R.id.address_line_1_error)
        } else if (!ValidationUtil.validateAddress(findViewById<TextInputEditText>(R.id.address_line_2).text.toString())) {
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(
                    R.id.personal_info_root
                )
            )
            errorTextView = findViewById(R.id.address_line_2_error)
        } else if (!ValidationUtil.validatePincode(findViewById<TextInputEditText>(R.id.pincode).text.toString())) {
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(
                    R.id.personal_info_root
                )
            )
            errorTextView = findViewById(R.id.pincode_error)
        } else if (!ValidationUtil.validateName(findViewById<TextInputEditText>(R.id.city_field).text.toString())) {
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(
                    R.id.personal_info_root
                )
            )
            errorTextView = findViewById(R.id.city_error)
        } else if (!ValidationUtil.validateName(findViewById<TextInputEditText>(R.id.state_field).text.toString())) {
            TransitionManager.beginDelayedTransition(
                findViewById<ConstraintLayout>(
                    R.id.personal_info_root
                )
            )
            errorTextView = findViewById(R.id.state_error)
        } else {
            return true
        }
        // The single place where the chosen error view is revealed.
        errorTextView.visibility = View.VISIBLE
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the request made from the location icon is handled; when a request is interrupted
        // the result arrays are empty, which the check below guards against.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            val invalidPermissions = mutableListOf<String>()
            // grantResults and permissions share indices, so each denied result is matched to its
            // permission name.
            for ((index, result) in grantResults.withIndex()) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    invalidPermissions.add(permissions[index])
                }
            }
            // The address lookup is attempted only when every requested permission was granted.
            if (grantResults.isNotEmpty() && invalidPermissions.isEmpty())
                setAddressFields()
        }
    }

    /**
     * The first press arms the flag and shows a toast; a second press within 2000 ms performs the
     * normal back action, and after that the cycle starts over.
     */
    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
        } else {
            backPressedOnce = true
            Toast.makeText(this, "One more back press will take you to Homescreen.", Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ backPressedOnce = false }, 2000)
        }
    }


    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise this screen's own request.
         */
        private const val PERMISSION_REQUEST_CODE = 1000
        /**
         * hasPermissions checks both permissions and the location icon requests them together.
         */
        private val PERMISSIONS = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        /**
         * Log tag for the address lookup messages.
         */
        private const val TAG = "__PersonalInformation"
    }
}
