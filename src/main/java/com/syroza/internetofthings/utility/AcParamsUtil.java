package com.syroza.internetofthings.utility;

import a9.o_2;

import android.content.Context;
import android.util.Log;

import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;

import pb.DefaultConstructorMarker;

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
            String motorSuffix = applianceId.substring(applianceId.length() - 2);
            int motor = Integer.parseInt(motorSuffix);

            o_2 json = new o_2();

            o_2 state = new o_2();

            o_2 params = new o_2();
            params.m("ACParams"+motor, String.format("%d%02d%1d%1d", acOn ? 1 : 0, temperature, fanSpeed, swingMode));

            state.l("reported", params);
            json.l("state", state);

            Log.d("AcParamsUtil", "Parameters :  swing : "+swingMode+", temp : "+temperature+", fanSpeed : "+fanSpeed+", acOn : "+acOn);
            Log.d("AcParamsUtil", "AcParamsMessage : "+json);
            new AWSConnectionClassWithFeedback(context).publishToTopic(serialNumber, json.toString()).p(oa.a_2.b()).y(bb.a_2.a()).t();
        }
    }
}
