/*
 * Collects an email, a country code with a mobile number, and a password for a new account, checks
 * them locally, then looks them up in DynamoDB tables before handing a filled Profile to the next
 * screen. Losing focus on the email or mobile field starts a background lookup early, and each
 * result lands in the checkEmail or checkMobile state string; regaining focus resets that string
 * to NORESPONSE. On submit, validateData runs first, then the email lookup reruns unless its state
 * is NOTFOUND, and an email NOTFOUND chains into the mobile lookup, which navigates on its own
 * NOTFOUND. Lookups run on the RxJava io scheduler and their results are handled on the main
 * thread, where they show errors, dismiss the loading dialog or open a confirmation dialog.
 */
package com.syroza.internetofthings.views.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.utility.ActivityExtKt;
import com.syroza.internetofthings.utility.AlertManager;
import com.syroza.internetofthings.utility.CountryCodeUtilKt;
import com.syroza.internetofthings.utility.KeyboardUtil;
import com.syroza.internetofthings.utility.NetworkConnectionDetector;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.utility.ValidationUtil;
import com.syroza.internetofthings.views.BaseActivity;
import com.syroza.internetofthings.views.customviews.BoxDialog;
import com.syroza.internetofthings.views.customviews.ButtonView;
import com.syroza.internetofthings.views.customviews.LoadingDialog;
import com.google.android.material.textfield.TextInputEditText;

import androidx.transition.TransitionManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The signing up screen is implemented in this Activity
 */
public final class SignUpActivity extends BaseActivity {

  /**
   * Created only in onSubmit before a lookup chain, so it stays null until the first submit; every
   * dismiss site checks for null because focus-triggered lookups can finish before any dialog
   * exists.
   */
  private LoadingDialog mLoadingDialog;
  /**
   * Nothing in this class writes to it; it is only exposed through getMaster.
   */
  private final Master master = new Master();
  /**
   * A single instance reused on each navigation, so every call to goToNextActivity overwrites the
   * same object before it is put in the intent.
   */
  private final Profile profile = new Profile();

    //mobile response from AWS DB.
    //Possible responses are: NORESPONSE, NOTFOUND, ONLYMOBILEFOUND, MOBILEEMAILFOUND, EXCEPTION
    private String checkMobile = "NORESPONSE";

    //email response from AWS DB.
    //Possible responses are: NORESPONSE, FOUND, NOTFOUND, EXCEPTION
    private String checkEmail = "NORESPONSE";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Acts only on a successful result from the country picker started with COUNTRY_CODE_REQUEST;
    // a cancelled pick leaves the code and the filters unchanged.
    if (resultCode == Activity.RESULT_OK && requestCode == COUNTRY_CODE_REQUEST && data != null) {
      String countryCode = data.getStringExtra(CountryCodeUtilKt.getCOUNTRY_CODE());
      ((TextView) findViewById(R.id.country_code_field)).setText(countryCode);

      // For +91 the mobile field is capped at 10 characters, and any text already longer is cut to
      // its first 10, e.g. "98765432101" becomes "9876543210"; for any other code the filter array
      // is emptied, which removes every filter on the field.
      if (Intrinsics.areEqual(countryCode, "+91")) {
        ((TextInputEditText) findViewById(R.id.mobile_field)).setFilters(new InputFilter.LengthFilter[] {new InputFilter.LengthFilter(10)});
        String mobileNumber = StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString();
        if (mobileNumber.length() > 10) {
          TextInputEditText textInputEditText = (TextInputEditText) findViewById(R.id.mobile_field);
          String substring = mobileNumber.substring(0, 10);
          textInputEditText.setText(substring);
        }
      }else{
        ((TextInputEditText) findViewById(R.id.mobile_field)).setFilters(new InputFilter[0]);
      }

    }
    // Called for every result so request codes not handled here still reach the base class.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before setContentView so the inflated layout picks it up.
    setTheme(ThemeUtils.Companion.getThemeRes(this));
    ActivityExtKt.setOrientationLock(this);
    setContentView(R.layout.activity_signup);

