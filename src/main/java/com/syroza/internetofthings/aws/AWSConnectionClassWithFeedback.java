/*
 * Keeps one process-wide AWS IoT MQTT connection for the app. awsConnection loads a device
 * certificate from the keystore, or creates one, and connects with it. On connect it subscribes
 * the stored serial numbers in batches and the shadow topics of a thing named after the user's
 * email. The MQTT manager, client id, connection status code and UI callback map are static, so
 * every instance shares them. Each connection state is mapped to an integer code and pushed to the
 * registered CallbackForUI listeners on the main thread. Publish and subscribe methods return cold
 * Observables that act only when subscribed and always complete, printing errors instead of
 * signalling them.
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
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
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
import com.syroza.internetofthings.utility.CallbackForUI;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;
import com.syroza.internetofthings.views.login.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;



import org.json.JSONObject;

/**
 * Lint's CheckResult warning is suppressed because the Disposable returned by each subscribe call
 * in this class is not kept.
 */
@SuppressLint("CheckResult")
public class AWSConnectionClassWithFeedback {
    private static final String LOG_TAG = "aws==";
    /**
     * Listeners are keyed by a caller-chosen string and shared by all instances, and putting the
     * same key again replaces the earlier callback. The concurrent map lets
     * informListenersForConnection iterate while other threads add or remove entries, without a
     * ConcurrentModificationException.
     */
    static Map<String, CallbackForUI> callBackHashMap = new ConcurrentHashMap<>();
    private static final String CERTIFICATE_ID = "default";
    /**
     * The alias, file name and password must be the same when the certificate is saved and when it
     * is loaded, because getCredentials looks it up with these exact values.
     */
    private static final String KEYSTORE_NAME = "iot_keystore";
    private static final String KEYSTORE_PASSWORD = "password";
    private String keystorePath;
    private String keystoreName;
    private String certificateId;
    private String keystorePassword;
    private AWSIotClient mIotAndroidClient;
    private static final String AWS_IOT_POLICY_NAME = "zemote_policy";
    /**
     * Set by awsConnection before anything else runs, then handed to the serial-number batching on
     * each Connected status.
     */
    private String toPing;
    /**
     * Generated once per process, so every MQTT manager created here connects with the same client
     * id, including the replacement made on disconnect.
     */
    private static final String clientId = UUID.randomUUID().toString();
    private static final String END_POINT = "iot-endpoint.example";

