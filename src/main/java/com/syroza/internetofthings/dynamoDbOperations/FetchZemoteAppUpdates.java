/*
 * Looks up the update record for the installed app version and turns it into a status string.
 * fetchZemoteAppUpdates loads a single item and compares its current and new versions. It then
 * maps the update type to a soft or hard update and returns the result to the caller, with no
 * local writes.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.dynamodbMapper.AppUpdatesMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;

import java.util.Objects;

public final class FetchZemoteAppUpdates {
   private Context mContext;

   public FetchZemoteAppUpdates(Context mContext) {
      this.mContext = mContext;
   }

   // Returns "SOFT:<version>", "HARD:<version>", "alreadyUpdated", "notFound", "exception" or an empty string.
   public final String fetchZemoteAppUpdates(String appVersion) {
      String logMessage;
      try {
         String result = new String();
         Manager manager = Manager.Companion.objectCreationMethod();
         AppUpdatesMapper appUpdates = manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(this.mContext))
               .load(AppUpdatesMapper.class, appVersion, "zemote-ANDROID");
         if (appUpdates != null) {
            // A decision is made only when the record's version matches the argument and a new
            // version is present. Otherwise the empty result is returned.
            if (Objects.equals(appVersion, appUpdates.getAppVersion()) && appUpdates.getNewAppVersion() != null) {
               if (!Objects.equals(appVersion, appUpdates.getNewAppVersion())) {
                  // Type 0 gives "SOFT:" and type 1 gives "HARD:", while null or any other value
                  // gives the empty result. For example, version "1.4" with new version "1.6" and
                  // type 0 returns "SOFT:1.6".
                  Integer updateType = appUpdates.getUpdateType();
                  if (updateType == null || updateType.intValue() != 0) {
                     if (updateType == null || updateType.intValue() != 1) {
                        return result;
                     }
                     return "HARD:" + appUpdates.getNewAppVersion();
                  }
                  return "SOFT:" + appUpdates.getNewAppVersion();
               }

               // Reached only when the new version equals the installed one, which means no update
               // is needed.
               if (Objects.equals(appVersion, appUpdates.getNewAppVersion())) {
                  return "alreadyUpdated";
               }
            }

            return result;
         }

         return "notFound";
      } catch (DynamoDBMappingException e) {
         // Both catch blocks log a message under the same tag and then fall through to return
         // "exception".
         e.printStackTrace();
         logMessage = "exception in FetchZemoteAppUpdates";
      } catch (Exception e) {
         e.printStackTrace();
         logMessage = "Excepton in ZemoteAppUdates";
      }

      Log.d("VERSION_INFO==", logMessage);
      return "exception";
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final void setMContext(Context mContext) {
      this.mContext = mContext;
   }
}
