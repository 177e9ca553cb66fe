/*
 * Follows the same flow as the scene delete, but for a schedule. Each subscription gets a Manager
 * and Cognito credentials, builds a ScheduleMapper from the stored email and the given schedule
 * id, deletes the item when credentials exist, and emits "done". Unlike the scene delete, onError
 * is called without checking whether the emitter is disposed.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper;


public final class InstantDeleteSchedule {
    private final DatabaseManager mDbManager;
    private Context mContext;

    public InstantDeleteSchedule(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }


    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }



    public final Observable<String> instantDeleteSchedule(final String scheduleIdToDelete) {
        // Deferred until subscription. A null credentials result skips the delete but still emits
        // "done", and no onComplete follows.
        Observable<String> mObservableCreation = Observable.create(e -> {
            Manager manager;
            try {
                manager = Manager.Companion.objectCreationMethod();
                // mContext is read here at subscription time, so a setMContext call before
                // subscribing changes which context supplies credentials.
                CognitoCredentialsProvider credentials = manager.getCredentials(mContext);

                ScheduleMapper mapper = new ScheduleMapper();
                mapper.setEmail(mDbManager.getEmail());
                mapper.setScheduleId(scheduleIdToDelete);
                if (credentials != null)
                    manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).delete(mapper);
                e.onNext("done");
            } catch (DynamoDBMappingException mappingException) {
                mappingException.printStackTrace();
                e.onError(mappingException);
            } catch (Exception exception) {
                exception.printStackTrace();
                e.onError(exception);
            }
        });


        return mObservableCreation;
    }
}
