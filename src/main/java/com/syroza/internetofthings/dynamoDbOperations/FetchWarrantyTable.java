/*
 * Checks the remote warranty record of each serial number stored locally and updates local state
 * from it. fetchWarrantytable collects the serial numbers whose warranty email matches the locally
 * stored email. For each of those it clears one character of the master flag. It also saves
 * activation dates locally. All lookups share one mapper built from the Manager's Cognito
 * credentials.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.WarrantyMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class FetchWarrantyTable {
   private final Context mContext;
   private DatabaseManager mDbManager;

   public FetchWarrantyTable(Context mContext) {
      this.mContext = mContext;
      this.mDbManager = new DatabaseManager(mContext);
   }

   // Returns the serial numbers whose warranty belongs to the signed-in user.
   public final ArrayList<String> fetchWarrantytable() {
      ArrayList<String> serialNumbers = new ArrayList<>();

      try {
         Manager manager = Manager.Companion.objectCreationMethod();
         CognitoCredentialsProvider credentials = manager.getCredentials(this.mContext);
         // Without credentials nothing is queried and the empty list is returned.
         if (credentials != null) {
            DynamoDBMapper mapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) credentials);
            // The locally known serial numbers drive the lookups, with one DynamoDB load per
            // serial. Serials that exist only remotely are never seen.
            ArrayList<String> allSerialNumbers = this.mDbManager.getAllSerialNumbers();
            if (allSerialNumbers != null && !allSerialNumbers.isEmpty()) {
               Iterator<String> iterator = allSerialNumbers.iterator();

               while (iterator.hasNext()) {
                  // The load uses the serial number as the hash key. A null result means no record
                  // exists, and that serial is skipped.
                  WarrantyMapper warranty = mapper.load(WarrantyMapper.class, iterator.next());
                  if (warranty != null) {
                     String serialNumber = warranty.getSerialNumber();
                     String activationDate = warranty.getActivationDate();
                     String email = warranty.getEmail();
                     // Ownership requires a non-empty warranty email equal to the email held by
                     // the local database manager.
                     if (email != null && email.length() != 0 && email.equals(this.mDbManager.getEmail())) {
                        serialNumbers.add(Objects.requireNonNull(serialNumber));
                        // Sets the character at index 4 to '0', so a flag "11111" becomes "11110".
                        // A flag shorter than five characters throws
                        // StringIndexOutOfBoundsException, and the catch returns only the serials
                        // gathered so far.
                        StringBuilder builder = new StringBuilder(this.mDbManager.getMasterFlag(serialNumber));
                        builder.setCharAt(4, '0');
                        this.mDbManager.updateFlagForMaster(serialNumber, builder.toString());
                     }

                     // The activation date is stored for every record found, including ones owned
                     // by another email.
                     if (activationDate != null && activationDate.length() != 0) {
                        this.mDbManager.updateActivationDate(Objects.requireNonNull(serialNumber), activationDate);
                     }
                  }
               }
            }
         }

         return serialNumbers;
      } catch (DynamoDBMappingException e) {
         e.printStackTrace();
         return serialNumbers;
      } catch (Exception e) {
         e.printStackTrace();
         return serialNumbers;
      }
   }

   public final Context getMContext() {
      return this.mContext;
   }
}
