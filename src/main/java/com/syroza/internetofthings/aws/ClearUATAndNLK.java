/*
 * Sets the "NLK" or "UAT" key to "ok" for a device by publishing a small JSON state message, in
 * either its "desired" or its "reported" section. Each of the four public methods builds its
 * message, creates a new AWSConnectionClassWithFeedback from the stored context, and subscribes to
 * publishToTopic without waiting. The publish is subscribed on the RxJava IO scheduler and its
 * emissions arrive on the Android main thread. Only errors are acted on, by printing their stack
 * trace. The context is the only shared state and can be replaced with setMContext before later
 * calls.
 */
package com.syroza.internetofthings.aws;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import android.content.Context;

import java.util.ArrayList;





public final class ClearUATAndNLK {
    
    /**
     * Context passed to every AWSConnectionClassWithFeedback this class creates; the constructor
     * and the setter both reject null.
     */
    private Context mContext;
    
    public ClearUATAndNLK(Context context) {
        Intrinsics.checkNotNullParameter(context, "mContext");
        mContext = context;
    }
    
    /**
     * Publishes {"state":{"desired":{"NLK":"ok"}}} to the topic for serialNumber and returns
     * before the publish finishes, so the caller gets no result or failure signal.
     */
    public final void clearNLKDesiredPart(final String serialNumber) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        final ArrayList observables = new ArrayList();
        String message = "{\"state\":{\"desired\":{\"NLK\":\"ok\"}}}";
        final AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(getMContext());
        final Observable published = connectionClassWithFeedback.publishToTopic(serialNumber, message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        observables.add(published);
        // Merging a one-element list relays the single publish observable, so batch emits exactly
        // what publishToTopic emits.
        Observable batch = Observable.merge(observables);
        Observable withDisposeAction = batch.doOnDispose(() -> {
        });
        // Emitted values are ignored and errors only print a stack trace, so a failed publish is
        // neither retried nor reported to the caller.
        withDisposeAction.subscribe(result -> {
        }, error -> ((Throwable) error).printStackTrace());
    }
    
    /**
     * Same flow as clearNLKDesiredPart, but writes "NLK":"ok" under "reported" instead of
     * "desired".
     */
    public final void clearNLKReportedPart(final String serialNumber) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        final ArrayList observables = new ArrayList();
        String message = "{\"state\":{\"reported\":{\"NLK\":\"ok\"}}}";
        final AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(getMContext());
        final Observable published = connectionClassWithFeedback.publishToTopic(serialNumber, message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        observables.add(published);
        Observable batch = Observable.merge(observables);
        Observable withDisposeAction = batch.doOnDispose(() -> {
        });
        withDisposeAction.subscribe(result -> {
        }, error -> ((Throwable) error).printStackTrace());
    }
    
    /**
     * Same flow as clearNLKDesiredPart, but writes "UAT":"ok" under "desired".
     */
    public final void clearUATDesiredPart(final String serialNumber) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        final ArrayList observables = new ArrayList();
        String message = "{\"state\":{\"desired\":{\"UAT\":\"ok\"}}}";
        final AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(getMContext());
        final Observable published = connectionClassWithFeedback.publishToTopic(serialNumber, message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        observables.add(published);
        Observable batch = Observable.merge(observables);
        Observable withDisposeAction = batch.doOnDispose(() -> {
        });
        withDisposeAction.subscribe(result -> {
        }, error -> ((Throwable) error).printStackTrace());
    }
    
    /**
     * Same flow as clearNLKDesiredPart, but writes "UAT":"ok" under "reported".
     */
    public final void clearUATReportedPart(final String serialNumber) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        final ArrayList observables = new ArrayList();
        String message = "{\"state\":{\"reported\":{\"UAT\":\"ok\"}}}";
        final AWSConnectionClassWithFeedback connectionClassWithFeedback = new AWSConnectionClassWithFeedback(getMContext());
        final Observable published = connectionClassWithFeedback.publishToTopic(serialNumber, message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        observables.add(published);
        Observable batch = Observable.merge(observables);
        Observable withDisposeAction = batch.doOnDispose(() -> {
        });
        withDisposeAction.subscribe(result -> {
        }, error -> ((Throwable) error).printStackTrace());
    }
    
    public final Context getMContext() {
        return this.mContext;
    }
    
    /**
     * Affects only later calls; publishes already started keep the connection object built from
     * the earlier context.
     */
    public final void setMContext(final Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "<set-?>");
        this.mContext = mContext;
    }
}
