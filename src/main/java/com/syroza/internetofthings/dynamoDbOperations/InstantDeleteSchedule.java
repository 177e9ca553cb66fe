package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper;

import ma.c_2;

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



    /**
     * Only email and schedule id go on the mapper passed to the client. mContext is read inside
     * the lambda, so setMContext affects credentials, but mDbManager still uses the context given
     * to the constructor.
     */
    public final c_2<String> instantDeleteSchedule(final String scheduleIdToDelete) {
        c_2<String> mObservableCreation = c_2.c(e -> {
            Manager manager;
            try {
                manager = Manager.Companion.objectCreationMethod();
                CognitoCredentialsProvider credentials = manager.getCredentials(mContext);

                ScheduleMapper mapper = new ScheduleMapper();
                mapper.setEmail(mDbManager.getEmail());
                mapper.setScheduleId(scheduleIdToDelete);
                // Null credentials send nothing but still emit "done". Any exception is printed
                // and "done" is never emitted.
                if (credentials != null)
                    manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).u(mapper);
                e.b("done");
            } catch (DynamoDBMappingException mappingException) {
                mappingException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });


        return mObservableCreation;
    }
}
