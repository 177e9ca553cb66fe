/*
 * Publishes app-added and app-removed messages through a new AWSConnectionClassWithFeedback
 * created on every call.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;

import bb.a_2;

import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;

public final class ProactiveAlexaEndpointManagement {

    public final void updateWhenAppAdd(Context context, String msg) {
        AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(context);
        // The publish result is chained through p, y and t, and nothing is returned to the caller.
        connectionClassWithFeedback.publishToTopicWhenAppAdd(msg).p(oa.a_2.b()).y(a_2.a()).t();
    }

    public final void updateWhenAppDelete(Context context, String msg) {
        AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(context);
        connectionClassWithFeedback.publishToTopicWhenAppDelete(msg).p(oa.a_2.b()).y(a_2.a()).t();
    }
}