    /**
     * One static manager serves every instance. disconnectToAWS replaces it, and getCredentials
     * applies its metrics, reconnect and keep-alive settings again before each connect.
     */
    private static AWSIotMqttManager mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));

    private static final Regions MY_REGION = Regions.AP_SOUTHEAST_1;
    private KeyStore clientKeyStore = null;
    /**
     * Shared connection code: 0 means lost or never connected, 11 connecting, 12 reconnecting and
     * 2 connected. The email subscriptions here and makeSerialNumBatches only do work while it
     * equals 2.
     */
    public static int statusIOTconnection = 0;
    private Context context;
    private DatabaseManager dbManager;


    public  AWSConnectionClassWithFeedback(Context context) {
        this.context = context;
        // Each instance opens its own DatabaseManager, which is used to read the stored email that
        // names the shadow topics.
        dbManager = new DatabaseManager(context);
        if (mqttManager == null) {
            mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));
            Log.d(LOG_TAG, "clientId == " + clientId);

        }
    }


    public void addListenerForUI(String hashMapKey, CallbackForUI callbackForUI) {
        // Empty or null keys and null callbacks are ignored without notice. A registered callback
        // receives every later status code until removeListenersForUI drops it.
        if (!TextUtils.isEmpty(hashMapKey) && callbackForUI != null) {
            callBackHashMap.put(hashMapKey, callbackForUI);
        }
    }

    public void awsConnection(String toPing) {
        // toPing is stored first so the Connected handler can read it. getCredentials then builds
        // the IoT client and obtains a keystore. It connects either at once or from a background
        // thread when a new certificate has to be created first.
        this.toPing = toPing;
        getCredentials();
    }

    /*Subscribe to email when connection is successful*/

    private void awsSubscribeToGetAcceptedForEmail() {
        // The thing name is the stored email with every character outside a-z, A-Z and 0-9
        // removed, so '.', '@' and '-' disappear. The same rule is used by every email method, so
        // subscribe, publish and unsubscribe all address the same thing.
        String email = dbManager.getEmail().replaceAll("[^a-zA-Z0-9]", "");
        Log.d(LOG_TAG, "email for subscription == " + email);
        ArrayList<Observable<String>> list = new ArrayList<>();
        // The subscription is made on an io thread. The Observable emits no items, only
        // completion, and it subscribes nothing unless the status code is 2 at that moment.
        Observable<String> myObservable = subscribeToGetAcceptedTopicForEmail(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        list.add(myObservable);

        // Merging a one-element list behaves like subscribing to that one Observable.
        Observable.merge(list)
                .doOnComplete(() -> {
                })
                .subscribe(
                        response -> {
                            Log.d(LOG_TAG, "response in accept of awsSubscribeToGetAcceptedForEmail " + response);
                        },
                        Throwable::printStackTrace);
    }

    private void getConnection() {


        try {
            // clientKeyStore must already be loaded here. The status callback maps each client
            // status to a code and notifies the listeners. An exception thrown by connect itself
            // is only logged and leaves the status code unchanged.
            mqttManager.connect(clientKeyStore,
                    (status, throwable) -> {

                        switch (status) {
                            case Connecting:
                                statusIOTconnection = 11;
                                Log.e(LOG_TAG, "Connecting");
                                informListenersForConnection(statusIOTconnection);
                                break;

                            case Connected:
                                Log.e(LOG_TAG, "Connected");

                                statusIOTconnection = 2;
                                informListenersForConnection(statusIOTconnection);
                                // Runs on every Connected status the callback receives. The code
                                // is already set to 2, which makeSerialNumBatches requires before
                                // it subscribes anything.
                                new BatchWiseSubscriptionOfSerialNumbers(context).makeSerialNumBatches(toPing);// serial number subscribe

                                if (!LoginActivity.Companion.isLogin_SignUp_Process_On()) {// not to do while signup or login
                                    awsSubscribeToEmail();  // email subscribe
                                    // get/accepted is subscribed before the get request is
                                    // published below, because the shadow service sends its reply
                                    // to that topic.
                                    awsSubscribeToGetAcceptedForEmail(); //shadow subscribe

                                }
                                try {
                                    // Both subscriptions are made asynchronously on io threads.
                                    // The 500 ms pause blocks the callback thread to give them
                                    // time to register before the get request goes out, otherwise
                                    // its reply could arrive before anything listens on
                                    // get/accepted.
                                    Thread.sleep(500);
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                                // The flag is read a second time, so a login or signup that starts
                                // during the pause also stops the get request.
                                if (!LoginActivity.Companion.isLogin_SignUp_Process_On()) { // not to do while signup or login

                                    // Sends an empty payload to the email thing's shadow/get
                                    // topic. The reply is taken once by the get/accepted handler,
                                    // which then unsubscribes.
                                    awsPublishToTopicGetForEmail(); //get shadow

                                }

                                break;
                            case Reconnecting:
                                Log.e(LOG_TAG, "Reconnecting");
                                statusIOTconnection = 12;
                                informListenersForConnection(statusIOTconnection);
                                break;

                            case ConnectionLost:
                                Log.e(LOG_TAG, "Connection Lost");
                                // Resetting the code to 0 makes the subscribe methods and
                                // makeSerialNumBatches skip their work until a Connected status
                                // sets it to 2 again.
                                statusIOTconnection = 0;
                                informListenersForConnection(statusIOTconnection);
                                break;

                            // Any other status leaves the code and the listeners untouched.
                            default:

                                break;
                        }

                    }

            );


        } catch (Exception e) {
            Log.d(LOG_TAG, "Connection error.", e);
        }

    }


    private void getCredentials() {
        // The Cognito credentials sign only the control-plane calls that create the certificate
        // and attach its policy. The MQTT connection authenticates with the keystore certificate
        // instead.
        CognitoCachingCredentialsProvider credentialsProvider = Manager.credentialsProvider(context, EmailUtil.AWS_CREDENTIALS, MY_REGION);

        Region region = Region.getRegion(MY_REGION);

        mIotAndroidClient = new AWSIotClient(credentialsProvider);
        mIotAndroidClient.setRegion(region);
        // An optional iotcontrol host setting overrides the client endpoint. Without it the client
        // keeps the endpoint of MY_REGION set just above.
        if (HostSettings.get("iotcontrol", null) != null) mIotAndroidClient.setEndpoint(HostSettings.get("iotcontrol", null));

        // The keystore file is kept in the app's private files directory.
        keystorePath = context.getFilesDir().getPath();
        keystoreName = KEYSTORE_NAME;
        keystorePassword = KEYSTORE_PASSWORD;
        certificateId = CERTIFICATE_ID;
        // To load cert/key from keystore on filesystem

        mqttManager.setMetricsIsEnabled(false);
        // -1 is the SDK value for unlimited automatic reconnect attempts. Together with the
        // 10-second keep-alive, a dropped link is noticed quickly and retried without end.
        mqttManager.setMaxAutoReconnectAttempts(-1);
        mqttManager.setKeepAlive(10);

        try {
            // The existing certificate is loaded only when both the keystore file and the alias
            // exist. Any lookup failure leaves clientKeyStore null, which leads to creating a new
            // certificate below.
            if (AWSIotKeystoreHelper.isKeystorePresent(keystorePath, keystoreName)) {

                if (AWSIotKeystoreHelper.keystoreContainsAlias(certificateId, keystorePath, keystoreName, keystorePassword)) {
                    Log.i(LOG_TAG, "Certificate " + certificateId + " found in keystore - using for MQTT.");

                    // load keystore from file into memory to pass on connection
                    clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId, keystorePath, keystoreName, keystorePassword);
                } else {
                    Log.i(LOG_TAG, "Key/cert " + certificateId + " not found in keystore.");


                }
            } else {
                Log.i(LOG_TAG, "Keystore " + keystorePath + "/" + keystoreName + " not found.");


            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "An error occurred retrieving cert/key from keystore.", e);
        }

        // Creating a certificate needs network calls, which Android does not allow on the main
        // thread, so this branch runs on a new thread and connects from there. The else branch
        // connects on the caller's thread.
        if (clientKeyStore == null) {
            Log.i(LOG_TAG, "Cert/key was not found in keystore - creating new key and certificate.");

            Thread t = new Thread(() -> {
                try {
                    CreateKeysAndCertificateRequest createKeysAndCertificateRequest = new CreateKeysAndCertificateRequest();
                    // The certificate is made active when it is created so it can authenticate the
                    // MQTT connection at once.
                    createKeysAndCertificateRequest.setSetAsActive(true);
                    final CreateKeysAndCertificateResult createKeysAndCertificateResult;
                    createKeysAndCertificateResult = mIotAndroidClient.createKeysAndCertificate(createKeysAndCertificateRequest);

                    Log.i(LOG_TAG, "Cert ID: " + createKeysAndCertificateResult.getCertificateId() + " created.");

                    // Attach a policy to the newly created certificate.
                    AttachPolicyRequest attachPolicyRequest = new AttachPolicyRequest();
                    // AWS IoT grants a certificate only what its attached policies allow, so a
                    // policy with this name must exist in the account before this call can
                    // succeed.
                    attachPolicyRequest.setPolicyName(AWS_IOT_POLICY_NAME);
                    attachPolicyRequest.setTarget(createKeysAndCertificateResult.getCertificateArn());
                    mIotAndroidClient.attachPolicy(attachPolicyRequest);

                    // store in keystore for use in MQTT client
                    // saved as alias "default" so a new certificate isn't
                    // generated each run of this application
                    AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificateId,
                            createKeysAndCertificateResult.getCertificatePem(),
                            createKeysAndCertificateResult.getKeyPair().getPrivateKey(),
                            keystorePath, keystoreName, keystorePassword);

                    // load keystore from file into memory to pass on
                    // connection
                    clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId,
                            keystorePath, keystoreName, keystorePassword);

                    // Reached only after the keystore has been saved and reloaded, so
                    // clientKeyStore is set. If any step above fails, no connection is attempted
                    // and only a debug log records the failure.
                    getConnection();
                } catch (Exception e) {
                    Log.d(LOG_TAG,
                            "Exception occurred when generating new private key and certificate.",
                            e);

                }
            });
            t.start();

        } else {
            getConnection();

        }


    }

    private void informListenersForConnection(int statusIOTconnection) {
        // Delivery is posted to the Android main thread so callbacks can touch views. The status
        // arrives as a parameter that shadows the static field, so each posted task reports the
        // code that was current when it was scheduled, even if the field changes before it runs.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            for (Map.Entry<String, CallbackForUI> entry : callBackHashMap.entrySet()) {
                CallbackForUI callBack = entry.getValue();
                callBack.connectionStatus(statusIOTconnection);
            }
        });
    }

    public void removeListenersForUI(String hashMapKey) {
        // An unknown key does nothing. A listener that is never removed stays in the static map
        // for the life of the process.
        if (!TextUtils.isEmpty(hashMapKey)) {
            callBackHashMap.remove(hashMapKey);
        }
    }

    public void awsDisconnection() {
        Log.d(LOG_TAG, "disconnect called in aws");

        // subscribeOn(io) moves the disconnect off the calling thread. observeOn only affects the
        // empty completion callbacks.
        disconnectToAWS()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> {
                        },
                        Throwable::printStackTrace);

    }

    private Observable<String> disconnectToAWS() {
        return Observable.create(emitter -> {
            try {
                mqttManager.disconnect();
                // A fresh manager with the same client id replaces the disconnected one, so the
                // next awsConnection configures and connects a new manager. If disconnect throws,
                // this line is skipped and the old manager stays in place.
                mqttManager = new AWSIotMqttManager(clientId, HostSettings.get("iot", END_POINT));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Completion is emitted even after a failure, so subscribers never receive onError
            // from this Observable.
            emitter.onComplete();
        });
    }

    public Observable<String> publishToTopic(String liteId, String dataToSend) {
        // Nothing is published until the caller subscribes. The payload goes to the shadow update
        // topic of thing liteId at QoS 0, which is at most once with no acknowledgement. The
        // status code is not checked, and failures are printed while the stream still completes.
        return Observable.create(emitter -> {
            try {

                String topicToPublish = "$aws/things/" + liteId + "/shadow/update";
                Log.e("light==", "msg published");
                mqttManager.publishString(dataToSend, topicToPublish, AWSIotMqttQos.QOS0);
                Log.d("light", "publish " + liteId);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("light", "exception during publish " + liteId);

            }
            emitter.onComplete();
        });
    }


    public Observable<String> publishToTopicForNotification(String dataToSend) {
        // Publishes to a fixed topic rather than a device shadow, with the same QoS 0 and
        // print-then-complete handling as publishToTopic.
        return Observable.create(emitter -> {
            try {
                // data to send is in the form of string
                String topicToPublish = "zemote/testSNS/topic";
                mqttManager.publishString(dataToSend, topicToPublish, AWSIotMqttQos.QOS0); // to publish the message
                Log.e("token==", "notification msg published msg =" + dataToSend);
            } catch (Exception e) {
                Log.e("token==", "Exception occurs in publishToTopicForNotification");
                e.printStackTrace();

            }
            emitter.onComplete();
        });
    }

    public Observable<String> publishToTopicWhenAppAdd(String dataToSend) {
        // Fixed topic for additions and updates, handled the same way as the other publish
        // methods.
        return Observable.create(emitter -> {
            try {
                // data to send is in the form of string
                String topicToPublish = "zemote/smarthome/addupdate";
                mqttManager.publishString(dataToSend, topicToPublish, AWSIotMqttQos.QOS0); // to publish the message
            } catch (Exception e) {
                e.printStackTrace();

            }
            emitter.onComplete();
        });
    }


    public Observable<String> publishToTopicWhenAppDelete(String dataToSend) {
        // Fixed topic for deletions, handled the same way as the other publish methods.
        return Observable.create(emitter -> {
            try {
                // data to send is in the form of string
                String topicToPublish = "zemote/smarthome/delete";
                mqttManager.publishString(dataToSend, topicToPublish, AWSIotMqttQos.QOS0); // to publish the message
            } catch (Exception e) {
                e.printStackTrace();

            }
            emitter.onComplete();
        });
    }


    private void awsUnsubscribeToGetAcceptedTopicForEmail() {
        // Called from the get/accepted message handler, so that subscription serves a single
        // reply. It rebuilds the topic from the email currently stored, which has to match the
        // email used when subscribing.
        String email = dbManager.getEmail().replaceAll("[^a-zA-Z0-9]", "");
        Log.d("email", "email == " + email);
        ArrayList<Observable<String>> list = new ArrayList<>();
        Observable<String> myObservable = unsubscribeToGetAcceptedTopicForEmail(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        list.add(myObservable);

        Observable.merge(list)
                .doOnComplete(() -> {
                })
                .subscribe(
                        response -> {
                        },
                        Throwable::printStackTrace);
    }


    /*This automatically hits when something is updated*/
    public void awsSubscribeToEmail() {
        // Called from the Connected handler and may also be called from outside. It subscribes
        // only when the status code is 2, otherwise the Observable completes without subscribing.
        String email = dbManager.getEmail().replaceAll("[^a-zA-Z0-9]", "");
        Log.d("email==", "email == " + email);
        ArrayList<Observable<String>> list = new ArrayList<>();
        Observable<String> myObservable = subscribeToTopicForEmail(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        list.add(myObservable);

        Observable.merge(list)
                .doOnComplete(() -> {
                })
                .subscribe(
                        response -> {
                            Log.d(LOG_TAG, "response in accept of awsSubscribeToEmail " + response);
                        },
                        Throwable::printStackTrace);
    }

    /* Email topics*/
    private Observable<String> subscribeToTopicForEmail(String email) {
        return Observable.create(emitter -> {
            try {
                // The shadow service publishes on the delta topic only the fields where the
                // desired state differs from the reported state.
                String topicToSubscribe = "$aws/things/" + email + "/shadow/update/delta";
                // The check runs when the Observable executes on the io thread, not when the
                // Observable is created.
                if (statusIOTconnection == 2) {

                    try {
                        mqttManager.subscribeToTopic(topicToSubscribe, AWSIotMqttQos.QOS0, new AWSIotMqttSubscriptionStatusCallback() {
                            @Override
                            public void onSuccess() {
                                Log.d("aws==", "subscribe to email success");

                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                Log.d("aws==", "exception");
                                exception.printStackTrace();

                            }
                        }, (topic, data) -> {
                            String message = "";
                            try {
                                message = new String(data, "UTF-8");
                                Log.d(LOG_TAG, "message in delta = " + message);

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                JSONObject obj = new JSONObject(message);
                                if (obj.has("version")) {
                                    Log.d("SERVICE==", "version in delta ==" + obj.getString("version"));

                                }
                                try {
                                    // On Android, getString returns a nested object as its JSON
                                    // text, which is then parsed again. For example
                                    // {"version":7,"state":{"k":1}} passes {"k":1} to
                                    // ParseEmailDeltaJson. A message without state throws, and the
                                    // exception is only printed.
                                    String state = obj.getString("state");
                                    JSONObject object = new JSONObject(state);
                                    new ParseEmailDeltaJson(context).parseJson(object);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                            } catch (Exception exception) {
                                exception.printStackTrace();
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


    private Observable<String> subscribeToGetAcceptedTopicForEmail(String email) {
        return Observable.create(emitter -> {
            try {
                String topicToSubscribe = "$aws/things/" + email + "/shadow/get/accepted";
                if (statusIOTconnection == 2) {
                    try {
                        mqttManager.subscribeToTopic(topicToSubscribe, AWSIotMqttQos.QOS0, new AWSIotMqttSubscriptionStatusCallback() {
                            @Override
                            public void onSuccess() {
                                Log.d("aws==", "subscribe to email success");

                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                Log.d("aws==", "exception");
                                exception.printStackTrace();

                            }
                        }, (topic, data) -> {
                            String message = "";
                            try {
                                message = new String(data, "UTF-8");
                                // Unsubscribes as soon as the first reply arrives, before parsing.
                                // Later get/accepted messages for this thing are not handled until
                                // the next Connected status subscribes again.
                                awsUnsubscribeToGetAcceptedTopicForEmail();

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            }

                            try {
                                JSONObject obj = new JSONObject(message);
                                if (obj.has("version")) {
                                    Log.d(LOG_TAG, "version in get/accepted ==" + obj.getString("version"));
                                }

                                try {
                                    String state = obj.getString("state");
                                    JSONObject object = new JSONObject(state);

                                    // A full shadow document holds the differences under
                                    // state.delta, for example
                                    // {"state":{"desired":{...},"reported":{...},"delta":{"k":1}}}
                                    // yields {"k":1}. A document without delta is ignored.
                                    if (object.has("delta")) {
                                        String delta = object.getString("delta");
                                        JSONObject jsonObject = new JSONObject(delta);
                                        new ParseEmailDeltaJson(context).parseJson(jsonObject);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                            } catch (Exception exception) {
                                exception.printStackTrace();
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

    private Observable<String> unsubscribeToGetAcceptedTopicForEmail(String email) {
        return Observable.create(emitter -> {
            try {
                String topicToUnSubscribe = "$aws/things/" + email + "/shadow/get/accepted";
                // Runs whatever the status code is.
                mqttManager.unsubscribeTopic(topicToUnSubscribe);

            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onComplete();
        });
    }

    private Observable<String> publishToTopicGetForEmail(String email) {
        return Observable.create(emitter -> {
            try {

                // The shadow service answers any message on shadow/get with the full document. The
                // empty payload is sent at QoS 0 without checking the status code.
                String topicToPublish = "$aws/things/" + email + "/shadow/get";
                  /*just publish with blank string*/
                mqttManager.publishString("", topicToPublish, AWSIotMqttQos.QOS0);
            } catch (Exception e) {
                e.printStackTrace();

            }
            emitter.onComplete();
        });
    }


    /* PUBLISH  message once app is open to got last know state - on app open*/

    private void awsPublishToTopicGetForEmail() {
        // Uses the same email-to-thing-name rule as the subscribe methods, so the reply arrives on
        // the topic subscribed just before.
        String email = dbManager.getEmail().replaceAll("[^a-zA-Z0-9]", "");
        Log.d(LOG_TAG, "email == " + email);
        ArrayList<Observable<String>> list = new ArrayList<>();
        Observable<String> myObservable = publishToTopicGetForEmail(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        list.add(myObservable);

        Observable.merge(list)
                .doOnComplete(() -> {
                })
                .subscribe(
                        response -> {
                        },
                        Throwable::printStackTrace);
    }

}
