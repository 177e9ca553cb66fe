/*
 * Publishes app-added and app-removed messages through a new AWSConnectionClassWithFeedback
 * created on every call.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback;

public final class ProactiveAlexaEndpointManagement {

    public final void updateWhenAppAdd(Context context, String msg) {
        AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(context);
        // The publish result is observed on the main thread, subscribed on the io scheduler, and nothing is returned to the caller.
        connectionClassWithFeedback.publishToTopicWhenAppAdd(msg).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe();
    }

    public final void updateWhenAppDelete(Context context, String msg) {
        AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(context);
        connectionClassWithFeedback.publishToTopicWhenAppDelete(msg).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe();
    }
}
