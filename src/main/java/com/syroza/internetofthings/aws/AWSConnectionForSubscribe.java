/*
 * Manages one MQTT connection to AWS IoT for the app's modules and turns their device shadow
 * replies into database writes and UI listener calls. awsConnection loads a client certificate
 * from a local keystore, or creates, stores and registers one on a background thread, and then
 * connects the shared static MQTT manager. Once the connection reports Connected, it subscribes
 * every stored serial number to its shadow update/accepted topic, and WR/WL and SLM serial numbers
 * to their shadow get/accepted topic, then can ping modules and request shadows. Replies on
 * get/accepted are parsed key by key, written through DatabaseManager and forwarded to listeners
 * kept in a static map. Connection state lives in a static int that the subscribe methods check
 * before subscribing.
 */
package com.syroza.internetofthings.aws;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.models.LockSettingsModel;
import com.syroza.internetofthings.models.ModuleType;
import com.syroza.internetofthings.models.ResponseTimeModel;
import com.syroza.internetofthings.utility.CallbackForUI;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.views.settings.ModuleInfoFragment;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;



import org.json.JSONObject;

/**
 * Suppresses the lint warning for RxJava subscribe calls whose returned Disposable is dropped;
 * every merged subscription in this class is fire-and-forget.
 */
@SuppressLint("CheckResult")
public class AWSConnectionForSubscribe {

    private static final String LOG_TAG = "___AwsConnection";
    /**
     * Set on each awsConnection call and read when the connection reports Connected; only a value
     * equal to "Yes", ignoring case, triggers the ping and shadow requests.
     */
    private String toPing;
    /**
     * Stays null until getCredentials loads the certificate from the keystore file or creates a
     * new one; getConnection passes it to connect, so it must be filled before that call.
     */
    private KeyStore clientKeyStore = null;
    private String certificateId;
    private String keystoreName;
    private String keystorePassword;
    private String keystorePath;
    private AWSIotClient mIotAndroidClient;
    /**
     * Generated once when the class loads, so every instance and every replacement MQTT manager
     * connects under the same client id for the life of the process.
     */
    private static final String clientId = UUID.randomUUID().toString();

