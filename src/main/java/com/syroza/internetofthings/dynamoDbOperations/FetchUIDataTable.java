/*
 * Loads one user's UI settings for one device from DynamoDB and copies them into the local
 * database. fetchUIDataTable builds a mapper from the shared Manager's Cognito credentials and
 * loads a single item. When the item exists, it upserts the settings as a UiDataModel and then
 * bulk-inserts the item's favourite-button entries. The method reports the outcome only as a
 * status string. It never rethrows, so callers must branch on "done", "notFound" or "exception".
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper;
import com.syroza.internetofthings.models.ShortCutButtonModelDyDb;
import com.syroza.internetofthings.models.UiDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FetchUIDataTable {
   private Context mContext;
   /**
    * Built once from the constructor's context. setMContext later does not replace it, so local
    * writes keep going through the database manager made from the first context.
    */
   private final DatabaseManager mDbManager;

   public FetchUIDataTable(Context mContext) {
      this.mContext = mContext;
      this.mDbManager = new DatabaseManager(this.mContext);
   }

   // Returns "done", "notFound" or "exception".
   public final String fetchUIDataTable(String email, String currentDeviceId) {
      try {
         Manager manager = Manager.Companion.objectCreationMethod();
         // DynamoDBMapper.load takes email as the hash key and the device id as the range key, and
         // returns null when no item matches. That null leads to the "notFound" result.
         UIDataMapper uiData = manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(this.mContext))
               .load(UIDataMapper.class, email, currentDeviceId);
         if (uiData != null) {
            UiDataModel model = new UiDataModel();
            // The device id comes from the argument rather than the remote record, so the local
            // row is keyed to the device that was asked for.
            model.setDeviceId(currentDeviceId);
            // Each optional attribute is copied only when the remote value is non-null. Missing
            // attributes leave whatever default UiDataModel starts with.
            if (uiData.getScenePosition() != null) {
               String scenePosition = Objects.requireNonNull(uiData.getScenePosition());
               model.setScenePositions(scenePosition);
            }

            if (uiData.getRoomPosition() != null) {
               String roomPosition = Objects.requireNonNull(uiData.getRoomPosition());
               model.setRoomPositions(roomPosition);
            }

            if (uiData.getSelectedTheme() != null) {
               String selectedTheme = Objects.requireNonNull(uiData.getSelectedTheme());
               model.setSelectedTheme(selectedTheme);
            }

            if (uiData.getRoomLayout() != null) {
               String roomLayout = Objects.requireNonNull(uiData.getRoomLayout());
               model.setRoomLayoutType(roomLayout);
            }

            if (uiData.getSceneLayout() != null) {
               String sceneLayout = Objects.requireNonNull(uiData.getSceneLayout());
               model.setSceneLayoutType(sceneLayout);
            }

            if (uiData.getRoomShowQuickBtn() != null) {
               Integer roomShowQuickBtn = Objects.requireNonNull(uiData.getRoomShowQuickBtn());
               model.setRoomShowQuickBtn(roomShowQuickBtn);
            }

            if (uiData.getRoomShowToolbar() != null) {
               Integer roomShowToolbar = Objects.requireNonNull(uiData.getRoomShowToolbar());
               model.setRoomShowToolbar(roomShowToolbar);
            }

            if (uiData.getRoomFavourites() != null) {
               Integer roomFavourites = Objects.requireNonNull(uiData.getRoomFavourites());
               model.setShowRoomFavourites(roomFavourites);
            }

            // The settings are upserted before the buttons are converted. If a button has a null
            // appliance id or button string, requireNonNull throws, the catch below returns
            // "exception", and the settings row already written stays in place.
            this.mDbManager.upsertUiData(model);
            List<UIDataMapper.RemoteFavouriteButtons> remoteFavButtons = uiData.getRemoteFavButtons();
            ArrayList<ShortCutButtonModelDyDb> favButtons = new ArrayList<>();
            if (remoteFavButtons != null && !remoteFavButtons.isEmpty() && !remoteFavButtons.isEmpty()) {
               for (UIDataMapper.RemoteFavouriteButtons buttons : remoteFavButtons) {
                  ShortCutButtonModelDyDb favButton = new ShortCutButtonModelDyDb();
                  String applianceId = Objects.requireNonNull(buttons.getApplianceId());
                  favButton.setAppId(applianceId);
                  String favouriteButtons = Objects.requireNonNull(buttons.getFavouriteButtons());
                  favButton.setFavBtnString(favouriteButtons);
                  favButtons.add(favButton);
               }
            }

            // The insert runs only when at least one button was converted. Two remote entries
            // produce a list of two and one insert call, while an absent or empty remote list
            // skips the call entirely.
            if (favButtons.size() > 0) {
               this.mDbManager.quickInsertFavButtonsData(favButtons);
            }

            return "done";
         }

         return "notFound";
      } catch (DynamoDBMappingException e) {
         e.printStackTrace();
         return "exception";
      } catch (Exception e) {
         e.printStackTrace();
         return "exception";
      }
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final void setMContext(Context mContext) {
      this.mContext = mContext;
   }
}
