/*
 * Connects an Android app to AWS IoT over MQTT for a list of device serial numbers. It listens on
 * each device shadow's accepted topics and turns reported shadow values into database writes and
 * UI callback messages. awsConnection starts the chain: it creates a fresh MQTT manager, and
 * getCredentials builds a control client and loads or creates the client certificate.
 * getConnection then connects and, once the status is Connected, subscribes and optionally
 * publishes a ping. Replies on shadow/get/accepted, on shadow/update/accepted and from HTTP shadow
 * reads in SendEmailTask go through similar parsing. Callbacks live in the static
 * AWSConnectionClassWithFeedback.callBackHashMap, and every manager created stays in the static
 * mManagerList until awsDisconnect removes it.
 */
package com.syroza.internetofthings.aws;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.amazonaws.services.iotdata.AWSIotDataClient;
import com.amazonaws.services.iotdata.model.GetThingShadowRequest;
import com.amazonaws.services.iotdata.model.GetThingShadowResult;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LockSettingsModel;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.models.ResponseTimeModel;
import com.syroza.internetofthings.utility.CallbackForUI;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.views.lock.LockHomeFragment;
import com.syroza.internetofthings.views.settings.ModuleInfoFragment;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;



import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one current MQTT manager and one serial-number list. Calling awsConnection
 * again replaces both, while managers created by earlier calls stay registered in the static list.
 */
public class AWSSubscriptionAndFeedback {
    // --- Constants to modify per your configuration ---

    // Customer specific IoT endpoint
    private String END_POINT = "iot-endpoint.example";

    // Name of the AWS IoT policy to attach to a newly created certificate
    private static final String AWS_IOT_POLICY_NAME = "zemote_policy";

    // Region of AWS IoT
    private static final Regions MY_REGION = Regions.AP_SOUTHEAST_1;

    // Filename of KeyStore file on the filesystem
    private static final String KEYSTORE_NAME = "iot_keystore";

    // Password for the private key in the KeyStore
    private static final String KEYSTORE_PASSWORD = "password";

    // Certificate and key aliases in the KeyStore
    private static final String CERTIFICATE_ID = "default";

    /**
     * Control-plane client built in getCredentials. It is called only from the background thread
     * that creates a new certificate and attaches the policy.
     */
    private AWSIotClient mIotAndroidClient;
    private String LOG_TAG = "aws==";

    /**
     * Set to the app's internal files directory, so the keystore file is read from and written to
     * app-private storage.
     */
    private String keystorePath;
    private String keystoreName;

    private String keystorePassword;
    private String certificateId;

    /**
     * Replaced on every awsConnection call. The publish and subscribe observables read this field
     * when they run, not when they are built, so they use whichever manager is current at that
     * moment.
     */
    private AWSIotMqttManager mqttManager;
    /**
     * A new random UUID per awsConnection call, so each MQTT manager connects under a distinct
     * client ID.
     */
    private String clientId;

    /**
     * Stays null until a stored certificate is loaded or a new one is created. getConnection
     * passes it to connect, and both paths in getCredentials set it before calling getConnection.
     */
    private KeyStore clientKeyStore = null;
    private Context context;
    /**
     * Ping flag given to awsConnection. Only the value "Yes", compared without regard to case,
     * makes a successful connection publish the ping update. A null value would throw inside the
     * connection callback.
     */
    private String toPing;
    /**
     * Static, so it collects managers from every instance. awsDisconnect therefore disconnects all
     * of them, not only those created by the instance it is called on.
     */
    private static ArrayList<AWSIotMqttManager> mManagerList = new ArrayList<>();
    /**
     * Serial numbers that decide which device topics are subscribed to, requested or pinged. Each
     * method filters this list by its own substrings, such as srm or NA.
     */
    private ArrayList<String> mSerialNumberList = new ArrayList<>();
    private DatabaseManager dbManager;

    /**
     * Only stores the context and opens a DatabaseManager. No network work happens until
     * awsConnection is called.
     */
    public AWSSubscriptionAndFeedback(Context context) {
        this.context = context;
        dbManager = new DatabaseManager(context);
    }