    // Customer specific IoT endpoint
    private static final String END_POINT = "iot-endpoint.example";
    /**
     * Static and shared by all instances: subscriptions, publishes and disconnects made through
     * any instance act on this one manager, and disconnectToAWS swaps in a fresh one.
     */
    private static AWSIotMqttManager mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));
    /**
     * Region used both for the Cognito credentials provider and for the IoT control client.
     */
    private static final Regions MY_REGION = Regions.AP_SOUTHEAST_1;
    /**
     * Keystore alias under which the certificate and private key are saved and looked up; reusing
     * a fixed alias lets later runs find the stored certificate instead of creating another.
     */
    private static final String CERTIFICATE_ID = "default";
    private static final String KEYSTORE_NAME = "iot_keystore";
    private static final String KEYSTORE_PASSWORD = "password";
    private static final String AWS_IOT_POLICY_NAME = "zemote_policy";
    private Context context;
    private DatabaseManager dbManager;
    /**
     * Written by the connection status callback with 11 (connecting), 2 (connected), 12
     * (reconnecting) or 0 (connection lost); both subscribe helpers only subscribe while it is 2.
     * It is public and static, so other classes can read the last reported state.
     */
    public static int statusIOTconnection = 0;
    /**
     * Listener map keyed by a caller-chosen client id. It is static, so listeners added through
     * one instance are notified by callbacks from any instance; adding under an existing key
     * replaces the earlier callback.
     */
    private static HashMap<String, CallbackForUI> callBackHashMap = new HashMap<>();

    /**
     * Each instance gets its own DatabaseManager over the given context, while the MQTT manager
     * stays shared across instances.
     */
    public AWSConnectionForSubscribe(Context context) {
        this.context = context;
        dbManager = new DatabaseManager(context);

        // Recreates the shared manager if it is null, with the same client id and endpoint lookup
        // as the static initializer.
        if (mqttManager == null) {
            mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));
            Log.d("testSubs" , "mqtt object created");
        }
    }

    /**
     * Entry point for connecting: stores the ping flag first, because the Connected callback reads
     * it later, and then runs certificate loading and connection.
     */
    public void awsConnection(String toPing) {
        this.toPing = toPing;
        getCredentials();
    }

    /**
     * Runs the disconnect on an io thread and observes on the main thread. The observable only
     * completes, so the empty onNext lambda has nothing to handle, and errors inside the
     * disconnect are already caught and logged.
     */
    public void awsDisconnection() {
        Log.d(LOG_TAG, "disconnect called in aws");
        disconnectToAWS()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((String s) -> {

                }, Throwable::printStackTrace);
    }

    /**
     * Prepares credentials, tunes the shared MQTT manager, finds or creates the client certificate
     * and then calls getConnection. With a stored certificate the connect happens on the caller's
     * thread; otherwise it happens on a new thread after the certificate is created.
     */
    private void getCredentials() {
        // Initialize the AWS Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = Manager.credentialsProvider(context,
                EmailUtil.AWS_CREDENTIALS, // Identity Pool ID
                MY_REGION // Region
        );

        // Region object used to point the IoT control client at the same region as the Cognito
        // provider.
        Region region = Region.getRegion(MY_REGION);

        // These settings are applied to the shared manager before every connect, including a fresh
        // manager that replaced the old one during disconnect.
        mqttManager.setMetricsIsEnabled(false);
        // A value of -1 lets the manager keep retrying automatic reconnects with no limit, so
        // ConnectionLost and Reconnecting can alternate indefinitely.
        mqttManager.setMaxAutoReconnectAttempts(-1);
        // Keep-alive interval of 10 seconds for the MQTT session.
        mqttManager.setKeepAlive(10);

        // Keystore is kept in the app's files directory
        keystorePath = context.getFilesDir().getPath();
        // Keystore name, password and alias are copied into instance fields so the background
        // thread below can use the same values for saving and reloading.
        keystoreName = KEYSTORE_NAME;
        keystorePassword = KEYSTORE_PASSWORD;
        certificateId = CERTIFICATE_ID;

        // IoT Client (for creation of certificate if needed)
        mIotAndroidClient = new AWSIotClient(credentialsProvider);
        mIotAndroidClient.setRegion(region);
        // The control endpoint is overridden only when HostSettings returns a non-null value for
        // iotcontrol; otherwise the client keeps the endpoint chosen by setRegion.
        if (HostSettings.get("iotcontrol", null) != null) mIotAndroidClient.setEndpoint(HostSettings.get("iotcontrol", null));

        // To load cert/key from keystore on filesystem
        try {
            // Loading needs both the keystore file and the alias inside it; if either is missing,
            // clientKeyStore stays null and the creation branch below runs.
            if (AWSIotKeystoreHelper.isKeystorePresent(keystorePath, keystoreName)) {
                if (AWSIotKeystoreHelper.keystoreContainsAlias(certificateId,
                        keystorePath, keystoreName, keystorePassword)) {
                    Log.i(LOG_TAG, "Certificate " + certificateId
                            + " found in keystore - using for MQTT.");
                    // load keystore from file into memory to pass on connection
                    clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId,
                            keystorePath, keystoreName, keystorePassword);
                    /* Use the clientKeyStore when you connect to AWS IoT */
                } else {
                    Log.i(LOG_TAG, "Key/cert " + certificateId + " not found in keystore.");
                }
            } else {
                Log.i(LOG_TAG, "Keystore " + keystorePath + "/" + keystoreName + " not found.");
            }
        } catch (Exception e) {
            // Any failure while reading the keystore is only logged, which also leaves
            // clientKeyStore null and so leads to creating a new certificate.
            Log.e(LOG_TAG, "An error occurred retrieving cert/key from keystore.", e);
        }

        if (clientKeyStore == null) {
            Log.i(LOG_TAG, "Cert/key was not found in keystore - creating new key and certificate.");

            // Certificate creation, saving and policy attachment are blocking network and file
            // calls, so they run on a plain new thread; getConnection is called from that thread
            // only after all three succeed.
            Thread t = new Thread(() -> {
                try {
                    // Create a new private key and certificate. This call
                    // creates both on the server and returns them to the
                    // device.
                    CreateKeysAndCertificateRequest createKeysAndCertificateRequest = new CreateKeysAndCertificateRequest();
                    // Marks the new certificate active at creation, so it can authenticate without
                    // a separate activation call.
                    createKeysAndCertificateRequest.setSetAsActive(true);
                    // The result carries the certificate PEM, its key pair, its id and its ARN;
                    // the PEM and private key are saved below and the ARN is the policy target.
                    CreateKeysAndCertificateResult createKeysAndCertificateResult =
                            mIotAndroidClient.createKeysAndCertificate(createKeysAndCertificateRequest);
                    Log.i(LOG_TAG,
                            "Cert ID: " +
                                    createKeysAndCertificateResult
                                            .getCertificateId() +
                                    " created.");

                    // store in keystore for use in MQTT client
                    // saved as alias "default" so a new certificate isn't
                    // generated each run of this application
                    AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificateId,
                            createKeysAndCertificateResult.getCertificatePem(),
                            createKeysAndCertificateResult.getKeyPair()
                                    .getPrivateKey(),
                            keystorePath, keystoreName, keystorePassword);

                    // load keystore from file into memory to pass on connection
                    clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId,
                            keystorePath, keystoreName, keystorePassword);

                    // Attach a policy to the newly created certificate.
                    // This flow assumes the policy was already created in
                    // AWS IoT and we are now just attaching it to the
                    // certificate.
                    AttachPolicyRequest attachPolicyRequest = new AttachPolicyRequest();
                    // Attaches an existing named policy to the certificate ARN; without a policy
                    // the certificate can authenticate but is not permitted any IoT actions.
                    attachPolicyRequest.setPolicyName(AWS_IOT_POLICY_NAME);
                    attachPolicyRequest.setTarget(createKeysAndCertificateResult
                            .getCertificateArn());
                    mIotAndroidClient.attachPolicy(attachPolicyRequest);

                    /* Use clientKeyStore when you connect to AWS IoT now */
                    Log.d("testSubs","before getConnection");
                    // Reached only when creation, saving, reloading and policy attachment all
                    // succeed; any exception skips the connect and is just logged.
                    getConnection();

                } catch (Exception e) {
                    Log.e(LOG_TAG,
                            "Exception occurred when generating new private key and certificate.",
                            e);
                }
            });
            t.start();
        } else {
            /* Use clientKeyStore when you connect to AWS IoT */
            Log.d("testSubs","before getConnection in else condition");
            // A certificate was already in the keystore, so the connect happens right away on the
            // calling thread.
            getConnection();
        }
    }

    /**
     * Connects the shared manager with the loaded keystore and maps each status callback to a
     * numeric code stored in statusIOTconnection and sent to every listener. Subscriptions are set
     * up again on every Connected event, including after an automatic reconnect.
     */
    private void getConnection() {
        Log.d("testSubs" , "within getConnection");
        try {
            mqttManager.connect(clientKeyStore,
                    (AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) -> {
                        int connectionStatus;
                        // No default branch: a status not listed here changes neither the stored
                        // code nor the listeners.
                        switch (status) {
                            case Connecting:
                                Log.d(LOG_TAG, "Connecting");
                                statusIOTconnection = 11; //Consider as Connecting
                                connectionStatus = 11; //Consider as Connecting
                                informListenersForConnection(connectionStatus);
                                break;

                            case Connected:
                                Log.d(LOG_TAG, "Connected");
                                // The static code must be 2 before the subscribe calls below,
                                // because subscribeToTopic and subscribeToTopicForSRM_SLM
                                // subscribe only while statusIOTconnection equals 2.
                                statusIOTconnection = 2; //Consider as Connected
                                connectionStatus = 2; //Consider as Connected
                                informListenersForConnection(connectionStatus);
                                //Subscribe for all modules, SRM and SLM modules
                                awsSubscribe();
                                awsSubscribeForSRM();
                                awsSubscribeForSLM();
                                Log.d("aws" , "to check delay 1");
                                try {
                                // Blocks the status callback thread for 500 ms between starting
                                // the subscriptions and publishing the pings and shadow requests;
                                // the subscriptions themselves run on io threads.
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                                Log.d("aws" , "to check delay 2");
                                //Ping all modules except SRM, WRM, WSM, SLM and S4M types
                                if (toPing.equalsIgnoreCase("Yes")) {
                                    awsPublishForFirstTime();
                                    //Request shadow state of WR/WL type modules
                                    awsPublishForSRM();
                                }
                                break;

                            case Reconnecting:
                                Log.d(LOG_TAG, "Reconnecting");
                                statusIOTconnection = 12; //Consider as Reconnecting
                                connectionStatus = 12; //Consider as Reconnecting
                                informListenersForConnection(connectionStatus);
                                break;

                            case ConnectionLost:
                                Log.d(LOG_TAG, "Connection Lost");
                                statusIOTconnection = 0; //Consider as ConnectionLost
                                connectionStatus = 0; //Consider as ConnectionLost
                                informListenersForConnection(connectionStatus);
                                break;
                        }
                    });
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Connection error.", e);
        }
    }

    /**
     * The observable emits no item, only completion; a failure in disconnect or in building the
     * new manager is logged and the stream still completes.
     */
    private Observable<String> disconnectToAWS() {
        return Observable.create(emitter -> {

            try {
                mqttManager.disconnect();
                // Replaces the shared manager with a fresh one under the same client id, so the
                // next awsConnection applies its settings and connects on an unused manager.
                mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            emitter.onComplete();
        });
    }

    //Ping all modules except SRM, WRM, WSM, SLM and S4M types
    private void awsPublishForFirstTime() {
        ArrayList<String> srNumList;
        // Every serial number known to the database is checked; the filter below skips a serial
        // that contains any of the five type markers.
        srNumList = dbManager.getAllSerialNumbers();
        Log.d("aws", "srNumList==" + srNumList.toString());

        ArrayList<Observable<String>> taskList = new ArrayList<>();
        for (String serialNumber : srNumList) {
            // contains is case-sensitive, so only lower-case markers are excluded; for example
            // "abc-srm-01" is skipped while "abc-SRM-01" would be pinged.
            if (!serialNumber.contains("srm") && !serialNumber.contains("wrm") && !serialNumber.contains("wsm")
                    && !serialNumber.contains("slm") && !serialNumber.contains("s4m")) {
                Log.e("aws", "srNum==" + serialNumber);
                // A desired-state update with a PING key is published to each remaining module's
                // shadow update topic.
                String msgToPublish = "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}";
                taskList.add(publishToTopic(serialNumber, msgToPublish)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            }
        }

        /*Merge all tasks into one subscription */
        Observable.merge(taskList)
                .doOnComplete(() -> {
                })
                .subscribe(pResp -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Subscribes every stored serial number to its shadow update/accepted topic; messages there
     * are only decoded and logged.
     */
    private void awsSubscribe() {
        ArrayList<String> srNumList = dbManager.getAllSerialNumbers();
        ArrayList<Observable<String>> taskList = new ArrayList<>();
        for (String serialNumber : srNumList) {
            // Each task runs on an io thread; the subscription is made only while
            // statusIOTconnection is 2, otherwise the task just completes.
            taskList.add(subscribeToTopic(serialNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        }

        /*Merge all tasks into one subscription */
        Observable.merge(taskList)
                .doOnComplete(() -> {
                })
                .subscribe(pResp -> {
                    Log.d("testSubs", "response in accept " + pResp);
                }, Throwable::printStackTrace);
    }

    /**
     * Wraps one subscription in an observable that completes right after asking the manager to
     * subscribe, without waiting for the onSuccess or onFailure callback, and emits no items.
     */
    private Observable<String> subscribeToTopic(String serialNumber) {
        return Observable.create(emitter -> {
            try {
                Log.d("testSubs", "subscribe in method " + serialNumber);
                // For example, serial number "abc123" gives
                // "$aws/things/abc123/shadow/update/accepted".
                String topic = "$aws/things/" + serialNumber + "/shadow/update/accepted";

                // When the connection is not in state 2 the subscription is silently skipped;
                // nothing is queued for later, but the next Connected event subscribes again.
                if (statusIOTconnection == 2) {
                    try {
                        mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0,
                                new AWSIotMqttSubscriptionStatusCallback() {

                                    @Override
                                    public void onSuccess() {
                                        Log.d("msg==", "successfully subscribed  serialNumber = " + serialNumber);
                                    }

                                    @Override
                                    public void onFailure(Throwable exception) {
                                        Log.d("msg==", "exception");
                                        exception.printStackTrace();
                                    }
                                }, new AWSIotMqttNewMessageCallback() {

                                    @Override
                                    public void onMessageArrived(final String topic,
                                                  final byte[] data) {

                                        String message;
                                        try {
                                            // A decoding failure leaves message null, which is
                                            // then only logged.
                                            message = new String(data, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            message = null;
                                        }
                                        Log.d("msg==", "serialNumber=" + serialNumber + " response =" + message);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onComplete();
        });
    }

    /**
     * Removes the update/accepted subscription for one serial number; it does not check the
     * connection state, and any failure is logged before the task completes.
     */
    private Observable<String> unsubscribeToTopic(String serialNumber) {
        return Observable.create(emitter -> {

            try {
                String topic = "$aws/things/" + serialNumber + "/shadow/update/accepted";
                mqttManager.unsubscribeTopic(topic);
                Log.d("testSubs", "unSubscribe " + serialNumber);

            } catch (Exception e) {
                e.printStackTrace();
            }

            emitter.onComplete();
        });
    }

    /**
     * Public helper that publishes a string to a module's shadow update topic at QoS 0; the
     * observable emits nothing and completes whether or not the publish threw.
     */
    public Observable<String> publishToTopic(String serialNumber, String msgToPublish) {
        return Observable.create(emitter -> {
            try {
                String topic = "$aws/things/" + serialNumber + "/shadow/update";
                Log.e("light==","msg published");

                // QoS 0 gives no delivery confirmation, so completion here means only that the
                // publish call returned or that its exception was logged.
                mqttManager.publishString(msgToPublish, topic, AWSIotMqttQos.QOS0);
                Log.d("light", "publish " + serialNumber);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("light", "exception during publish " + serialNumber);
            }
            emitter.onComplete();
        });
    }

    /**
     * Requests the current shadow of every WR/WL type serial number; replies arrive on the
     * get/accepted topics subscribed by awsSubscribeForSRM.
     */
    private void awsPublishForSRM() {
        ArrayList<String> wrwlSrNumList;
        wrwlSrNumList = dbManager.getWRWLTypeSerialNumbers();
        Log.d("aws", "wrWLtypeSerialNumList =" + wrwlSrNumList.toString());

        ArrayList<Observable<String>> taskList = new ArrayList<>();
        for (String serialNumber : wrwlSrNumList) {
            Log.e("srmResponse", "srNum==" + serialNumber);
            taskList.add(publishToTopicForSRM_SLM(serialNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        }

        /*Merge all tasks into one subscription */
        Observable.merge(taskList)
                .doOnComplete(() -> {
                })
                .subscribe(pResp -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Publishes an empty payload to the shadow get topic, which asks the AWS IoT shadow service to
     * send the full shadow document to the matching get/accepted topic.
     */
    private Observable<String> publishToTopicForSRM_SLM(String serialNumber) {
        return Observable.create(emitter -> {
            try {
                String topic = "$aws/things/" + serialNumber + "/shadow/get";
                Log.e("srmResponse", " before publishString==");
                mqttManager.publishString("", topic, AWSIotMqttQos.QOS0);
                Log.e("srmResponse", "publishString==");
            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onComplete();
        });
    }

    /**
     * Subscribes WR/WL type serial numbers to get/accepted, whose messages are parsed into
     * database updates by subscribeToTopicForSRM_SLM.
     */
    private void awsSubscribeForSRM() {
        ArrayList<String> srmSrNumList = dbManager.getWRWLTypeSerialNumbers();
        ArrayList<Observable<String>> taskList = new ArrayList<>();
        for (String wrwlSerialNumber : srmSrNumList) {
            taskList.add(subscribeToTopicForSRM_SLM(wrwlSerialNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        }

        Observable.merge(taskList)
                .doOnComplete(() -> {
                })
                .subscribe(__ -> {
                }, Throwable::printStackTrace);
    }

    // SLM TYPES::::
    public void awsPublishForSLM(String serialNumberOfSlm) {
        // The MAC id list is read here only for logging; the shadow request below goes to the one
        // serial number passed in.
        ArrayList<String> macIdList;
        macIdList = dbManager.getAllMacId();
        Log.d("aws", "macIdList==" + macIdList.toString());

        ArrayList<Observable<String>> taskList = new ArrayList<>();
        Log.e("srmResponse", "srNum==" + serialNumberOfSlm);
        // A one-element task list keeps the same merge-and-subscribe pattern as the batch methods.
        taskList.add(publishToTopicForSRM_SLM(serialNumberOfSlm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));

        /*Merge all tasks into one subscription */
        Observable.merge(taskList)
                .doOnComplete(() -> {
                })
                .subscribe(pResp -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Walks every stored MAC id, looks up its serial number and subscribes only those containing
     * "slm" to the get/accepted topic.
     */
    private void awsSubscribeForSLM() {
        ArrayList<String> macIdListInDB = dbManager.getAllMacId();
        ArrayList<Observable<String>> taskList = new ArrayList<>();
        String slmSeriaNum;
        for (String macId : macIdListInDB) {
            slmSeriaNum = dbManager.getSerialNumberForMacId(macId);

            // For example, a serial number "lock-slm-7" is subscribed while "hub-srm-2" is not;
            // the match is case-sensitive.
            if (slmSeriaNum.contains("slm")) {
                taskList.add(subscribeToTopicForSRM_SLM(slmSeriaNum)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
            }

        }

        Observable.merge(taskList)
                .subscribe(__ -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Ignores an empty key or a null callback; a key already in the map has its callback replaced.
     */
    public void addListenerForUI(String clientId, CallbackForUI callbackForUI) {
        if (!TextUtils.isEmpty(clientId) && callbackForUI != null) {
            Log.e("light==", "addListenerForUI , key==" + clientId);
            callBackHashMap.put(clientId, callbackForUI);
        }
    }

    /**
     * Removing an unknown key has no effect; empty keys are ignored.
     */
    public void removeListenersForUI(String clientId) {
        if (!TextUtils.isEmpty(clientId)) {
            Log.e("light==", "removeListenersForUI , key==" + clientId);
            callBackHashMap.remove(clientId);
        }
    }


    private void informListenersForSubscribe() {
        for (Map.Entry<String, CallbackForUI> entry : callBackHashMap.entrySet()) {
            entry.getValue().subscribeStatus();
        }
    }


    /**
     * Iterates the shared static map, so every registered listener gets each status code,
     * whichever instance raised it.
     */
    private void informListenersForConnection(int connectionStatus) {
        for (Map.Entry<String, CallbackForUI> entry : callBackHashMap.entrySet()) {
            entry.getValue().connectionStatus(connectionStatus);
        }
    }

    /**
     * The second argument is overloaded: an RSSI value, "OK", a "UAT-" prefixed value, or an AC
     * appliance id, depending on which reported key triggered the call.
     */
    private void informListenersForUI(String serialNumber, String newStatus) {
        for (Map.Entry<String, CallbackForUI> entry : callBackHashMap.entrySet()) {
            entry.getValue().refreshList(serialNumber, newStatus);
        }
    }

    /**
     * Public batch version of awsSubscribe for a given list; the subscriptions only happen while
     * statusIOTconnection is 2.
     */
    public void awsSubscribtionForSelectedSerialNumbers(ArrayList<String> selectedSerialNumbers) {
        ArrayList<Observable<String>> taskList = new ArrayList<>();
        for (String serialNumber : selectedSerialNumbers) {
            taskList.add(subscribeToTopic(serialNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        }

        /*Merge all tasks into one subscription */
        Observable.merge(taskList)
                .subscribe(pResp -> {
                    Log.d("testSubs", "response in accept " + pResp);
                }, Throwable::printStackTrace);
    }

    /**
     * Public batch unsubscribe from update/accepted for the given serial numbers, each on its own
     * io task.
     */
    public void awsUnsubscribeForSelectedSerialNumbers(ArrayList<String> selectedSerialNumbers) {
        ArrayList<Observable<String>> taskList = new ArrayList<>();
        for (String serialNumber : selectedSerialNumbers) {
            taskList.add(unsubscribeToTopic(serialNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()));
        }

        /*Merge all tasks into one subscription */
        Observable.merge(taskList)
                .doOnComplete(() -> {
                })
                .subscribe(pResp -> {
                }, Throwable::printStackTrace);
    }

    /**
     * Subscribes one serial number to its shadow get/accepted topic and installs the parser for
     * the reported state. Like subscribeToTopic, it completes right after asking for the
     * subscription and does nothing unless statusIOTconnection is 2.
     */
    private Observable<String> subscribeToTopicForSRM_SLM(String serialNumber) {
        return Observable.create(emitter -> {
            try {
                Log.e("srmResponse", "subscribe in method " + serialNumber);
                String topic = "$aws/things/" + serialNumber + "/shadow/get/accepted";

                if (statusIOTconnection == 2) {
                    try {
                        mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0,
                                (topic1, data) -> {
                                    String message;
                                    try {
                                        message = new String(data, "UTF-8");
                                        Log.e("sceneReq", "response =" + message);
                                        Log.e("sceneReq", "serialNumber==" + serialNumber);

                                        try {
                                            // Expects a shadow document whose "state" holds a
                                            // "reported" object; a message without "state" throws
                                            // and is logged, and one without "reported" is
                                            // ignored.
                                            JSONObject mainJson = new JSONObject(message);
                                            String msg = mainJson.getString("state");
                                            JSONObject msgJsonObject = new JSONObject(msg);

                                            if (msgJsonObject.has("reported")) {
                                                try {
                                                    JSONObject reportedJsonObject = msgJsonObject.getJSONObject("reported");
                                                    //Get version
                                                    int version = 0;
                                                    if (mainJson.has("version")) {
                                                        Log.e("version==", "reported JSON Object has version =" + mainJson.get("version"));
                                                        version = mainJson.getInt("version");
                                                    }
                                                    // Every reply with a reported section refreshes the
                                                    // module's last-response record, before any of the
                                                    // key checks below.
                                                    updateLastResponseData(serialNumber, version);
                                                    //Display RSSI
                                                    if (ModuleInfoFragment.getPingFromModuleInfo()) {
                                                        if (reportedJsonObject.has("RSSI")) {
                                                            informListenersForUI(serialNumber, reportedJsonObject.getString("RSSI"));
                                                        }
                                                    }

                                                    // The key checks below share one try block: an
                                                    // exception in one, such as a bad SET or LIT value,
                                                    // skips every later check for that message.
                                                    // checkForAcParams catches its own errors, so it
                                                    // does not stop the rest.
                                                    try {
                                                        checkForAcParams(serialNumber, reportedJsonObject);
                                                        //Code
                                                        if (reportedJsonObject.has("code") &&
                                                                reportedJsonObject.getString("code").equalsIgnoreCase("ok")) {
                                                            Log.d("InformListener","For Code OK");
                                                            informListenersForUI(serialNumber,"OK");
                                                        }

                                                        // MDL is stored only for serial numbers containing
                                                        // "1cm" or "3cm"; the model value is written through
                                                        // updateApplianceStatusFromSerialNumber and
                                                        // listeners get "OK".
                                                        if (reportedJsonObject.has("MDL") && (serialNumber.contains("1cm")
                                                                || serialNumber.contains("3cm"))) {
                                                            String modle = reportedJsonObject.getString("MDL");
                                                            dbManager.updateApplianceStatusFromSerialNumber(serialNumber, modle);
                                                            Log.d("InformListener","For MDL");
                                                            informListenersForUI(serialNumber,"OK");
                                                        }

                                                        //UAT
                                                        if (reportedJsonObject.has("UAT")) {
                                                            String paramValue = reportedJsonObject.getString("UAT");
                                                            //UAT values are sent to listeners with a "UAT-" prefix
                                                            Log.d("slm==", "in aws class paramValue==" + paramValue);
                                                            // For example, a UAT value "42" is sent to listeners
                                                            // as "UAT-42".
                                                            String paramValueToSend = "UAT-" + paramValue;
                                                            Log.d("InformListener","For UAT");
                                                            informListenersForUI(serialNumber, paramValueToSend);
                                                        }

                                                        //Setting
                                                        if (reportedJsonObject.has("SET")) {
                                                            String setMsg = reportedJsonObject.getString("SET");

                                                            // An empty SET string is skipped; otherwise at least
                                                            // four characters are needed, since characters 1 to
                                                            // 3 are read.
                                                            if (setMsg != null && !setMsg.isEmpty()) {
                                                                // The lookahead splits between every character
                                                                // without an empty first element, so "1010" becomes
                                                                // ["1","0","1","0"]; character 0 is not used.
                                                                String[] setMsgArray = setMsg.split("(?!^)");

                                                                String passageMode = setMsgArray[1];
                                                                String vacationMode = setMsgArray[2];
                                                                String volumeData = setMsgArray[3];
                                                                //update in database
                                                                dbManager.updatePassageModeVal(Integer.parseInt(passageMode), serialNumber);
                                                                dbManager.updateVacationModeVal(Integer.parseInt(vacationMode), serialNumber);
                                                                dbManager.updateLockVolumeVal(Integer.parseInt(volumeData), serialNumber);

                                                                Log.d("slm==", "in aws class passageMode==" + passageMode + " vacationMode==" + vacationMode + " volumeData==" + volumeData);
                                                            }
                                                        }

                                                        if (reportedJsonObject.has("LIT")) {
                                                            String litMsg = reportedJsonObject.getString("LIT");
                                                            // Exactly ten zeros are stored as a disabled light
                                                            // setting with "NA" times and status "0".
                                                            if (litMsg.equals("0000000000")) {
                                                                //LoackLightStatus = Disable
                                                                LockSettingsModel lockSettingsModel = new LockSettingsModel();
                                                                lockSettingsModel.setLockLightDuration("NA");
                                                                lockSettingsModel.setLockLightStartTime("NA");
                                                                lockSettingsModel.setLockLightEndTime("NA");
                                                                lockSettingsModel.setLockLightStatus("0");
                                                                lockSettingsModel.setSerialNumber(serialNumber);
                                                                dbManager.saveLightSettingsData(serialNumber, lockSettingsModel);
                                                            } else {
                                                                //Split litMsg into digits and extract startTime, endTime & duration
                                                                String[] litMsgArray = litMsg.split("(?!^)");
                                                                // Digit pairs are swapped: for "0123456789"
                                                                // startTime becomes "2301", endTime "6745" and
                                                                // duration "89", stored with status "1".
                                                                String startTime = litMsgArray[2] + litMsgArray[3] + litMsgArray[0] + litMsgArray[1];
                                                                String endTime = litMsgArray[6] + litMsgArray[7] + litMsgArray[4] + litMsgArray[5];
                                                                String duration = litMsgArray[8] + litMsgArray[9];
                                                                Log.d("slm==", "startTime==" + startTime + "endTime==" + endTime + "duration==" + duration);
                                                                //update lightSettings table in database
                                                                LockSettingsModel lockSettingsModel = new LockSettingsModel();
                                                                lockSettingsModel.setLockLightDuration(duration);
                                                                lockSettingsModel.setLockLightStartTime(startTime);
                                                                lockSettingsModel.setLockLightEndTime(endTime);
                                                                lockSettingsModel.setLockLightStatus("1");
                                                                lockSettingsModel.setSerialNumber(serialNumber);
                                                                dbManager.saveLightSettingsData(serialNumber, lockSettingsModel);
                                                            }
                                                        }


                                                        // L1 is read as a string and parsed as an int for
                                                        // the door light value; a non-numeric value throws
                                                        // and is logged.
                                                        if (reportedJsonObject.has("L1")) {
                                                            String doorLightValue = reportedJsonObject.getString("L1");
                                                            Log.d("slm==", "doorLightValue in aws==" + doorLightValue);
                                                            if (doorLightValue != null) {
                                                                dbManager.updateDoorLightVal(Integer.parseInt(doorLightValue), serialNumber);
                                                            }
                                                        }

                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onComplete();
        });
    }

    /**
     * Writes fan, light and power states from reported keys F1..Fn, L1..Ln and G1..Gn, where each
     * n comes from the module's ModuleType. For example, a module with 2 fans checks F1 and F2.
     * Each present value is read as an int, turned into a string and stored against the appliance
     * id looked up by serial number and key.
     */
    private void lightFanDimmPowerParsing(JSONObject reportedJsonObject, String serialNumber) {
        /*Updates fan, light and power statuses reported by the module*/
        String keyToCheckInJsonObject ="";
        ModuleType moduleType = dbManager.getModuleType(serialNumber);
        // One try covers all three loops, so a non-integer value or failed lookup stops every key
        // after it.
        try {
            if (moduleType.getFans() > 0) {
                for (int i = 1; i <= moduleType.getFans(); i++) {
                    keyToCheckInJsonObject = "F" + i;
                    Log.e("reported==", "fanKey =" + keyToCheckInJsonObject);
                    if (reportedJsonObject.has(keyToCheckInJsonObject)) {
                        String fanStatus = "" + reportedJsonObject.getInt(keyToCheckInJsonObject);
                        String fanId = dbManager.getIdentifireFromSrNumAndType(serialNumber, keyToCheckInJsonObject);
                        dbManager.updateApplianceStatusFromAppId(fanId, fanStatus);
                    }
                }
            }

            if (moduleType.getLights() > 0) {
                for (int i = 1; i <= moduleType.getLights(); i++) {
                    keyToCheckInJsonObject = "L" + i;
                    if (reportedJsonObject.has(keyToCheckInJsonObject)) {
                        String lightStatus = "" + reportedJsonObject.getInt(keyToCheckInJsonObject);
                        String lightId = dbManager.getIdentifireFromSrNumAndType(serialNumber, keyToCheckInJsonObject);
                        Log.e("reported==", "lightKey =" + keyToCheckInJsonObject + " lightIden =" + lightId + " lightStat =" + lightStatus);
                        dbManager.updateApplianceStatusFromAppId(lightId, lightStatus);
                    }
                }
            }

            if (moduleType.getPowerModules() > 0) {
                for (int i = 1; i <= moduleType.getPowerModules(); i++) {
                    keyToCheckInJsonObject = "G" + i;
                    Log.e("reported==", "powerKey =" + keyToCheckInJsonObject);
                    if (reportedJsonObject.has(keyToCheckInJsonObject)) {
                        String powerStatus = "" + reportedJsonObject.getInt(keyToCheckInJsonObject);
                        String powerId = dbManager.getIdentifireFromSrNumAndType(serialNumber, keyToCheckInJsonObject);
                        dbManager.updateApplianceStatusFromAppId(powerId, powerStatus);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the current time in milliseconds as a string, the source "iot" and the shadow
     * version, then upserts it as the module's latest response.
     */
    private void updateLastResponseData(String serialNumber, int version) {
        ResponseTimeModel responseTimeModel = new ResponseTimeModel();
        responseTimeModel.setMSerialNumber(serialNumber);
        responseTimeModel.setMLastResponseMili(String.valueOf(System.currentTimeMillis()));
        responseTimeModel.setMLastResponseMethod("iot");
        responseTimeModel.setMVersion(version);
        dbManager.upsertModuleResponseTime(responseTimeModel);
    }


    /**
     * For each AC appliance of the module, derives the reported key from the last two characters
     * of its id. For example, id "ABCDE03" gives 3 and the key "ACParams3", so a leading zero is
     * dropped. Only values exactly five characters long are stored, and listeners then get the
     * appliance id.
     */
    private void checkForAcParams(String serialNum, JSONObject reportedJsonObject) {
        String acParam;
        try {
            ArrayList<String> applianceIdList = dbManager.getApplianceIdFromSerialNumberAndType(serialNum, "AC");
            if (applianceIdList.size() > 0) {
                for (String acApplianceId : applianceIdList) {
                    // Only ids of length 7 or 10 are handled; other lengths are logged and
                    // skipped, and a non-numeric ending throws into the catch, which ends the
                    // loop.
                    if (acApplianceId.length() == 7 ||acApplianceId.length() == 10) {
                        //get the last two digit of applianceId
                        int acNo = Integer.parseInt(acApplianceId.substring(acApplianceId.length() - 2));
                        acParam = "ACParams" + acNo;
                        if (reportedJsonObject.has(acParam)) {
                            String acStatusToUpdate = reportedJsonObject.getString(acParam);
                            if (acStatusToUpdate.length() == 5) {
                                Log.e("ACParams=", "in AWSConnectionForSubscribe serialNumber =" + serialNum + " acStatusToUpdate =" + acStatusToUpdate);
                                // The update goes to the database first and listeners are notified
                                // afterwards, so a listener that reloads on notification sees the
                                // new value.
                                dbManager.updateAppStatusFromSerNumAndApplianceId(serialNum, acApplianceId, acStatusToUpdate);
                                informListenersForUI(serialNum, acApplianceId);
                            } else {
                                Log.e("ACParams=", "in AWSConnectionForSubscribe wrong acStatus serialNumber =" + serialNum + " ACParams =" + acParam + " acStatus =" + acStatusToUpdate);
                            }
                        }
                    } else {
                        Log.e("EXCEPTION==", "in AWSConnectionForSubscribe wrong applianceId =" + acApplianceId);
                    }
                }}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
