/*
 * Builds a JSON document of the form {"state":{"reported":{"ACParamsN":"..."}}} holding one
 * air-conditioner setting string and publishes it to the topic named by the serial number. The
 * Companion holds the logic and the static method forwards to it. The publish is subscribed on the
 * io scheduler with no result or error handler.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AcParamsUtil {

    public static final Companion Companion = new Companion(null);

    public AcParamsUtil() {
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final void sendAcParamsMessage(Context context, final String serialNumber, final String applianceId, int swingMode, int temperature, int fanSpeed, final boolean acOn) {
            // The last two characters of applianceId must be digits: "AC07" gives motor 7 and the
            // key ACParams7. A shorter id or a non-numeric suffix throws before anything is sent.
            String motorSuffix = applianceId.substring(applianceId.length() - 2);
            int motor = Integer.parseInt(motorSuffix);

            JsonObject json = new JsonObject();

            JsonObject state = new JsonObject();

            JsonObject params = new JsonObject();
            // The setting is packed as on flag, two-digit temperature, fan speed and swing, so on,
            // 24, 3, 1 gives "12431". A value wider than its field widens the string; fan 12 adds
            // a digit.
            params.addProperty("ACParams"+motor, String.format("%d%02d%1d%1d", acOn ? 1 : 0, temperature, fanSpeed, swingMode));

            state.add("reported", params);
            json.add("state", state);

            Log.d("AcParamsUtil", "Parameters :  swing : "+swingMode+", temp : "+temperature+", fanSpeed : "+fanSpeed+", acOn : "+acOn);
            Log.d("AcParamsUtil", "AcParamsMessage : "+json);
            new AWSConnectionClassWithFeedback(context).publishToTopic(serialNumber, json.toString()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    // Kotlin callers reach the Companion through these, as AcParamsUtil.sendAcParamsMessage(...).
    public static void sendAcParamsMessage(Context context, String serialNumber, String applianceId, int swingMode, int temperature, int fanSpeed, boolean acOn) {
        Companion.sendAcParamsMessage(context, serialNumber, applianceId, swingMode, temperature, fanSpeed, acOn);
    }
}