    /**
     * Stores the ping flag and the serial list, creates a new MQTT manager with a fresh client ID
     * and the "iot" endpoint, registers it in the static list, then hands off to getCredentials,
     * which eventually connects. The list is kept by reference, so changes the caller makes later
     * are seen by the subscribe and publish methods.
     */
    public void awsConnection(String ping, ArrayList<String> list) {
        toPing = ping;
        mSerialNumberList = list;
        Log.d("aws==", "srNumList==" + mSerialNumberList);
        clientId = UUID.randomUUID().toString();
        mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));
        // Registered before any connection attempt, so awsDisconnect can reach this manager even
        // when certificate creation or the connection never succeeds.
        mManagerList.add(mqttManager);
        Log.d(LOG_TAG, "cleintId== " + clientId);
        Log.d(LOG_TAG, "mqtt object created");
        getCredentials();
    }

    /**
     * Connects the current manager with clientKeyStore and reacts only to the Connected status.
     * Other statuses fall through the switch with no action. Whenever the callback reports
     * Connected, both subscription groups and the optional ping run again.
     */
    private void getConnection() {
        Log.d("testSubs", "within getConnection");
        try {
            mqttManager.connect(
                    clientKeyStore, (status, throwable) -> {
                        switch (status) {
                            case Connected:
                                Log.d("aws==", "aws status is connected in AWSConnectionTest");
                                // Update-accepted subscriptions are requested before get-accepted
                                // ones. Each subscription is made only if
                                // AWSConnectionClassWithFeedback.statusIOTconnection is 2 at the
                                // moment its observable runs on the io scheduler.
                                awsSubscribeToUpdateAccepted();
                                awsSubscribeToGetAccepted();
                                try {
                                    // The half-second pause gives the asynchronous subscriptions
                                    // started just above time to be registered before the ping
                                    // below asks devices for updates. The replies to that ping
                                    // arrive on the topics those subscriptions cover.
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (toPing.equalsIgnoreCase("Yes")) {
                                    getCurrentStatus();
                                }
                                break;
                        }
                    });

        } catch (final Exception e) {
            // Errors thrown while starting the connection are only logged. The caller is not told,
            // and no retry is made from here.
            Log.e(LOG_TAG, "Connection error.", e);
        }
    }

    /**
     * Builds the IoT control client and configures the manager, then gets a client certificate. It
     * uses the on-disk keystore when it holds the "default" alias; otherwise it creates and
     * registers a new certificate on a background thread. Both paths end in getConnection, so this
     * must run after awsConnection has created mqttManager.
     */
    private void getCredentials() {
        final CognitoCachingCredentialsProvider credentialsProvider = Manager.credentialsProvider(context,
                EmailUtil.AWS_CREDENTIALS, // Identity Pool ID
                MY_REGION // Region
        );

        Region region = Region.getRegion(MY_REGION);
        mIotAndroidClient = new AWSIotClient(credentialsProvider);
        mIotAndroidClient.setRegion(region);
        // An "iotcontrol" host setting, when one is present, overrides the endpoint that setRegion
        // derived just above. setRegion must come first, because calling it afterwards would
        // replace the custom endpoint.
        if (HostSettings.get("iotcontrol", null) != null) mIotAndroidClient.setEndpoint(HostSettings.get("iotcontrol", null));

        keystorePath = context.getFilesDir().getPath();
        keystoreName = KEYSTORE_NAME;
        keystorePassword = KEYSTORE_PASSWORD;
        certificateId = CERTIFICATE_ID;

        // Metrics are turned off, -1 allows unlimited automatic reconnect attempts, and the
        // keep-alive is 10 seconds. These settings must be applied before connect is called in
        // getConnection.
        mqttManager.setMetricsIsEnabled(false);
        mqttManager.setMaxAutoReconnectAttempts(-1);
        mqttManager.setKeepAlive(10);

        // To load cert/key from keystore on filesystem
        try {
            // Both the keystore file and the alias must exist. A file without the alias, or any
            // exception while reading it, leaves clientKeyStore null, and the code falls through
            // to creating a new certificate.
            if (AWSIotKeystoreHelper.isKeystorePresent(keystorePath, keystoreName)) {
                if (AWSIotKeystoreHelper.keystoreContainsAlias(certificateId, keystorePath, keystoreName, keystorePassword)) {
                    Log.d(LOG_TAG, "Certificate " + certificateId + " found in keystore - using for MQTT.");
                    // load keystore from file into memory to pass on connection
                    clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId, keystorePath, keystoreName, keystorePassword);
                } else {
                    Log.d(LOG_TAG, "Key/cert " + certificateId + " not found in keystore.");
                }
            } else {
                Log.d(LOG_TAG, "Keystore " + keystorePath + "/" + keystoreName + " not found.");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "An error occurred retrieving cert/key from keystore.", e);
        }
        // clientKeyStore is still null here only when no usable stored certificate was found by
        // the block above.
        if (clientKeyStore == null) {
            Log.d(LOG_TAG, "Cert/key was not found in keystore - creating new key and certificate.");
            // The blocking AWS calls run on a new thread, which then connects. getCredentials
            // returns before any connection is attempted on this path.
            new Thread(() -> {
                try {
                    // to create cert and key
                    CreateKeysAndCertificateRequest createKeysAndCertificateRequest = new CreateKeysAndCertificateRequest();
                    // The certificate is created as active, so it can authenticate as soon as the
                    // policy is attached and the keystore is loaded.
                    createKeysAndCertificateRequest.setSetAsActive(true);
                    CreateKeysAndCertificateResult createKeysAndCertificateResult;
                    createKeysAndCertificateResult = mIotAndroidClient.createKeysAndCertificate(createKeysAndCertificateRequest);
                    Log.i(LOG_TAG, "Cert ID: " +
                            createKeysAndCertificateResult.getCertificateId() +
                            " created.");
                    // store in keystore for use in MQTT client
                    AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificateId,
                            createKeysAndCertificateResult.getCertificatePem(),
                            createKeysAndCertificateResult.getKeyPair().getPrivateKey(),
                            keystorePath, keystoreName, keystorePassword);

                    // load keystore from file into memory to pass on connection
                    clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId,
                            keystorePath, keystoreName, keystorePassword);
                    // to attach the policy to cert
                    AttachPolicyRequest attachPolicyRequest = new AttachPolicyRequest();
                    // The policy is attached to the new certificate's ARN. The certificate is
                    // saved under the same "default" alias, so later runs find it in the keystore
                    // and skip this whole block.
                    attachPolicyRequest.setPolicyName(AWS_IOT_POLICY_NAME);
                    attachPolicyRequest.setTarget(createKeysAndCertificateResult.getCertificateArn());
                    mIotAndroidClient.attachPolicy(attachPolicyRequest);
                    Log.d(LOG_TAG, "before getConnection");
                    // Any exception above, from creation through policy attachment, skips this
                    // call, so no connection is made on this run. The failure is only logged.
                    getConnection();
                } catch (Exception e) {
                    Log.d(LOG_TAG,
                            "Exception occurred when generating new private key and certificate.", e);
                }
            }).start();
        } else {
            Log.d(LOG_TAG, "before getConnection in else condition");
            // On the stored-certificate path, the connection starts synchronously on the thread
            // that called awsConnection.
            getConnection();
        }

    }

    /**
     * Subscribes to shadow/get/accepted for each serial containing srm, wrm, wsm, mrm or slm, with
     * one observable per serial on the io scheduler. Each inner observable completes without
     * emitting, so the merged stream only signals completion. The Disposable returned by subscribe
     * is dropped, which is why CheckResult is suppressed.
     */
    @SuppressLint("CheckResult")
    private void awsSubscribeToGetAccepted() {
        ArrayList<Observable<String>> list=new ArrayList<>();
        for(String serialNumber : mSerialNumberList){
            // contains matches anywhere in the serial, so a serial such as "abcslm01" qualifies,
            // as does any serial holding one of these letter groups in the middle.
            if(serialNumber.contains("srm")
            || serialNumber.contains("wrm")
            || serialNumber.contains("wsm")
            || serialNumber.contains("mrm")
            || serialNumber.contains("slm")){
                list.add(subscribe_to_topic_get_accepted(serialNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            }
        }

        // With an empty list, merge completes at once and nothing is subscribed.
        Observable.merge(list)
                .doOnComplete(() -> {
                }).subscribe(s -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Subscribes to shadow/update/accepted for every serial in the list except those containing
     * NA. The logging onNext below never receives a value, because the inner observables only
     * complete.
     */
    @SuppressLint("CheckResult")
    private void awsSubscribeToUpdateAccepted() {
        Log.d("aws==","in awsSubscribeToUpdateAccepted");
        ArrayList<Observable<String>> list=new ArrayList<>();
        for(String serialNumber : mSerialNumberList){
            // Any serial containing the letters NA, uppercase and anywhere in the string, is left
            // out of the update subscriptions.
            if(!serialNumber.contains("NA")){
                list.add(subscribe_to_topic_update_accepted(serialNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            }
        }

        Observable.merge(list)
                .doOnComplete(() -> {
                }).subscribe(s -> {
            Log.d("testSubs", "response in accept " + s);
        }, Throwable::printStackTrace);
    }

    /**
     * Errors from disconnect() are caught and logged, so e.onComplete() is still reached for this manager.
     */
    private Observable<String> disconnectToAWS(AWSIotMqttManager mManager) {
        // Emits no items. Completion alone is what lets the merge in awsDisconnect finish.
        return Observable.create(e -> {
            try {
                mManager.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onComplete();
        });
    }

    /**
     * Disconnects every manager in the static list in parallel on the io scheduler. The list is
     * copied first, so managers added while the disconnects run are left registered. Once all
     * disconnects complete, only the copied managers are removed. Example: with three managers
     * registered, three disconnects run, and all three are removed after the last one completes.
     */
    @SuppressLint("CheckResult")
    public void awsDisconnect() {
        ArrayList<Observable<String>> list=new ArrayList<>();
        ArrayList<AWSIotMqttManager> managers = new ArrayList<>(mManagerList);
        for (AWSIotMqttManager manager : managers) {
            list.add(disconnectToAWS(manager)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        }
        Observable.merge(list)
                .doOnComplete(() -> {
                    // Runs on the main thread, because every inner observable is observed there
                    // before the merge. removeAll removes only the managers captured in the copy.
                    mManagerList.removeAll(managers);
                }).subscribe(s -> {
        }, Throwable::printStackTrace);
    }


    /**
     * Publishes a desired PING update to every serial that contains none of srm, wrm, wsm, slm or
     * s4m. Serials containing mrm are not excluded by this filter. A device reply, if one comes,
     * arrives on shadow/update/accepted, where a reported PING of Ok triggers
     * lightFanDimmPowerParsing.
     */
    @SuppressLint("CheckResult")
    public void getCurrentStatus() {
        ArrayList<Observable<String>> list=new ArrayList<>();
        for(String serialNumber:mSerialNumberList){
            if(!serialNumber.contains("srm") && !serialNumber.contains("wrm")
                    && !serialNumber.contains("wsm") && !serialNumber.contains("slm") && !serialNumber.contains("s4m")) {
                Log.d(LOG_TAG,"srNum=="+serialNumber);
                // The payload is a shadow document whose desired state holds PING set to ping.
                // publish_to_topic_update sends it at QoS 0, so no delivery confirmation is
                // awaited.
                list.add(publish_to_topic_update(serialNumber, "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            }
        }

        Observable.merge(list)
                .doOnComplete(() -> {
                }).subscribe(s -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Requests the full shadow for serials containing srm, wrm, wsm or mrm by publishing an empty
     * message to shadow/get. Replies come on shadow/get/accepted, which awsSubscribeToGetAccepted
     * covers for these serials and also for slm. slm serials are not requested here.
     */
    @SuppressLint("CheckResult")
    public void getIRandSLMCurrentStatus() {
        ArrayList<Observable<String>> list=new ArrayList<>();
        for(String serialNumber : mSerialNumberList){
            if(serialNumber.contains("srm")
                    || serialNumber.contains("wrm")
                    || serialNumber.contains("wsm")
                    || serialNumber.contains("mrm")){
                list.add(publish_to_topic_get(serialNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            }
        }

        Observable.merge(list)
                .doOnComplete(() -> {
                }).subscribe(s -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Reads one serial's shadow over HTTP rather than MQTT, on an AsyncTask background thread. The
     * results reach the database and the UI callbacks through the same kind of parsing as the MQTT
     * replies.
     */
    public void getShadow(String serialNumber) {
        new SendEmailTask(context, serialNumber).execute();
    }

    /**
     * A non-static inner class, so doInBackground can use the outer dbManager and parsing helpers.
     * While the task runs, it keeps a reference to the outer instance.
     */
    public class SendEmailTask extends AsyncTask<Void, Void, Void> {

        Context appContext;
        String serialNumber;

        public SendEmailTask(Context context, String serialNumber) {
            appContext = context;
            this.serialNumber = serialNumber;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                CognitoCachingCredentialsProvider credentialsProvider = Manager.credentialsProvider(appContext,
                        EmailUtil.AWS_CREDENTIALS, // Identity Pool ID
                        MY_REGION // Region
                );
                AWSIotDataClient iotDataClient =
                        new AWSIotDataClient(credentialsProvider);
                // Uses the "iotdata" host setting, with END_POINT as the second argument to
                // HostSettings.get.
                iotDataClient.setEndpoint(HostSettings.get("iotdata", END_POINT));


                GetThingShadowRequest getThingShadowRequest = new GetThingShadowRequest();
                getThingShadowRequest.setThingName(serialNumber);
                GetThingShadowResult result = iotDataClient.getThingShadow(getThingShadowRequest);

                // The payload is a ByteBuffer. remaining() sizes the array, and get() copies from
                // the buffer's current position into it.
                byte[] bytes = new byte[result.getPayload().remaining()];
                result.getPayload().get(bytes);
                try {
                    String response = new String(bytes, "UTF-8");
                    Log.d("slm==", "response of get serialNumber == " + serialNumber + " response == " + response);

                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // state is read as a string and then parsed again into an object. A shadow
                        // with no state key throws here, and the failure is only logged by the
                        // catch further down.
                        String state = jsonObj.getString("state");
                        JSONObject jsonObj1 = new JSONObject(state);

                        // Only reported values are handled. A shadow holding desired values alone
                        // causes no database write and no UI message, and its response time is not
                        // recorded.
                        if (jsonObj1.has("reported")) {
                            try {
                                JSONObject jsonObj3 = jsonObj1.getJSONObject("reported");

                                // version defaults to 0 when the shadow has none. The response
                                // time is recorded before any key is parsed, so it is stored even
                                // when a later key throws.
                                int version = 0;
                                if (jsonObj.has("version")) {
                                    Log.e("version==", "reported JSON Object has version =" + jsonObj.get("version"));
                                    version = jsonObj.getInt("version");
                                }
                                updateLastResponseData(serialNumber, version);

                                // Any of ZBSEQ, CYPARAM or AUPARAM triggers parseZdpData, which
                                // stores only the keys that are actually present.
                                if (jsonObj3.has("ZBSEQ") || jsonObj3.has("CYPARAM") || jsonObj3.has("AUPARAM")) {
                                    parseZdpData(jsonObj3, serialNumber);
                                }

                                // A reported UAT is forwarded as "UAT-" plus its value, and the
                                // no-UAT flag on LockHomeFragment is cleared. Once cleared, the
                                // RSSI branch below sends SHADOW data rather than NO-SHADOW.
                                if (jsonObj3.has("UAT")) {
                                    String paramValue;
                                    paramValue = jsonObj3.getString("UAT");
                                    Log.d("slm==", "in aws class paramValue==" + paramValue);
                                    String paramValue1 = "UAT-" + paramValue;
                                    Log.d("InformListener", "For UAT");
                                    LockHomeFragment.setIfNoUATInLockShadow(false);
                                    informListenersForUI(serialNumber, paramValue1);
                                }


                                // RSSI handling runs only when the lock screen's no-UAT flag or
                                // ModuleInfoFragment's ping flag is set. WMAC, ONTIME and CV must
                                // also be present, because a missing one makes getString throw,
                                // and the catch below then skips all keys after this point.
                                if (LockHomeFragment.getIfNoUATInLockShadow()||ModuleInfoFragment.getPingFromModuleInfo()) {
                                    if (jsonObj3.has("RSSI")) {
                                        String paramValue = jsonObj3.getString("RSSI");
                                        String paramValue1 = jsonObj3.getString("WMAC");
                                        String paramValue2 = jsonObj3.getString("ONTIME");
                                        String paramValue3 = jsonObj3.getString("CV");

                                        if (LockHomeFragment.getIfNoUATInLockShadow())
                                            informListenersForUI(serialNumber, "NO-SHADOW");
                                        else{
                                            // Example: RSSI -60, WMAC m, ONTIME 5 and CV 2 produce
                                            // the message "SHADOW;-60;m;5;2".
                                            informListenersForUI(serialNumber, "SHADOW;" + paramValue+";"+paramValue1+";"+paramValue2+";"+paramValue3);
                                        }

                                    }
                                }

                                // AC parameter failures are caught here separately, so they do not
                                // stop the code, MDL, SAVR, SET, LIT and L1 keys handled after
                                // this call.
                                try {
                                    Log.e("ACParams=", "checkForAcParams called.. in subscribeToTopicForSRM_SLM()");
                                    checkForAcParams(serialNumber, jsonObj1, jsonObj3);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                if (jsonObj3.has("code")) {
                                    String paramValue = jsonObj3.getString("code");
                                    // Only a code of ok, in any letter case, is forwarded, and it
                                    // goes out as the plain message OK.
                                    if (paramValue.equalsIgnoreCase("ok")) {
                                        Log.d("InformListener", "For Code OK");
                                        informListenersForUI(serialNumber, "OK");
                                    }
                                }

                                // MDL sets the status of every MDL-type appliance of this serial
                                // to the MDL value, then sends OK so that listeners refresh.
                                if (jsonObj3.has("MDL")) {
                                    String mdl = jsonObj3.getString("MDL");
                                    updateMdlTypeAppliancesStatus(serialNumber, mdl);
                                    Log.d("InformListener", "For MDL");
                                    informListenersForUI(serialNumber, "OK");

                                }
                                if (jsonObj3.has("SAVR")) {
                                    String paramValue = jsonObj3.getString("SAVR");
                                    if (paramValue.equalsIgnoreCase("ok")) {
                                        informListenersForUI(serialNumber, "SAVR-OK");
                                    }
                                }

                                // SET is split into single characters. Indexes 1, 2 and 3 become
                                // the passage mode, vacation mode and volume digits; index 0 is
                                // not read. Example: "0102" gives passage 1, vacation 0 and volume
                                // 2. A value shorter than four characters, or a non-digit at those
                                // indexes, throws and skips the remaining keys.
                                if (jsonObj3.has("SET")) {
                                    String paramValue = jsonObj3.getString("SET");
                                    if (paramValue !=null && !paramValue.isEmpty()){
                                        String[] settingsArray = paramValue.split("(?!^)");
                                        String passageModeVal = settingsArray[1];
                                        String vacationModeVal = settingsArray[2];
                                        String volumeVal = settingsArray[3];
                                        dbManager.updatePassageModeVal(Integer.parseInt(passageModeVal),serialNumber);
                                        dbManager.updateVacationModeVal(Integer.parseInt(vacationModeVal),serialNumber);
                                        dbManager.updateLockVolumeVal(Integer.parseInt(volumeVal),serialNumber);
                                        Log.d("slm==","in aws class passageMode=="+passageModeVal+" vacationMode=="+vacationModeVal+" volumeData=="+volumeVal);
                                    }
                                }


                                if(jsonObj3.has("LIT")){
                                    String paramValue = jsonObj3.getString("LIT");
                                    // A value of ten zero characters stores the light as status 0
                                    // with NA for the start, end and duration. Any other value is
                                    // decoded by position in the else branch.
                                    if(paramValue.equals("0000000000")){
                                        LockSettingsModel settingsModel=new LockSettingsModel();
                                        settingsModel.setLockLightDuration("NA");
                                        settingsModel.setLockLightStartTime("NA");
                                        settingsModel.setLockLightEndTime("NA");
                                        settingsModel.setLockLightStatus("0");
                                        settingsModel.setSerialNumber(serialNumber);
                                        dbManager.saveLightSettingsData(serialNumber,settingsModel);
                                    }else{
                                        // Characters are regrouped in pairs, with the pair order
                                        // swapped for start and end. Example: "1830060045" gives
                                        // start "3018" from indexes 2, 3, 0 and 1, end "0006" from
                                        // 6, 7, 4 and 5, and duration "45" from 8 and 9, stored
                                        // with status 1. A shorter value throws and skips the
                                        // rest.
                                        String[] settingsArray = paramValue.split("(?!^)");
                                        String lockLightStartTimeData = settingsArray[2]+settingsArray[3]+settingsArray[0]+settingsArray[1];
                                        String lockLightEndTimeData = settingsArray[6]+settingsArray[7]+settingsArray[4]+settingsArray[5];
                                        String lockLightDurationData = settingsArray[8]+settingsArray[9];
                                        Log.d("slm==","startTime=="+lockLightStartTimeData+"endTime=="+lockLightEndTimeData+"duration=="+lockLightDurationData);
                                        LockSettingsModel settingsModel=new LockSettingsModel();
                                        settingsModel.setLockLightDuration(lockLightDurationData);
                                        settingsModel.setLockLightStartTime(lockLightStartTimeData);
                                        settingsModel.setLockLightEndTime(lockLightEndTimeData);
                                        settingsModel.setLockLightStatus("1");
                                        settingsModel.setSerialNumber(serialNumber);
                                        dbManager.saveLightSettingsData(serialNumber,settingsModel);
                                    }
                                }
                                // The L1 value must be an integer string. Anything else throws in
                                // parseInt, and the failure is only logged.
                                if(jsonObj3.has("L1")){
                                    String paramValue = jsonObj3.getString("L1");
                                    Log.d("slm==","doorLightValue in aws=="+paramValue);
                                    if (paramValue !=null){
                                        dbManager.updateDoorLightVal(Integer.parseInt(paramValue),serialNumber);
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Only logs. Nothing is handed back to the main thread, because all of the results
            // were already written or sent from doInBackground.
            Log.e("email==", "in onPostExecute..");
        }
    }

    /**
     * Publishes an empty message at QoS 0 to this serial's shadow get topic, using whichever
     * manager is current when the observable runs. Exceptions are logged, and the observable still
     * completes.
     */
    private Observable<String> publish_to_topic_get(String serialNumber) {
        return Observable.create(e -> {
            try {
                String myTopic = "$aws/things/" + serialNumber + "/shadow/get";
                String payLoad = "";
                mqttManager.publishString(payLoad, myTopic, AWSIotMqttQos.QOS0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onComplete();
        });
    }


    /**
     * Public, so callers can push any desired-state JSON to a device. The topic is built from the
     * serial: for example, serial abc gives $aws/things/abc/shadow/update.
     */
    public Observable<String> publish_to_topic_update(String serialNumber, String payLoad) {
        return Observable.create(e -> {
            try {
                String myTopic = "$aws/things/" + serialNumber + "/shadow/update";
                mqttManager.publishString(payLoad, myTopic, AWSIotMqttQos.QOS0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onComplete();
        });
    }

    /**
     * Returns an observable that registers a message callback on shadow/get/accepted for one
     * serial, then completes without emitting. Parsing happens later inside the callback, on the
     * thread the MQTT manager delivers messages on, not on the observable's schedulers.
     */
    private Observable<String> subscribe_to_topic_get_accepted(String serialNumber) {
        return Observable.create(emitter -> {
            try {
                String myTopic = "$aws/things/" + serialNumber + "/shadow/get/accepted";
                // Nothing is subscribed unless AWSConnectionClassWithFeedback.statusIOTconnection
                // equals 2 when this runs. This observable does not retry, so a later change in
                // that status does not subscribe by itself.
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    try {
                        mqttManager.subscribeToTopic(myTopic, AWSIotMqttQos.QOS0, (topic, data) -> {
                            try {
                                String paramValue;

                                try {

                                    // A String built from a charset name declares
                                    // UnsupportedEncodingException, hence the dedicated catch.
                                    // UTF-8 is a standard charset on every Java platform.
                                    String response = new String(data, "UTF-8");

                                    Log.d("slm==", "serialNumber == " + serialNumber + "response == " + response);


                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        String state = jsonObj.getString("state");
                                        JSONObject jsonObj1 = new JSONObject(state);

                                        if (jsonObj1.has("reported")) {

                                            try {
                                                JSONObject jsonObj3 = jsonObj1.getJSONObject("reported");

                                                int version = 0;
                                                if (jsonObj.has("version")) {
                                                    Log.e("version==", "reported JSON Object has version =" + jsonObj.get("version"));
                                                    version = jsonObj.getInt("version");
                                                }
                                                // Every accepted message that has reported values
                                                // refreshes the stored response time and version
                                                // before any other key is parsed.
                                                updateLastResponseData(serialNumber, version);

                                                if (jsonObj3.has("ZBSEQ") || jsonObj3.has("CYPARAM") || jsonObj3.has("AUPARAM")) {
                                                    parseZdpData(jsonObj3, serialNumber);
                                                }

                                                if (jsonObj3.has("UAT")) {
                                                    paramValue = jsonObj3.getString("UAT");

                                                    Log.d(LOG_TAG, "in aws class paramValue==" + paramValue);
                                                    paramValue = "UAT-" + paramValue;
                                                    Log.d(LOG_TAG, "For UAT");
                                                    LockHomeFragment.setIfNoUATInLockShadow(false);
                                                    informListenersForUI(serialNumber, paramValue);
                                                }

                                                // Same flag gate as SendEmailTask, but here the
                                                // message is the RSSI value alone, without WMAC,
                                                // ONTIME or CV, and only RSSI has to be present.
                                                if(LockHomeFragment.getIfNoUATInLockShadow()||ModuleInfoFragment.getPingFromModuleInfo()){
                                                    if (jsonObj3.has("RSSI")) {
                                                            String RSSIvalue = jsonObj3.getString("RSSI");
                                                        if(LockHomeFragment.getIfNoUATInLockShadow())
                                                            informListenersForUI(serialNumber, "NO-SHADOW");
                                                        else {
                                                            informListenersForUI(serialNumber, RSSIvalue);
                                                        }
                                                    }
                                                }

                                                // Any of ZBPARAM0, ZBDEV0 or ZBSTATE0 triggers
                                                // getZbdevData. That call also stores dimming data
                                                // and returns the string sent to listeners.
                                                if(jsonObj3.has("ZBPARAM0") || jsonObj3.has("ZBDEV0") || jsonObj3.has("ZBSTATE0")){
                                                    Log.e("zdp==","subscribe_to_topic_get_accepted()");
                                                    informListenersForUI(serialNumber,getZbdevData(jsonObj3, serialNumber));
                                                }

                                                // ZBECD0 triggers getZbecdData, which collects every
                                                // ZBECD key from index 0 up to the appliance count.
                                                if(jsonObj3.has("ZBECD0")){
                                                    Log.e("zdp==","subscribe_to_topic_get_accepted()");
                                                    informListenersForUI(serialNumber,getZbecdData(jsonObj3, serialNumber));
                                                }

                                                try {
                                                    Log.e("ACParams=", "checkForAcParams called.. in subscribeToTopicForSRM_SLM()");
                                                    checkForAcParams(serialNumber, jsonObj1, jsonObj3);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }

                                                // A code of ok is sent as OK here, whereas the
                                                // update-accepted path sends CODE-OK for the same
                                                // value.
                                                if (jsonObj3.has("code")) {
                                                    paramValue = jsonObj3.getString("code");
                                                    if (paramValue.equalsIgnoreCase("ok")) {
                                                        informListenersForUI(serialNumber, "OK");
                                                    }
                                                }
                                                if (jsonObj3.has("MDL")) {
                                                    String mdl = jsonObj3.getString("MDL");
                                                    updateMdlTypeAppliancesStatus(serialNumber, mdl);
                                                    informListenersForUI(serialNumber, "OK");

                                                }
                                                if (jsonObj3.has("SAVR")) {
                                                    paramValue = jsonObj3.getString("SAVR");
                                                    if (paramValue.equalsIgnoreCase("ok")) {
                                                        informListenersForUI(serialNumber, "SAVR-OK");
                                                    }
                                                }

                                                // SET and LIT are written to the database here, as
                                                // in SendEmailTask. The update-accepted path
                                                // forwards them to listeners as prefixed messages
                                                // instead.
                                                if (jsonObj3.has("SET")) {
                                                    paramValue = jsonObj3.getString("SET");
                                                    if (paramValue != null && !paramValue.isEmpty()) {
                                                        String[] settingsArray = paramValue.split("(?!^)");
                                                        String passageModeVal = settingsArray[1];
                                                        String vacationModeVal = settingsArray[2];
                                                        String volumeVal = settingsArray[3];
                                                        dbManager.updatePassageModeVal(Integer.parseInt(passageModeVal), serialNumber);
                                                        dbManager.updateVacationModeVal(Integer.parseInt(vacationModeVal), serialNumber);
                                                        dbManager.updateLockVolumeVal(Integer.parseInt(volumeVal), serialNumber);
                                                        Log.d(LOG_TAG, "in aws class passageMode==" + passageModeVal + " vacationMode==" + vacationModeVal + " volumeData==" + volumeVal);
                                                    }
                                                }

                                                if (jsonObj3.has("LIT")) {
                                                    paramValue = jsonObj3.getString("LIT");
                                                    if (paramValue.equals("0000000000")) {
                                                        LockSettingsModel settingsModel = new LockSettingsModel();
                                                        settingsModel.setLockLightDuration("NA");
                                                        settingsModel.setLockLightStartTime("NA");
                                                        settingsModel.setLockLightEndTime("NA");
                                                        settingsModel.setLockLightStatus("0");
                                                        settingsModel.setSerialNumber(serialNumber);
                                                        dbManager.saveLightSettingsData(serialNumber, settingsModel);
                                                    } else {
                                                        String[] settingsArray = paramValue.split("(?!^)");
                                                        String lockLightStartTimeData = settingsArray[2] + settingsArray[3] + settingsArray[0] + settingsArray[1];
                                                        String lockLightEndTimeData = settingsArray[6] + settingsArray[7] + settingsArray[4] + settingsArray[5];
                                                        String lockLightDurationData = settingsArray[8] + settingsArray[9];
                                                        Log.d(LOG_TAG, "startTime==" + lockLightStartTimeData + "endTime==" + lockLightEndTimeData + "duration==" + lockLightDurationData);
                                                        LockSettingsModel settingsModel = new LockSettingsModel();
                                                        settingsModel.setLockLightDuration(lockLightDurationData);
                                                        settingsModel.setLockLightStartTime(lockLightStartTimeData);
                                                        settingsModel.setLockLightEndTime(lockLightEndTimeData);
                                                        settingsModel.setLockLightStatus("1");
                                                        settingsModel.setSerialNumber(serialNumber);
                                                        dbManager.saveLightSettingsData(serialNumber, settingsModel);
                                                    }
                                                }

                                                if (jsonObj3.has("L1")) {
                                                    paramValue = jsonObj3.getString("L1");
                                                    Log.d(LOG_TAG, "doorLightValue in aws==" + paramValue);
                                                    if (paramValue != null) {
                                                        dbManager.updateDoorLightVal(Integer.parseInt(paramValue), serialNumber);
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Completion is signalled right after the subscribe call returns, not after the broker
            // confirms the subscription.
            emitter.onComplete();
        });
    }


    /**
     * Registers a callback on shadow/update/accepted for one serial, along with a status callback
     * that only logs. The message handler reacts to both the desired and the reported sections. It
     * forwards many more reported keys to listeners than the get-accepted path, mostly as
     * key-prefixed strings such as "BAT-" or "LIT-".
     */
    private Observable<String> subscribe_to_topic_update_accepted(String serialNumber) {
        return Observable.create(emitter -> {
            try {
                String myTopic = "$aws/things/" + serialNumber + "/shadow/update/accepted";
                // The topic is subscribed only while
                // AWSConnectionClassWithFeedback.statusIOTconnection is 2. Otherwise nothing is
                // subscribed and emitter.onComplete() is still reached.
                if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                    try {
                        // onSuccess and onFailure only log; emitter.onComplete() below does not wait for
                        // either.
                        mqttManager.subscribeToTopic(myTopic, AWSIotMqttQos.QOS0, new AWSIotMqttSubscriptionStatusCallback() {
                            @Override
                            public void onSuccess() {
                                Log.d(LOG_TAG, "successfully subscribed  serialNumber = " + serialNumber);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.d(LOG_TAG, "exception");
                                throwable.printStackTrace();
                            }
                        },
                                (topic, data) -> {
                                    try {
                                        // ParamValue holds raw values read from the payload, and
                                        // paramValue holds the messages built from them; the two
                                        // names differ only in letter case.
                                        String ParamValue;
                                        String paramValue;

                                        try {

                                            String response = new String(data, "UTF-8");

                                            Log.d("zdp==", "  in subscribe_to_topic_update_accepted sceneReq " + serialNumber + " response =" + response);


                                            try {
                                                JSONObject jsonObj = new JSONObject(response);
                                                String state = jsonObj.getString("state");
                                                JSONObject jsonObj1 = new JSONObject(state);

                                                // A desired section makes every listener receive
                                                // subscribeStatus. This happens even when reported
                                                // values are also present in the same message.
                                                if (jsonObj1.has("desired")) {
                                                    informListenersForSubscribe();
                                                }

                                                if (jsonObj1.has("reported")) {


                                                    try {
                                                        JSONObject jsonObj3 = jsonObj1.getJSONObject("reported");
                                                        int version = 0;
                                                        // version defaults to 0 when the message has none,
                                                        // and unlike the other paths it is not logged.
                                                        if (jsonObj.has("version")) {
                                                            version = jsonObj.getInt("version");
                                                        }
                                                        updateLastResponseData(serialNumber, version);
                                                        if (jsonObj3.has("ZBSEQ") || jsonObj3.has("CYPARAM") || jsonObj3.has("AUPARAM")) {
                                                            parseZdpData(jsonObj3, serialNumber);
                                                        }
                                                        // Units produces a JSON message holding
                                                        // unitsResponse and, when Present is also reported,
                                                        // presentResponse. Present alone sends nothing, and
                                                        // an empty Units value sends nothing even if Present
                                                        // was found.
                                                        if (jsonObj3.has("Units")) {
                                                            JSONObject jsonObject = new JSONObject();
                                                            if (jsonObj3.has("Present")) {
                                                                String PresentValue = jsonObj3.getString("Present");
                                                                jsonObject.put("presentResponse", PresentValue);
                                                            }

                                                            String value = jsonObj3.getString("Units");
                                                            if (value != null && !value.isEmpty()) {
                                                                jsonObject.put("unitsResponse", value);
                                                                informListenersForUI(serialNumber, jsonObject.toString());
                                                            }
                                                        }
                                                        // Only a code of ok, in any letter case, is
                                                        // forwarded, as CODE-OK.
                                                        if (jsonObj3.has("code")) {
                                                            paramValue = jsonObj3.getString("code");
                                                            if (paramValue.equalsIgnoreCase("ok")) {
                                                                informListenersForUI(serialNumber, "CODE-OK");
                                                            }
                                                        }

                                                        if (jsonObj3.has("MDL")) {
                                                            paramValue = jsonObj3.getString("MDL");
                                                            updateMdlTypeAppliancesStatus(serialNumber, paramValue);
                                                            informListenersForUI(serialNumber, "OK");

                                                        }

                                                        // A BAT, UAT, SET or LIT value of OK, in any letter
                                                        // case, counts as an acknowledgement and is not
                                                        // forwarded. Other values go out with their key as a
                                                        // prefix; for example, BAT 20 gives "BAT-20".
                                                        if (jsonObj3.has("BAT")) {
                                                            Log.d(LOG_TAG, "in aws class before informListenersForUI(in if) BAT ");
                                                            ParamValue = jsonObj3.getString("BAT");
                                                            if (!ParamValue.equalsIgnoreCase("OK")) {
                                                                paramValue = "BAT-" + ParamValue;
                                                                informListenersForUI(serialNumber, paramValue);
                                                            }
                                                        }
                                                        // The no-UAT flag is cleared whenever UAT is
                                                        // present, even when its value is OK and no message
                                                        // is sent.
                                                        if (jsonObj3.has("UAT")) {
                                                            ParamValue = jsonObj3.getString("UAT");
                                                            if (!ParamValue.equalsIgnoreCase("OK")) {
                                                                Log.d(LOG_TAG, "in aws class before informListenersForUI(in if) UAT");
                                                                paramValue = "UAT-" + ParamValue;
                                                                informListenersForUI(serialNumber, paramValue);
                                                            }
                                                            LockHomeFragment.setIfNoUATInLockShadow(false);
                                                        }

                                                        if (jsonObj3.has("SET")) {
                                                            ParamValue = jsonObj3.getString("SET");
                                                            if (!ParamValue.equalsIgnoreCase("OK")) {
                                                                Log.d(LOG_TAG, "in aws class before informListenersForUI(in if) SET");
                                                                paramValue = "SET-" + ParamValue;
                                                                informListenersForUI(serialNumber, paramValue);
                                                            }
                                                        }
                                                        // NLK has no OK filter, so every NLK value is
                                                        // forwarded with the "NLK-" prefix.
                                                        if (jsonObj3.has("NLK")) {
                                                            ParamValue = jsonObj3.getString("NLK");
                                                            Log.d(LOG_TAG, "in aws class before informListenersForUI(in if) NLK");
                                                            paramValue = "NLK-" + ParamValue;
                                                            informListenersForUI(serialNumber, paramValue);
                                                        }

                                                        if (jsonObj3.has("LIT")) {
                                                            ParamValue = jsonObj3.getString("LIT");
                                                            if (!ParamValue.equalsIgnoreCase("OK")) {
                                                                paramValue = "LIT-" + ParamValue;
                                                                informListenersForUI(serialNumber, paramValue);
                                                            }
                                                        }

                                                        // L1 is forwarded only when the serial's stored lock
                                                        // module count is above 0. For other modules this
                                                        // key is read only by lightFanDimmPowerParsing, and
                                                        // only when PING is Ok.
                                                        if (jsonObj3.has("L1")) {
                                                            int mModType = (dbManager.getModuleTypeDataForSerialNum(serialNumber)).getLockModule();
                                                            if (mModType > 0) {
                                                                ParamValue = jsonObj3.getString("L1");
                                                                paramValue = "L1-" + ParamValue;
                                                                informListenersForUI(serialNumber, paramValue);
                                                            }
                                                        }

                                                        // ST ok without SD sends ST_OK, while ST and SD both
                                                        // ok send ST_OK-SD_OK instead. Because of the SD
                                                        // check, these two messages never go out for the
                                                        // same payload.
                                                        if (jsonObj3.has("ST")) {
                                                            if (!jsonObj3.has("SD") && jsonObj3.getString("ST").equalsIgnoreCase("ok")) {
                                                                informListenersForUI(serialNumber, "ST_OK");
                                                            }
                                                        }

                                                        if (jsonObj3.has("ST") && jsonObj3.has("SD")) {
                                                            paramValue = jsonObj3.getString("SD");
                                                            ParamValue = jsonObj3.getString("ST");
                                                            if (paramValue.equalsIgnoreCase("ok") && ParamValue.equalsIgnoreCase("ok")) {
                                                                informListenersForUI(serialNumber, "ST_OK-SD_OK");
                                                            }
                                                        }

                                                        // SC and SD both ok send SC_OK-SD_OK. This is
                                                        // checked independently of ST, so a payload can
                                                        // produce both this message and ST_OK-SD_OK.
                                                        if (jsonObj3.has("SC") && jsonObj3.has("SD")) {
                                                            paramValue = jsonObj3.getString("SD");
                                                            ParamValue = jsonObj3.getString("SC");
                                                            if (paramValue.equalsIgnoreCase("ok") && ParamValue.equalsIgnoreCase("ok")) {
                                                                informListenersForUI(serialNumber, "SC_OK-SD_OK");
                                                            }
                                                        }

                                                        // Same flag gate as the other paths, but here the
                                                        // message starts with IOT; and carries RSSI, WMAC,
                                                        // ONTIME and CV. For example, -60, m, 5 and 2 give
                                                        // "IOT;-60;m;5;2".
                                                        if(LockHomeFragment.getIfNoUATInLockShadow()||ModuleInfoFragment.getPingFromModuleInfo()){
                                                            if (jsonObj3.has("RSSI")) {
                                                                    String RSSIvalue = jsonObj3.getString("RSSI");
                                                                    String wifiMac = jsonObj3.getString("WMAC");
                                                                    String wifiOntime = jsonObj3.getString("ONTIME");
                                                                    String currentVersion = jsonObj3.getString("CV");
                                                                if(LockHomeFragment.getIfNoUATInLockShadow())
                                                                    informListenersForUI(serialNumber, "NO-SHADOW");
                                                                else {
                                                                    informListenersForUI(serialNumber, "IOT;"+RSSIvalue+";"+wifiMac+";"+wifiOntime+";"+currentVersion);
                                                                }
                                                            }
                                                        }

                                                        if(jsonObj3.has("ZBPARAM0") || jsonObj3.has("ZBDEV0") || jsonObj3.has("ZBSTATE0")){
                                                            Log.e("zdp==","subscribe_to_topic_update_accepted()");
                                                            informListenersForUI(serialNumber,getZbdevData(jsonObj3, serialNumber));
                                                        }

                                                        if(jsonObj3.has("ZBECD0")){
                                                            Log.e("zdpGraph==","subscribe_to_topic_update_accepted()");
                                                            informListenersForUI(serialNumber,getZbecdData(jsonObj3, serialNumber));
                                                        }
                                                        if (jsonObj3.has("SAVR")) {
                                                            paramValue = jsonObj3.getString("SAVR");
                                                            if (paramValue.equalsIgnoreCase("ok")) {
                                                                informListenersForUI(serialNumber, "SAVR-OK");
                                                            }
                                                        }

                                                        // The lock module count is read before PING is
                                                        // checked. A PING value other than Ok, in any letter
                                                        // case, leaves appliance states untouched.
                                                        if (jsonObj3.has("PING")) {
                                                            int mModType = (dbManager.getModuleTypeDataForSerialNum(serialNumber)).getLockModule();

                                                            paramValue = jsonObj3.getString("PING");
                                                            Log.e("light==","pingStat ="+paramValue);
                                                            if(paramValue.equalsIgnoreCase("Ok")){
                                                                lightFanDimmPowerParsing(jsonObj3, serialNumber);
                                                                // NA is sent only when the payload carried none of
                                                                // ST, SD, SC, MDL, code, Units or SAVR and the
                                                                // module has no lock. Example: PING Ok plus F1 alone
                                                                // on a non-lock module stores the fan state, then
                                                                // sends NA.
                                                                if (!jsonObj3.has("ST") && !jsonObj3.has("SD") && !jsonObj3.has("SC") && !jsonObj3.has("MDL") &&
                                                                        mModType == 0 && !jsonObj3.has("code") && !jsonObj3.has("Units") && !jsonObj3.has("SAVR")) {
                                                                    informListenersForUI(serialNumber, "NA");
                                                                }
                                                            }
                                                        }

                                                        // AC parameters are parsed last on this path, inside
                                                        // their own catch, so a failure there does not undo
                                                        // anything already sent or stored.
                                                        try {
                                                            checkForAcParams(serialNumber, jsonObj1, jsonObj3);
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }

                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            emitter.onComplete();
        });
    }

    /**
     * Calls refreshList with the same serial and message on every registered callback, in the
     * map's iteration order. The callbacks run on the caller's thread, which in SendEmailTask is
     * the background thread.
     */
    private void informListenersForUI(String serialNumber, String paramValue) {
        for (Map.Entry<String, CallbackForUI> entry : AWSConnectionClassWithFeedback.callBackHashMap.entrySet()) {
            entry.getValue().refreshList(serialNumber, paramValue);
        }
    }
    /**
     * Acts only when the state has a desired or a reported section. For each AC appliance of the
     * serial, the last two characters of its ID give an index. A reported ACParams entry for that
     * index with exactly five characters is stored as the appliance's status, and the appliance ID
     * is then sent to listeners.
     */
    private void checkForAcParams(String serialNumber, JSONObject jsonObj1, JSONObject jsonObj3) {
        Log.e("feedback==","checkForAcParams()  called");
        if (jsonObj1.has("desired")||jsonObj1.has("reported")){

            try {
                ArrayList<String> appIdList = dbManager.getApplianceIdFromSerialNumberAndType(serialNumber,"AC");
                if (appIdList.size() > 0) {
                    for (String appId1:appIdList) {

                        // IDs whose length is neither 7 nor 10 are skipped. Example: a 7-character
                        // ID ending in 03 gives index 3, so the key read is ACParams3, not
                        // ACParams03.
                        if(appId1.length()!=7 && appId1.length()!=10){
                            Log.e("EXCEPTION==","in AWSConnectionClassWithFeedback wrong applianceId ="+appId1);
                            continue;
                        }
                        String subStr=appId1.substring(appId1.length()-2);
                        int applianceIndex=Integer.parseInt(subStr);

                        String acParams ="ACParams"+applianceIndex;
                        if(jsonObj3.has(acParams)){
                            String acStatusToUpdate =jsonObj3.getString(acParams);
                            // A status value of any length other than five is only logged and is
                            // not stored.
                            if(acStatusToUpdate.length()==5){
                                Log.e("ACParams=","in AWSConnectionClassWithFeedback serialNumber ="+serialNumber+" acStatusToUpdate ="+acStatusToUpdate+" jsonObj3 ="+jsonObj3);

                                dbManager.updateAppStatusFromSerNumAndApplianceId(serialNumber,appId1,acStatusToUpdate);
                                informListenersForUI(serialNumber,appId1);
                            }else{
                                Log.e("ACParams=","in AWSConnectionClassWithFeedback wrong acStatus serialNumber ="+serialNumber+" ACParams ="+acParams+" acStatus ="+acStatusToUpdate);

                            }
                        }

                    }
                }
            } catch (Exception e1) {
                // A non-numeric two-character suffix throws in parseInt, which ends the loop for
                // all remaining appliances of this serial.
                e1.printStackTrace();
            }

        }

    }

    // Maps the on-colour values of a ZBDEV array to a theme name
    private String checkForOnColors(String[] zbDevArray) {
        Log.e("themes==", "in aws class zbDevArray zbDevArray = " + Arrays.toString(zbDevArray));
        try {
            // Compares indexes 9 to 11 and 17 to 19 against five fixed patterns in order and
            // returns the first match. No match gives NA. An array shorter than 20 entries throws
            // inside the try and also gives NA.
            if (zbDevArray[9].equals("0") && zbDevArray[10].equals("0") && zbDevArray[11].equals("0")
                    && zbDevArray[17].equals("1") && zbDevArray[18].equals("1") && zbDevArray[19].equals("1")) {
                return "Classic";
            }
            if (zbDevArray[9].equals("0") && zbDevArray[10].equals("0") && zbDevArray[11].equals("0")
                    && zbDevArray[17].equals("0") && zbDevArray[18].equals("55") && zbDevArray[19].equals("55")) {
                return "Classic warm";
            }
            if (zbDevArray[9].equals("0") && zbDevArray[10].equals("0") && zbDevArray[11].equals("0")
                    && zbDevArray[17].equals("55") && zbDevArray[18].equals("55") && zbDevArray[19].equals("0")) {
                return "Classic cool";
            }
            if (zbDevArray[9].equals("3") && zbDevArray[10].equals("3") && zbDevArray[11].equals("0")
                    && zbDevArray[17].equals("0") && zbDevArray[18].equals("55") && zbDevArray[19].equals("55")) {
                return "Warm";
            }
            if (zbDevArray[9].equals("3") && zbDevArray[10].equals("3") && zbDevArray[11].equals("3")
                    && zbDevArray[17].equals("55") && zbDevArray[18].equals("55") && zbDevArray[19].equals("0")) {
                return "Cool";
            }
        } catch (Exception e) {
            Log.e("themes==", "Exception in Theme color parsing.." + e);
        }
        return "NA";
    }

    /**
     * Walks indexes 0 through the appliance count minus one and builds two outputs. One is the
     * listener string of ZBDEV and ZBPARAM entries. The other is a stored string of ZBSTATE
     * entries, one joining semicolon, then ZBPARAM entries. Example: with count 2, ZBDEV0 a and
     * ZBPARAM1 p, listeners get ";ZBDEV0:a;ZBPARAM1:p" and ";;ZBPARAM1:p" is stored.
     */
    private String getZbdevData(JSONObject jsonObj, String serialNumber) throws JSONException {
        StringBuilder finalZbString=new StringBuilder();
        int applianceCount = getApplianceCountForSerialNumber(serialNumber);
        StringBuilder finalZbPrm = new StringBuilder();
        StringBuilder finalZbState = new StringBuilder();

        if(applianceCount>0){
            for(int i=0;i<applianceCount;i++){
                String zbdev ="ZBDEV"+i;
                if(jsonObj.has(zbdev)){
                    String zbdevVal = jsonObj.getString(zbdev);
                    finalZbString.append(";").append(zbdev).append(":").append(zbdevVal);
                }
                String zbprm ="ZBPARAM"+i;
                if(jsonObj.has(zbprm)){
                    String zbprmVal = jsonObj.getString(zbprm);
                    finalZbString.append(";").append(zbprm).append(":").append(zbprmVal);
                    // The separator depends on the index, not on whether an earlier entry was
                    // written. So an absent index 0 with a present index 1 leaves a leading
                    // semicolon in the stored part.
                    if(i>0){
                        finalZbPrm.append(";");
                    }
                    finalZbPrm.append(zbprm);
                    finalZbPrm.append(":");
                    finalZbPrm.append(zbprmVal);

                }
                String zbState ="ZBSTATE"+i;
                if(jsonObj.has(zbState)){
                    String zbStateVal = jsonObj.getString(zbState);
                    if(i>0){
                        finalZbState.append(";");
                    }
                    finalZbState.append(zbState);
                    finalZbState.append(":");
                    finalZbState.append(zbStateVal);
                }
            }
        }
        String finalstring=finalZbState.toString();
        finalstring+=";";
        finalstring+=finalZbPrm.toString();
        // With no ZBSTATE and no ZBPARAM entries, the string is just ";", of length 1, and the
        // database is not updated.
        if(finalstring.length()>1){
            Log.e("ZBSTATE","serNum = "+serialNumber+"  finalZbString = "+finalstring);
            dbManager.updateTriacDimmingForSerialNumber(finalstring,serialNumber);
        }
        Log.e("zdp==","ZBDEV data = "+finalZbString.toString());
        return finalZbString.toString();
    }

    /**
     * Collects ZBECD0 through the appliance count minus one as key$value pairs joined by
     * semicolons. Example: with count 2, ZBECD0 x and ZBECD1 y, the result is "ZBECD0$x;ZBECD1$y".
     * With a count of 0 or no matching keys, the result is an empty string.
     */
    private String getZbecdData(JSONObject jsonObj, String serialNumber) throws JSONException {
        StringBuilder finalString=new StringBuilder();
        int applianceCount = getApplianceCountForSerialNumber(serialNumber);

        if(applianceCount>0){
            for(int i=0;i<applianceCount;i++){
                String zbdev ="ZBECD"+i;
                if(jsonObj.has(zbdev)){
                    String zbdevVal = jsonObj.getString(zbdev);
                    finalString.append(";").append(zbdev).append("$").append(zbdevVal);
                }
            }
        }

        String zbecdData = finalString.toString();
        // Every entry is written with a leading semicolon, so only the first one is stripped here
        // to give a clean joined string.
        if(!zbecdData.isEmpty() && zbecdData.charAt(0)==';'){
            zbecdData = zbecdData.substring(1);
        }
        Log.e("zdpGraph==","ZBECD data = "+zbecdData);
        return zbecdData;
    }

    /**
     * Derives the appliance count from the stored ZBSEQ string when one exists, otherwise from
     * database counts. It relies on getZbseqFromSerialNumber returning a non-null string.
     */
    private int getApplianceCountForSerialNumber(String serialNumber) {
        int applianceCount=0;
        String zbseqDb = dbManager.getZbseqFromSerialNumber(serialNumber);
        if(!zbseqDb.equals("NA") && !zbseqDb.isEmpty()){
            /*
            Ignore a trailing "," and get appCount
             */
            if(zbseqDb.charAt(zbseqDb.length()-1)==','){
                zbseqDb = zbseqDb.substring(0,zbseqDb.length()-1);
            }
            String[] zbseqParts = zbseqDb.split(":");
            // Example: "ZBSEQ:1,2,3," loses its trailing comma, splits at the colon into "1,2,3"
            // and gives a count of 3. "ZBSEQ:" alone has no second part and gives 0.
            String appCount[] = zbseqParts.length > 1 ? zbseqParts[1].split(",") : new String[0];
            applianceCount =appCount.length;
            Log.e("zbdev=="," appCount.length = "+appCount.length+" zbseqDb = "+zbseqDb);
        }else{
            // Without a stored sequence, the count is the database appliance count plus the scene
            // controller appliance count for the serial.
            applianceCount = dbManager.getApplianceCountForSerialNumber(serialNumber);
            applianceCount += dbManager.getSceneControllerApplianceCountForSerialNumber(serialNumber);
            Log.e("zbdev==","else part appCount = "+applianceCount);
        }
        return applianceCount;
    }

    /**
     * Passes the current time in milliseconds as a string, the method name iot and the shadow
     * version to upsertModuleResponseTime for this serial. All three parsing paths call this
     * before reading any device key.
     */
    private void updateLastResponseData(String serialNumber, int version){
        ResponseTimeModel responseTimeModel = new ResponseTimeModel();
        responseTimeModel.setMSerialNumber(serialNumber);
        responseTimeModel.setMLastResponseMili(String.valueOf(System.currentTimeMillis()));
        responseTimeModel.setMLastResponseMethod("iot");
        responseTimeModel.setMVersion(version);
        dbManager.upsertModuleResponseTime(responseTimeModel);
    }

    /**
     * Notifies every registered callback through subscribeStatus. It is triggered only by a
     * desired section on the update-accepted topic.
     */
    private void informListenersForSubscribe() {
        for (Map.Entry<String, CallbackForUI> entry : AWSConnectionClassWithFeedback.callBackHashMap.entrySet()) {
            entry.getValue().subscribeStatus();
        }
    }

    /**
     * Sets the status of each MDL-type appliance of the serial to the same MDL value. An empty
     * list means no update is made.
     */
    private void updateMdlTypeAppliancesStatus(String serialNumber, String mdl) {
        ArrayList<String> appIdList = dbManager.getMdlTypeApplianceFromSerialNum(serialNumber);
        Log.e("mdl==","size ="+appIdList.size()+" appIdList = "+appIdList.toString());
        if (appIdList.size() > 0) {
            for (int i = 0; i < appIdList.size(); i++) {
                dbManager.updateApplianceStatusFromAppId(appIdList.get(i), mdl);
            }
        }
    }


    /**
     * Uses the stored module counts to look for keys F1 to Fn, L1 to Ln and G1 to Gn. Each present
     * key's integer value is stored as the status of the appliance whose identifier matches the
     * serial and key. Example: with 2 fans and F2 equal to 3, the F2 appliance gets status "3".
     */
    private void lightFanDimmPowerParsing(JSONObject jsonObj, String serialNumber) {

        ModuleType mModType = dbManager.getModuleType(serialNumber);
        String lightIden, lightStat;
        lightIden = null;
        lightStat = null;
        try {
            if (mModType.getFans() > 0) {
                for (int i = 1; i <= mModType.getFans(); i++) {

                    String fanKey = "F" + i;
                    Log.e("reported==", "fanKey =" + fanKey);
                    if (jsonObj.has(fanKey)) {
                        // getInt accepts numbers and numeric strings. Anything else throws, and
                        // the catch below stops all remaining keys, including the lights and power
                        // modules.
                        int fanValI = jsonObj.getInt(fanKey);
                        String fanStat = "" + fanValI;
                        String fanIdentifire = dbManager.getIdentifireFromSrNumAndType(serialNumber, fanKey);
                        dbManager.updateApplianceStatusFromAppId(fanIdentifire, fanStat);
                    }
                }
            }

            if (mModType.getLights() > 0) {
                for (int i = 1; i <= mModType.getLights(); i++) {
                    String lightKey = "L" + i;
                    if (jsonObj.has(lightKey)) {
                        int fanValI = jsonObj.getInt(lightKey);
                        lightStat = "" + fanValI;
                        lightIden = dbManager.getIdentifireFromSrNumAndType(serialNumber, lightKey);
                        Log.e("reported==", "lightKey =" + lightKey + " lightIden =" + lightIden + " lightStat =" + lightStat);
                        dbManager.updateApplianceStatusFromAppId(lightIden, lightStat);
                    }
                }
            }

            if (mModType.getPowerModules() > 0) {
                for (int i = 1; i <= mModType.getPowerModules(); i++) {

                    String powerKey = "G" + i;
                    Log.d("sceneReq==", "powerKey =" + powerKey);
                    if (jsonObj.has(powerKey)) {
                        int gValI = jsonObj.getInt(powerKey);
                        String fanStat = "" + gValI;
                        String fanIdentifire = dbManager.getIdentifireFromSrNumAndType(serialNumber, powerKey);
                        dbManager.updateApplianceStatusFromAppId(fanIdentifire, fanStat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores whichever of ZBSEQ, CYPARAM and AUPARAM are present for the serial. A getString
     * failure throws to the caller, whose catch then skips the rest of the payload.
     */
    private void parseZdpData(JSONObject jsonObj, String serialNumber) throws JSONException {
        if(jsonObj.has("ZBSEQ")){
            String zbseqData = jsonObj.getString("ZBSEQ");
            // ZBSEQ is stored with a "ZBSEQ:" prefix, which getApplianceCountForSerialNumber
            // depends on when it splits the stored value at the colon.
            String zbseqStr = "ZBSEQ"+":"+zbseqData;
            Log.e("dd==","parseZdpData() serialNumber = "+serialNumber+" zbseqStr = "+zbseqStr);
            dbManager.updateZbseqForSerialNumber(zbseqStr,serialNumber);
        }

        if(jsonObj.has("CYPARAM")){
            String cyparam = jsonObj.getString("CYPARAM");
            Log.e("backlight==","parseZdpData() serialNumber = "+serialNumber+" cyParamStr = "+cyparam);
            dbManager.updateCyParamForSerialNumber(cyparam,serialNumber);
        }

        if(jsonObj.has("AUPARAM")){
            String auparam = jsonObj.getString("AUPARAM");
            Log.e("backlight==","parseZdpData() serialNumber = "+serialNumber+" auParamStr = "+auparam);
            dbManager.updateAuParamForSerialNumber(auparam,serialNumber);
        }
    }

    /**
     * Null or empty IDs are ignored. Removing an ID that was never registered leaves the shared
     * map unchanged.
     */
    public void removeListenersForUI(String id) {
        if (!TextUtils.isEmpty(id)) {
            Log.e("light==","removeListenersForUI , key=="+id);
            AWSConnectionClassWithFeedback.callBackHashMap.remove(id);
        }
    }

    /**
     * The ID is the map key, so adding with an existing ID replaces the earlier callback for every
     * instance sharing the static map. A null callback or an empty ID is ignored.
     */
    public void addListenerForUI(String id, CallbackForUI refreshUI) {
        if (!TextUtils.isEmpty(id) && refreshUI != null) {
            AWSConnectionClassWithFeedback.callBackHashMap.put(id, refreshUI);
        }
    }

}
