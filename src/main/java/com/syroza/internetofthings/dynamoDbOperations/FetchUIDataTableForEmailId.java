/*
 * Queries every UI-settings item stored under one email and turns each item into a UiDataModel.
 * This covers one item per device id. fetchUITable writes nothing locally and hands the whole list
 * back to the caller. The email is held in a field, so it can be changed with setEmail between
 * calls.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper;
import com.syroza.internetofthings.models.UiDataModel;

import java.util.ArrayList;
import java.util.Objects;

public final class FetchUIDataTableForEmailId {
   private Context mContext;
   /**
    * Hash key value for the query. Every item with this email matches, whatever its range key.
    */
   private String email;

   public FetchUIDataTableForEmailId(Context mContext, String email) {
      this.mContext = mContext;
      this.email = email;
   }

   public final ArrayList<UiDataModel> fetchUITable() {
      ArrayList<UiDataModel> models = new ArrayList<>();

      try {
         Manager manager = Manager.Companion.objectCreationMethod();
         DynamoDBMapper mapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(this.mContext));
         // Only the email is set on this prototype object. withHashKeyValues reads its hash key,
         // so the query matches on email alone and returns items for all devices.
         UIDataMapper hashKeyValues = new UIDataMapper();
         hashKeyValues.setEmail(this.email);
         // PaginatedQueryList loads further pages lazily while it is iterated. Network calls, and
         // failures from them, can therefore happen inside the loop below and not only here.
         PaginatedQueryList<UIDataMapper> results = mapper.query(UIDataMapper.class,
               new DynamoDBQueryExpression<UIDataMapper>().withHashKeyValues(hashKeyValues));
         if (results != null && !results.isEmpty()) {
            for (UIDataMapper uiData : results) {
               UiDataModel model = new UiDataModel();
               // An item without a device id makes requireNonNull throw. The loop stops, and the
               // models built before that item are still returned.
               String deviceId = Objects.requireNonNull(uiData.getDeviceId());
               model.setDeviceId(deviceId);
               // Optional attributes are copied only when present, so absent ones keep the
               // UiDataModel defaults.
               if (uiData.getScenePosition() != null) {
                  String scenePosition = Objects.requireNonNull(uiData.getScenePosition());
                  model.setScenePositions(scenePosition);
               }

               if (uiData.getRoomPosition() != null) {
                  String roomPosition = Objects.requireNonNull(uiData.getRoomPosition());
                  model.setRoomPositions(roomPosition);
               }

               if (uiData.getRoomLayout() != null) {
                  String roomLayout = Objects.requireNonNull(uiData.getRoomLayout());
                  model.setRoomLayoutType(roomLayout);
               }

               if (uiData.getSceneLayout() != null) {
                  String sceneLayout = Objects.requireNonNull(uiData.getSceneLayout());
                  model.setSceneLayoutType(sceneLayout);
               }

               if (uiData.getSelectedTheme() != null) {
                  String selectedTheme = Objects.requireNonNull(uiData.getSelectedTheme());
                  model.setSelectedTheme(selectedTheme);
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

               models.add(model);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return models;
   }

   public final String getEmail() {
      return this.email;
   }

   public final Context getMContext() {
      return this.mContext;
   }

   public final void setEmail(String email) {
      this.email = email;
   }

   public final void setMContext(Context mContext) {
      this.mContext = mContext;
   }
}
