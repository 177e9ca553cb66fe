package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;

import ma.c_2;
import ma.d_2;

/**
 * Deletes one of the signed-in owner's guests from the remote guest table.
 */
public final class InstantDeleteGuest {
   private Context mContext;
   private final DatabaseManager dbManager;

   public InstantDeleteGuest(Context mContext) {
      this.mContext = mContext;
      this.dbManager = new DatabaseManager(this.mContext);
   }

   /**
    * The guest item's key is the locally stored owner email plus the guest id.
    */
   private void deleteGuest(String guestIdToDelete, d_2 emitter) {
      try {
         Manager manager = Manager.Companion.objectCreationMethod();
         CognitoCredentialsProvider credentials = manager.getCredentials(this.mContext);
         GuestMapper guest = new GuestMapper();
         guest.setEmail(this.dbManager.getEmail());
         guest.setGuestId(guestIdToDelete);
         if (credentials != null) {
            manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials).u(guest);
         }

         emitter.b("done");
      } catch (DynamoDBMappingException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final c_2<String> instantDeleteGuest(String guestIdToDelete) {
      // deleteGuest runs with the emitter given to this lambda and reports "done" through it.
      c_2<String> deletion = c_2.c(emitter -> deleteGuest(guestIdToDelete, emitter));
      return deletion;
   }

   public final void setMContext(Context mContext) {
      this.mContext = mContext;
   }
}
