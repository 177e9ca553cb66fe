/*
 * Wraps a DynamoDB delete of one scene record in an RxJava Observable. On each subscription it
 * gets a Manager and asks it for Cognito credentials using the current context. It then builds a
 * SceneMapper from the locally stored email and the given scene id, and deletes that item through
 * the client Manager returns. Errors go to onError only while the emitter is not disposed.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.SceneMapper;


//to delete scene from server
public final class InstantDeleteScene {
    /**
     * Built once from the constructor's context; setMContext does not rebuild it.
     */
    private final DatabaseManager mDbManager;
    private Context mContext;

    public InstantDeleteScene(Context mContext) {
        this.mContext = mContext;
        this.mDbManager = new DatabaseManager(mContext);
    }

    public final Context getMContext() {
        return this.mContext;
    }


    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }


    public final Observable<String> instantDeleteScene(final String sceneIdToDelete) {
        // Nothing runs until subscription, and each subscription repeats the whole delete;
        // onComplete is never called.
        Observable<String> mObservableCreation = Observable.create(e -> {
            Manager manager;
            try {
                manager = Manager.Companion.objectCreationMethod();
                CognitoCredentialsProvider credentials = manager.getCredentials(mContext);

                SceneMapper mapper = new SceneMapper();
                mapper.setEmail(mDbManager.getEmail());
                // Email and scene id are the only fields set. The cast below throws
                // ClassCastException for any other provider type, and the generic catch passes
                // that to onError.
                mapper.setSceneId(sceneIdToDelete);
                // With null credentials nothing is sent, yet "done" is still emitted. An exception
                // is printed and passed to onError, and "done" is skipped.
                if (credentials != null)
                    manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).delete(mapper);
                e.onNext("done");
            } catch (DynamoDBMappingException mappingException) {
                mappingException.printStackTrace();
                if (!e.isDisposed()) e.onError(mappingException);
            } catch (Exception exception) {
                exception.printStackTrace();
                if (!e.isDisposed()) e.onError(exception);
            }

        });


        return mObservableCreation;
    }
}