    ((TextInputEditText) findViewById(R.id.email_field)).setOnFocusChangeListener((view, hasFocus) -> {
      // Losing focus with a non-empty, valid email and a wifi or mobile connection starts a lookup
      // with isCallFromNext false, so the result only sets checkEmail and error text and never
      // navigates; an invalid email shows the error at once.
      if (!hasFocus) {
        String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText());

        if (!String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText()).isEmpty()) {
          if (ValidationUtil.Companion.validateEmail(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText())).toString())) {
            // only when the device is connected
            int status = NetworkConnectionDetector.Companion.getConnectivityStatus(SignUpActivity.this);
            if (status == NetworkConnectionDetector.TYPE_WIFI || status == NetworkConnectionDetector.TYPE_MOBILE) {
              if (NetworkConnectionDetector.Companion.getConnectivityStatus(this) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                // checking email in the DB
                startProcessToCheckEmail(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText())).toString(), false);
              }
            }
          }else{
            ((TextView) findViewById(R.id.email_error)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.email_error)).setText(getResources().getString(R.string.enter_valid_email));
          }
        }
      }else{
        Log.d("signup==","email field typing..");
        //clear email error when user clicks on the email field
        ((TextView) findViewById(R.id.email_error)).setVisibility(View.GONE);
        // Resetting the state forces a fresh lookup on the next submit, since onSubmit skips the
        // email check only when the state is NOTFOUND.
        checkEmail = "NORESPONSE";
      }
    });

    ((TextInputEditText) findViewById(R.id.mobile_field)).setOnFocusChangeListener((view, hasFocus) -> {
      // This focus check always uses validatePhone, whatever the country code; validateData
      // applies validatePhone only for +91 and a length check otherwise.
      if (!hasFocus) {
        if (!String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText()).isEmpty()
            && ValidationUtil.Companion.validatePhone(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString())) {
          // only when the device is connected
          int status = NetworkConnectionDetector.Companion.getConnectivityStatus(SignUpActivity.this);
          if (status == NetworkConnectionDetector.TYPE_WIFI || status == NetworkConnectionDetector.TYPE_MOBILE) {
            // The early mobile lookup passes isCallFromNext false, so a NOTFOUND result only
            // records the state and does not navigate.
            if (NetworkConnectionDetector.Companion.getConnectivityStatus(this) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
              // checking mobile number in the DB
              startProcessToCheckMobileNumber(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText())).toString(),
                  StringsKt.trim(((TextView) findViewById(R.id.country_code_field)).getText().toString()).toString(),StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString(),false);
            }
          }
        }else{
          ((TextView) findViewById(R.id.mobile_error)).setVisibility(View.VISIBLE);
          ((TextView) findViewById(R.id.mobile_error)).setText(getResources().getString(R.string.enter_valid_phone));
        }
      }else{
        //clear mobile number error when user clicks on the mobile number field
        ((TextView) findViewById(R.id.mobile_error)).setVisibility(View.GONE);
        // Cleared so that a changed number is looked up again on the next submit.
        checkMobile = "NORESPONSE";
      }
    });

    ((TextInputEditText) findViewById(R.id.password_field)).setOnFocusChangeListener((view, hasFocus) -> {
      // Focus moves the hint icon up and shrinks it; leaving the field moves it back only when the
      // field is empty.
      if (hasFocus) { // when password field got focused
        hoverUp();
      } else {
        // The password error is shown here only when the field is empty on losing focus.
        if (((TextInputEditText) findViewById(R.id.password_field)).length() == 0) {
          settleDown();
          if (StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.password_field)).getText())).toString().length() == 0 || ValidationUtil.Companion.validatePassword(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.password_field)).getText())).toString())) {
            ((TextView) findViewById(R.id.password_error)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.password_error)).setText(getResources().getString(R.string.enter_valid_password));
          }
        }
      }
    });

    ((ImageView) findViewById(R.id.password_hint)).setOnClickListener(v -> {
      // Shows the help panel in place of the hint icon; the touch listener on the screen view
      // hides it again.
      findViewById(R.id.password_help).setVisibility(View.VISIBLE);
      ((ImageView) findViewById(R.id.password_hint)).setVisibility(View.GONE);
    });

    initKeyBoardListener();

    TextInputEditText mobileField = findViewById(R.id.mobile_field);
    ImageView mobileClearField = findViewById(R.id.mobile_clear_field);
    TextFieldExtensionsKt.setUpWithClearField(mobileField, mobileClearField);

    TextView mobileError = findViewById(R.id.mobile_error);
    TextFieldExtensionsKt.setUpClearErrorOnType(mobileField, mobileError);

    ((TextInputEditText) findViewById(R.id.email_field)).setSingleLine();

    TextInputEditText emailField = findViewById(R.id.email_field);
    TextView emailError = findViewById(R.id.email_error);
    TextFieldExtensionsKt.setUpClearErrorOnType(emailField, emailError);

    ImageView emailClearField = findViewById(R.id.email_clear_field);
    TextFieldExtensionsKt.setUpWithClearField(emailField, emailClearField);

    ((TextInputEditText) findViewById(R.id.password_field)).setSingleLine();
    ((TextInputEditText) findViewById(R.id.confirm_password_field)).setSingleLine();

    TextInputEditText passwordField = findViewById(R.id.password_field);
    TextView passwordError = findViewById(R.id.password_error);
    TextFieldExtensionsKt.setUpClearErrorOnType(passwordField, passwordError);

    CheckBox showHideText = findViewById(R.id.show_hide_text);
    // Both password fields are passed, so the one checkbox is set up against the password and its
    // confirmation together.
    TextFieldExtensionsKt.setUpWithShowHideText(passwordField, showHideText, ((TextInputEditText) findViewById(R.id.confirm_password_field)));

    TextInputEditText confirmPasswordField = findViewById(R.id.confirm_password_field);
    TextView confirmPasswordError = findViewById(R.id.confirm_password_error);
    TextFieldExtensionsKt.setUpClearErrorOnType(confirmPasswordField, confirmPasswordError);

    ((TextView) findViewById(R.id.country_code_field)).setOnClickListener(v -> {
      // The current code is sent under the same extra key the result is read from, and the reply
      // comes back through onActivityResult with COUNTRY_CODE_REQUEST.
      Intent intent = new Intent(SignUpActivity.this, CountryCodeActivity.class);
      intent.putExtra(CountryCodeUtilKt.getCOUNTRY_CODE(), StringsKt.trim(((TextView) findViewById(R.id.country_code_field)).getText().toString()).toString());
      startActivityForResult(intent, COUNTRY_CODE_REQUEST);
    });

    ((TextView) findViewById(R.id.sign_in_text)).setOnClickListener(v -> finish());

    // A touch outside the help panel's hit rectangle hides the panel and restores the hint icon.
    findViewById(R.id.screen).setOnTouchListener((v, e) -> {
      Rect outRect = new Rect();
      findViewById(R.id.password_help).getHitRect(outRect);
      if (!outRect.contains((int) e.getX(), (int) e.getY())) {
        findViewById(R.id.password_help).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.password_hint)).setVisibility(View.VISIBLE);
      }
      // Returning false leaves the touch unconsumed, so normal touch handling continues.
      return false;
    });

    setUpSubmitListener();
  }

  private void setUpSubmitListener() {
    // Shared by both submit views: it hides the keyboard, switches the layout to its
    // keyboard-hidden form, then runs onSubmit.
    Function1<View, Unit> handler = new Function1<View, Unit>() {
      public void onSubmitClick(View it) {
        KeyboardUtil.Companion.dismissKeyboard(SignUpActivity.this);
        // Called directly so submit_text and the sign-in group reappear without waiting for a
        // keyboard visibility callback.
        onKeyboardVisiblityChange(false);
        onSubmit();
      }

      @Override
      public Unit invoke(View view) {
        onSubmitClick(view);
        return Unit.INSTANCE;
      }
    };

    ((TextView) findViewById(R.id.submit_text)).setOnClickListener(view -> handler.invoke(view));

    ((ButtonView) findViewById(R.id.submit_button)).setOnClickListener(view -> handler.invoke(view));
  }

  // Validates email, mobile number, password and the confirmed password; shows the first error found.
  private boolean validateData() {
    // Checks in a fixed order (email, mobile, password, confirmation) and stops at the first
    // failure, making only that error view visible; returns true only when all four pass.
    TextView errorView;
    int id;
    String message;

    if (!ValidationUtil.Companion.validateEmail(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText())).toString())) {
      // Starting a delayed transition before the error view becomes visible animates the layout
      // shift it causes.
      TransitionManager.beginDelayedTransition(((ConstraintLayout) findViewById(R.id.rootLayout)));
      id = R.id.email_error;
      errorView = findViewById(id);
      message = getResources().getString(R.string.enter_valid_email);
    } else {
      // With +91 the number must pass validatePhone; with any other code the trimmed number only
      // needs 6 or more characters, e.g. "12345" fails and "123456" passes.
      if (Intrinsics.areEqual(((TextView) findViewById(R.id.country_code_field)).getText().toString(), "+91") ?
                      !ValidationUtil.Companion.validatePhone(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString()) : StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString().length() < 6) {
        TransitionManager.beginDelayedTransition(((ConstraintLayout) findViewById(R.id.rootLayout)));
        id = R.id.mobile_error;
        errorView = findViewById(id);
        message = getResources().getString(R.string.enter_valid_phone);
      } else {
        if (!ValidationUtil.Companion.validatePassword(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.password_field)).getText())).toString())) {
          TransitionManager.beginDelayedTransition(((ConstraintLayout) findViewById(R.id.rootLayout)));
          id = R.id.password_error;
        } else {
          // Both values are trimmed before comparing, so "abc1 " and "abc1" count as matching.
          if (Intrinsics.areEqual(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.password_field)).getText())).toString(), StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.confirm_password_field)).getText())).toString())) {
            return true;
          }
          TransitionManager.beginDelayedTransition(((ConstraintLayout) findViewById(R.id.rootLayout)));
          id = R.id.confirm_password_error;
        }
        ((TextView) findViewById(id)).setVisibility(View.VISIBLE);
        return false;
      }
    }
    errorView.setText(message);
    ((TextView) findViewById(id)).setVisibility(View.VISIBLE);
    return false;
  }

  // Validates the form, then checks the email and mobile number in the DB before moving on.
  private void onSubmit() {
    // Connectivity is read before validation, but the offline alert is only shown once the form is
    // valid.
    int connectivityStatus = NetworkConnectionDetector.Companion.getConnectivityStatus(this);
    Log.d("signup==", "in onSubmit checkEmail = " + checkEmail + " checkMobile = " + checkMobile);
    if (validateData()) {
      if (connectivityStatus != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
        // Only the NOTFOUND state skips a lookup: NORESPONSE, FOUND or EXCEPTION for the email
        // reruns the email check, which chains into the mobile check, and any mobile state except
        // NOTFOUND reruns just the mobile check. Both reruns pass isCallFromNext true so a clean
        // result navigates.
        if (checkEmail.equals("NOTFOUND")) {
          if (checkMobile.equals("NOTFOUND")) {
            goToNextActivity();
          } else {
            // A new dialog is created on each submit; the lookup callbacks dismiss it or change
            // its message.
            mLoadingDialog = new LoadingDialog(this, R.string.verifying_mobile);
            mLoadingDialog.show();
            // checks phone number in the DB
            startProcessToCheckMobileNumber(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText())).toString(),
                StringsKt.trim(((TextView) findViewById(R.id.country_code_field)).getText().toString()).toString(),
                StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString(),
                true);
          }
        } else {
          mLoadingDialog = new LoadingDialog(this, R.string.verifying_email);
          mLoadingDialog.show();
          // checks email in the DB
          startProcessToCheckEmail(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.email_field)).getText())).toString(), true);
        }
      } else {
        String title = getResources().getString(R.string.error);
        String message = getResources().getString(R.string.please_check_your_internet_connection);
        AlertManager.Companion.showOkAlert(this, title, message);
      }
    }
  }

  @Override
  public void onKeyboardVisiblityChange(boolean visible) {
    // With the keyboard up the bottom submit text and the sign-in group hide and the inline submit
    // button shows; the view scrolls by the logo's y plus its height, e.g. y 40 and height 120
    // scroll 160 pixels, which moves the logo out of view.
    if (visible) {
      ((TextView) findViewById(R.id.submit_text)).setVisibility(View.GONE);
      ((Group) findViewById(R.id.already_have_an_account_group)).setVisibility(View.GONE);
      ((ButtonView) findViewById(R.id.submit_button)).setVisibility(View.VISIBLE);
      ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
      int y = (int) ((ImageView) findViewById(R.id.logo_with_name_signup)).getY();
      scrollView.scrollBy(0,y + ((ImageView) findViewById(R.id.logo_with_name_signup)).getHeight());
    } else {
      ((TextView) findViewById(R.id.submit_text)).setVisibility(View.VISIBLE);
      ((Group) findViewById(R.id.already_have_an_account_group)).setVisibility(View.VISIBLE);
      ((ButtonView) findViewById(R.id.submit_button)).setVisibility(View.GONE);
    }
  }

    /**
     * Returns "found" or "notfound" from a load by the email key, or "exception" on any error or
     * when no credentials are obtained.
     */
    private String checkInVerificationTable(String email) {
        // Runs on the io thread. A DynamoDBMappingException is dropped without logging, while
        // other exceptions are printed; both end in "exception".
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = manager.getCredentials(this);
            String result = "exception";
            if(credentials != null) {
                // The cast expects the caching provider subtype; any other provider throws
                // ClassCastException, which the generic catch turns into "exception".
                DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);
                // A load by hash key returns null when no item has that key, which is read as
                // "notfound".
                VerificationMapper verificationMapper = dynamoDBMapper.load(VerificationMapper.class, email);
                result = (verificationMapper!= null) ? "found" : "notfound";
            }
            return result;
        } catch(DynamoDBMappingException e) {
            ;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "exception";
    }

    //searches the profile table for the mobile number (country code + number)
    //and checks whether a record also carries the entered email
    private String checkInProfileTable(String email, String countryCode, String mobileInput) {
        // Returns "mobileEmailFound", "onlyMobileFound", "notfound" or "exception", exactly as the
        // mixed-case strings that startProcessToCheckMobileNumber compares against.
        try {
            Manager manager = Manager.Companion.objectCreationMethod();
            CognitoCredentialsProvider credentials = manager.getCredentials(this);
            String result = "exception";
            if(credentials != null) {
                DynamoDBMapper dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);
                // The stored key joins code and number with a hyphen, e.g. "+91" and "9876543210"
                // give "+91-9876543210".
                String mobileNumber = countryCode+"-"+mobileInput;
                ProfileMapper hashProfileMapper = new ProfileMapper();
                hashProfileMapper.setMobileNumber(mobileNumber);
                DynamoDBQueryExpression<ProfileMapper> dynamoDBQueryExpression = new DynamoDBQueryExpression<ProfileMapper>()
                        .withHashKeyValues(hashProfileMapper);
                // Queries by hash key only, so every profile with this mobile number is returned.
                PaginatedList<ProfileMapper> pageList = dynamoDBMapper.query(ProfileMapper.class, dynamoDBQueryExpression);
                if(pageList != null && pageList.size() > 0){
                    // Records with this mobile number were found in the profile table;
                    // check whether one of them also carries the email entered by the user
                   for(ProfileMapper tempProfileMapper : pageList){
                       if(StringsKt.equals(tempProfileMapper.getEmail(), email, true)
                               && StringsKt.equals(tempProfileMapper.getMobileNumber(), mobileNumber, false) ){
                           return "mobileEmailFound";
                       }else{
                           // Case Where A MOBILE_NUMBER RECORD IS FOUND
                           // BUT THE EMAIL PAIRED WITH SAME MOBILE NUMBER IN THE RECORD DOESN'T MATCH
                           // WITH USER PROVIDED EMAIL
                           result = "onlyMobileFound";
                       }
                   }
                } else {
                    result = "notfound";
                }
            }
            return result;

        } catch(DynamoDBMappingException e) {
            ;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "exception";
    }

  //checks the mobile number against the profile table in the background
  public final void startProcessToCheckMobileNumber(String email, String countryCode, String mobileNum, boolean isCallFromNext) {
    // The table lookup runs on the io scheduler and the result is observed on the main thread, so
    // each runOnUiThread below runs its block straight away.
    Observable.fromCallable(() -> {
        return (checkInProfileTable(email, countryCode, mobileNum));
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
        if (s != null) {
            Log.d("signup==","s in startProcessToCheckMobileNumber=="+s);
            if(s.equals("onlyMobileFound")){
                // The state is set before the dialog so that the dialog's yes choice can overwrite
                // it with NOTFOUND.
                checkMobile = "ONLYMOBILEFOUND";
                runOnUiThread(() -> {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    //show error about mobile number being linked to other emails
                    ((TextView) findViewById(R.id.mobile_error)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.mobile_error)).setText(getResources().getString(R.string.mobile_num_exists_and_linked_to_other_emails));

                    // ask the user whether to go on with this mobile number
                    showAlertWhenLinkedMobNoFound(email);
                });
            }else if(s.equals("mobileEmailFound")){
                // Both fields get errors; a later submit reruns the mobile lookup because the
                // state is not NOTFOUND.
                checkMobile = "MOBILEEMAILFOUND";
                runOnUiThread(() -> {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    //show error about mobile number and email are already exists
                    ((TextView) findViewById(R.id.mobile_error)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.mobile_error)).setText(getResources().getString(R.string.phone_number_already_exists));

                    ((TextView) findViewById(R.id.email_error)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.email_error)).setText(getResources().getString(R.string.email_already_exists));
                });
            }else if(s.equals("notfound")){
                // Mobile number is free; move on when called from the submit button
                checkMobile = "NOTFOUND";
                // Here the loading dialog is dismissed by goToNextActivity, reached only when the
                // check came from submit.
                runOnUiThread(() -> {
                    if (isCallFromNext) {
                        goToNextActivity(); // advance state
                    }
                });
            }
            else if(s.equals("exception")){
                // EXCEPTION differs from NOTFOUND, so the next submit retries the mobile lookup.
                checkMobile = "EXCEPTION";
                runOnUiThread(() -> {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                });
            }
        }
    }, e -> {
      // Errors from the stream also set EXCEPTION so the next submit retries.
      checkMobile = "EXCEPTION";
      e.printStackTrace();
    });
  }

  // check email already exists or not
  private void startProcessToCheckEmail(String email, boolean isCallFromNext) {
    // Maps "found" to FOUND with an error, "notfound" to NOTFOUND, and "exception" to EXCEPTION,
    // dismissing the loading dialog except when chaining into the mobile check.
    Observable.fromCallable(() -> {
        return checkInVerificationTable(email);
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
      if (s != null) {
        switch (s) {
          case "found":
            runOnUiThread(() -> {
              // FOUND makes the next submit rerun the email lookup, since only NOTFOUND skips it.
              checkEmail = "FOUND";
              if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
              }
              //show error about email already exists
              ((TextView) findViewById(R.id.email_error)).setVisibility(View.VISIBLE);
              ((TextView) findViewById(R.id.email_error)).setText(getResources().getString(R.string.email_already_exists));
            });
            break;
          case "notfound":
            runOnUiThread(() -> {
              // Set the account availability response
              // This leads the next state of mobile number verification
              checkEmail = "NOTFOUND";
              // When called from submit the same loading dialog stays open with a new message, and
              // the mobile check uses the email just looked up but reads the country code and
              // number as they are now.
              if (isCallFromNext) {
                // Proceed Mobile Number Check
                if (mLoadingDialog != null) {
                  mLoadingDialog.setMessage(R.string.verifying_mobile);
                }
                startProcessToCheckMobileNumber(
                        email, StringsKt.trim(((TextView) findViewById(R.id.country_code_field)).getText().toString()).toString(),
                        StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.mobile_field)).getText())).toString(),
                    true);
              }
              else {
                if (mLoadingDialog != null) {
                  mLoadingDialog.dismiss();
                }
              }
            });
            break;
          case "exception":
            // EXCEPTION makes the next submit retry the email lookup.
            checkEmail = "EXCEPTION";
            runOnUiThread(() -> {
              if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
              }
            });
            break;
        }
      }
    }, e -> {
      // A stream error is handled like an "exception" result: the state is set and the dialog
      // closed.
      runOnUiThread(() -> {
        checkEmail = "EXCEPTION";
        if (mLoadingDialog != null) {
          mLoadingDialog.dismiss();
        }
      });
      e.printStackTrace();
    });
  }

  // Called once the email and mobile number checks pass; moves on to the next screen.
  private void goToNextActivity() {
    // Reached only after both lookups report NOTFOUND, from submit directly or from the mobile
    // check's callback.
    if (mLoadingDialog != null) {
      mLoadingDialog.dismiss();
    }

    profile.setEmail(StringsKt.trim(((TextInputEditText) findViewById(R.id.email_field)).getText().toString()).toString());
    profile.setPassword(StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.password_field)).getText())).toString());
    profile.setCountryCode(StringsKt.trim(((TextView) findViewById(R.id.country_code_field)).getText().toString()).toString());
    profile.setMobileNumber(StringsKt.trim(((TextInputEditText) findViewById(R.id.mobile_field)).getText().toString()).toString());

    Intent intent = new Intent(SignUpActivity.this, PersonalInformationActivity.class);
    // The Profile goes in as an extra keyed by the sign_up string; this activity is not finished,
    // so going back returns to the filled form.
    intent.putExtra(getString(R.string.sign_up), profile);
    startActivity(intent);
  }

  // Alerting the customer what has to be done to proceed
  // if the system bumps with "mobile number linked to other mail Ids"
  private void  showAlertWhenLinkedMobNoFound(String email) {
    // The entered email is formatted into the message text.
    String message = getResources().getString(R.string.mobile_number_linked_to_multiple_emails,email);
    String yesText = getString(R.string.yes);
    // Yes closes the dialog, marks the mobile as NOTFOUND and hides its error but does not
    // navigate; the user must submit again, and that submit skips the mobile lookup if the email
    // state is still NOTFOUND.
    final Function1<Dialog, Unit> yesHandle = new Function1<Dialog, Unit>() {
      public final void onYesClicked(Dialog it) {
        it.dismiss();
        //set mobile No response to be NOTFOUND because the user insists on his/her choice
        checkMobile = "NOTFOUND";
        ((TextView) findViewById(R.id.mobile_error)).setVisibility(View.GONE);
      }

      @Override
      public Unit invoke(Dialog dialog) {
        onYesClicked(dialog);
        return Unit.INSTANCE;
      }
    };

    String noText = getString(R.string.no);
    // No uses the shared instance, which only dismisses the dialog and leaves checkMobile as
    // ONLYMOBILEFOUND, so the next submit looks the number up again.
    DismissDialogAction instance = DismissDialogAction.instance;
    BoxDialog theDialog = new BoxDialog(this, message, yesText, yesHandle, noText, instance);
    theDialog.show();
  }

  // Animation stuffs
  private void hoverUp() {
    ((ImageView) findViewById(R.id.password_hint)).animate().translationX(-((TextInputEditText) findViewById(R.id.password_field)).getWidth() / 10f)
        .translationY(-((TextInputEditText) findViewById(R.id.password_field)).getHeight() / 2f).scaleX(0.8F).scaleY(0.8F).setDuration(200).start();
  }

  // reverse effect comes back to the settle down state.
  private void settleDown() {
    ((ImageView) findViewById(R.id.password_hint)).animate().translationX(0F).translationY(0F).scaleX(1.0F).scaleY(1.0F).setDuration(200).start();
  }

  /**
   * Returns the same mutable instance that goToNextActivity fills and sends.
   */
  public final Profile getProfile() {
    return profile;
  }

  public final Master getMaster() {
    return master;
  }

  /**
   * The companion has no members; the private constructor leaves this field as its only instance.
   */
  public final static Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }
  }

  /**
   * Matched in onActivityResult against the code used to start the country picker; both sites must
   * use this same value.
   */
  private static final int COUNTRY_CODE_REQUEST = 2000;
}
