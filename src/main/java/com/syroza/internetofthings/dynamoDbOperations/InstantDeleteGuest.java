/*
 * Deletes one guest entry from DynamoDB, wrapped in an RxJava Observable. instantDeleteGuest
 * returns a cold Observable, and deleteGuest runs once for each subscription. The delete key
 * combines the locally stored owner email with the given guest id, and the outcome is signalled
 * through the emitter.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;


public final class InstantDeleteGuest {
   private Context mContext;
   /**
    * Supplies the owner email that forms half of the delete key.
    */
   private final DatabaseManager dbManager;

   public InstantDeleteGuest(Context mContext) {
      this.mContext = mContext;
      this.dbManager = new DatabaseManager(this.mContext);
   }

   private void deleteGuest(String guestIdToDelete, ObservableEmitter emitter) {
      try {
         Manager manager = Manager.Companion.objectCreationMethod();
         CognitoCredentialsProvider credentials = manager.getCredentials(this.mContext);
         GuestMapper guest = new GuestMapper();
         // The GuestMapper key is the owner's email plus the guest id, and only those two fields
         // are set before delete.
         guest.setEmail(this.dbManager.getEmail());
         guest.setGuestId(guestIdToDelete);
         if (credentials != null) {
            manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).delete(guest);
         } else {
            // When no credentials are available, an error is emitted and no "done" is sent.
            emitter.onError(new IllegalStateException("Cognito credentials are not available"));
            return;
         }

         // "done" and completion are emitted only after delete returns without throwing.
         emitter.onNext("done");
         emitter.onComplete();
      } catch (DynamoDBMappingException e) {
         e.printStackTrace();
         emitter.onError(e);
      } catch (Exception e) {
         e.printStackTrace();
         emitter.onError(e);
      }
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final Observable<String> instantDeleteGuest(String guestIdToDelete) {
      // Observable.create defers the work. Nothing is deleted until subscription, the delete runs
      // on whichever scheduler the subscriber chooses, and each new subscription repeats it.
      Observable<String> deletion = Observable.create(emitter -> deleteGuest(guestIdToDelete, emitter));
      return deletion;
   }

   public final void setMContext(Context mContext) {
      this.mContext = mContext;
   }
}
