/*
 * Sends locally stored UI preferences to DynamoDB through a cold RxJava Observable.
 * instantUpdateUIData only wraps the static updateUIData, so nothing is read or saved until
 * someone subscribes, and each subscription repeats the whole read and save. updateUIData reads
 * settings from the DatabaseManager, copies the fields picked by the selector string into one
 * UIDataMapper, and saves it with null attributes skipped. A subscriber receives either "done" or
 * an error, and onComplete is never called.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper;
import com.syroza.internetofthings.models.RemoteFavouriteButtonModel;
import com.syroza.internetofthings.models.UiDataModel;

import java.util.ArrayList;
import java.util.Iterator;


public final class InstantUpdateUIData {
   private final Context mContext;
   /**
    * Built from the same context in the constructor; every value that gets uploaded is read from
    * it.
    */
   private final DatabaseManager mDbManager;

   public InstantUpdateUIData(Context mContext) {
      this.mContext = mContext;
      this.mDbManager = new DatabaseManager(mContext);
   }

   // Pushes the locally stored UI settings selected by whatToUpdate to DynamoDB, then emits "done".
   private static void updateUIData(InstantUpdateUIData instance,
      String whatToUpdate, ObservableEmitter emitter) {
      try {
         Manager manager = Manager.Companion.objectCreationMethod();
         // May be null, in which case the save below is skipped but "done" is still emitted.
         CognitoCredentialsProvider credentials = manager.getCredentials(instance.mContext);
         // Read for every selector, even REMOTE_FAV_BUTTONS, which never uses it.
         UiDataModel allUIData = instance.mDbManager.getAllUIData();
         UIDataMapper update = new UIDataMapper();
         // Email and device id are set whatever the selector, so even an unknown selector saves a
         // record with only these two filled.
         update.setEmail(instance.mDbManager.getEmail());
         update.setDeviceId(instance.mDbManager.getCurrentDeviceId());

         // Matching is exact and case-sensitive. A null whatToUpdate throws here, and the generic
         // catch turns it into onError.
         if (whatToUpdate.equals("THEME")) {
            update.setSelectedTheme(allUIData.getSelectedTheme());
         } else if (whatToUpdate.equals("SCENE_POSITION")) {
            update.setScenePosition(allUIData.getScenePositions());
         } else if (whatToUpdate.equals("ROOM_POSITION")) {
            update.setRoomPosition(allUIData.getRoomPositions());
         } else {
            if (whatToUpdate.equals("REMOTE_FAV_BUTTONS")) {
               ArrayList<RemoteFavouriteButtonModel> favouriteButtons = instance.mDbManager.getAllRemoteFavouriteButton();
               ArrayList<UIDataMapper.RemoteFavouriteButtons> buttonsList = new ArrayList<>();
               // A null or empty local list still yields an empty, non-null list, so the attribute
               // is sent rather than skipped as null.
               if (favouriteButtons != null && !favouriteButtons.isEmpty()) {
                  Iterator<RemoteFavouriteButtonModel> iterator = favouriteButtons.iterator();

                  while (iterator.hasNext()) {
                     RemoteFavouriteButtonModel model = iterator.next();
                     UIDataMapper.RemoteFavouriteButtons buttons = new UIDataMapper.RemoteFavouriteButtons();
                     buttons.setApplianceId(model.getApplianceId());
                     buttons.setFavouriteButtons(model.getFavButtons());
                     buttonsList.add(buttons);
                  }
               }

               update.setRemoteFavButtons(buttonsList);
            } else if (whatToUpdate.equals("ROOM_LAYOUT")) {
               update.setRoomLayout(allUIData.getRoomLayoutType());
            } else if (whatToUpdate.equals("SCENE_LAYOUT")) {
               update.setSceneLayout(allUIData.getSceneLayoutType());
            } else if (whatToUpdate.equals("ROOM_SHOW_QUICK_BUTTON")) {
               update.setRoomShowQuickBtn(allUIData.getRoomShowQuickBtn());
            } else if (whatToUpdate.equals("ROOM_SHOW_TOOL_BAR")) {
               update.setRoomShowToolbar(allUIData.getRoomShowToolbar());
            } else if (whatToUpdate.equals("ALL")) {
               update.setSelectedTheme(allUIData.getSelectedTheme());
               update.setScenePosition(allUIData.getScenePositions());
               update.setRoomPosition(allUIData.getRoomPositions());
               ArrayList<RemoteFavouriteButtonModel> favouriteButtons = instance.mDbManager.getAllRemoteFavouriteButton();
               ArrayList<UIDataMapper.RemoteFavouriteButtons> buttonsList = new ArrayList<>();
               if (favouriteButtons != null && !favouriteButtons.isEmpty()) {
                  Iterator<RemoteFavouriteButtonModel> iterator = favouriteButtons.iterator();

                  while (iterator.hasNext()) {
                     RemoteFavouriteButtonModel model = iterator.next();
                     UIDataMapper.RemoteFavouriteButtons buttons = new UIDataMapper.RemoteFavouriteButtons();
                     buttons.setApplianceId(model.getApplianceId());
                     buttons.setFavouriteButtons(model.getFavButtons());
                     buttonsList.add(buttons);
                  }
               }

               update.setRemoteFavButtons(buttonsList);

               update.setRoomLayout(allUIData.getRoomLayoutType());
               update.setSceneLayout(allUIData.getSceneLayoutType());
               update.setRoomShowQuickBtn(allUIData.getRoomShowQuickBtn());
               update.setRoomShowToolbar(allUIData.getRoomShowToolbar());
            }
         }

         if (credentials != null) {
            // UPDATE_SKIP_NULL_ATTRIBUTES leaves stored attributes untouched for fields left null.
            // For example, a THEME update overwrites only the theme and keeps the stored layouts
            // and positions. The cast throws if the provider is not the caching subtype, and that
            // reaches onError.
            manager.initDynamoClient((CognitoCachingCredentialsProvider)credentials).save(update, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
         }

         // Emitted without onComplete, so an operator that waits for completion never finishes.
         emitter.onNext("done");
      } catch (DynamoDBMappingException mappingException) {
         mappingException.printStackTrace();
         // Handled the same way as the generic catch below: printed, then passed to the
         // subscriber.
         emitter.onError(mappingException);
      } catch (Exception exception) {
         exception.printStackTrace();
         emitter.onError(exception);
      }
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final Observable<String> instantUpdateUIData(String whatToUpdate) {
      // Observable.create runs the work on the subscribing thread unless a scheduler is applied,
      // so callers on the main thread should add subscribeOn.
      Observable<String> observable = Observable.create(emitter -> updateUIData(this, whatToUpdate, emitter));
      return observable;
   }
}
