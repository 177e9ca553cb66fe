/*
 * Maps one item of the DynamoDB table "UI_Data", which holds layout, position, theme, favourite
 * and toolbar values as plain strings and integers. An item is identified by the pair of email
 * (partition key) and deviceId (sort key), so one email can own a separate row for each device id.
 * A mapper creates an instance through the public no-argument constructor and fills it through the
 * setters, and the getters read it back. The nested RemoteFavouriteButtons entries travel inside
 * the same item as a list of embedded documents. Every field starts null except updatedBy, which
 * starts as "ANDROID".
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@DynamoDBTable(tableName = "UI_Data")
public final class UIDataMapper {
    /**
     * Together with the deviceId sort key below, this forms the item's primary key, so both must
     * be non-null when the item is saved or loaded by key.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    @DynamoDBRangeKey(attributeName = "deviceId")
    private String deviceId;

    @DynamoDBAttribute(attributeName = "roomLayout")
    private String roomLayout;
    @DynamoDBAttribute(attributeName = "roomPosition")
    private String roomPosition;

    @DynamoDBAttribute(attributeName = "sceneLayout")
    private String sceneLayout;
    @DynamoDBAttribute(attributeName = "scenePosition")
    private String scenePosition;

    /**
     * Stored as a list of embedded maps, one per RemoteFavouriteButtons entry, inside this item
     * rather than as rows of another table.
     */
    @DynamoDBAttribute(attributeName = "remoteFavouriteButtons")
    private List<RemoteFavouriteButtons> remoteFavButtons;

    /**
     * Kept as Integer rather than int so an attribute missing from the stored item reads back as
     * null instead of 0. The same holds for the two room-show values below.
     */
    @DynamoDBAttribute(attributeName = "roomFavourites")
    private Integer roomFavourites;

    @DynamoDBAttribute(attributeName = "selectedTheme")
    private String selectedTheme;

    @DynamoDBAttribute(attributeName = "roomShowQuickBtn")
    private Integer roomShowQuickBtn;

    @DynamoDBAttribute(attributeName = "roomShowToolbar")
    private Integer roomShowToolbar;

    /**
     * Sent with every save unless setUpdatedBy replaces it, so a freshly constructed instance
     * always reports "ANDROID".
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy="ANDROID";

    /**
     * Mapping needs a public no-argument constructor to create instances when reading items back.
     */
    public UIDataMapper() {
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getEmail() {
        return this.email;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in the next
     * save. It is null when no list was set or read.
     */
    public final List<RemoteFavouriteButtons> getRemoteFavButtons() {
        return this.remoteFavButtons;
    }

    public final Integer getRoomFavourites() {
        return this.roomFavourites;
    }

    public final String getRoomLayout() {
        return this.roomLayout;
    }

    public final String getRoomPosition() {
        return this.roomPosition;
    }

    public final Integer getRoomShowQuickBtn() {
        return this.roomShowQuickBtn;
    }

    public final Integer getRoomShowToolbar() {
        return this.roomShowToolbar;
    }

    public final String getSceneLayout() {
        return this.sceneLayout;
    }

    public final String getScenePosition() {
        return this.scenePosition;
    }

    public final String getSelectedTheme() {
        return this.selectedTheme;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setRemoteFavButtons(List<RemoteFavouriteButtons> remoteFavButtons) {
        this.remoteFavButtons = remoteFavButtons;
    }

    public final void setRoomFavourites(Integer roomFavourites) {
        this.roomFavourites = roomFavourites;
    }

    public final void setRoomLayout(String roomLayout) {
        this.roomLayout = roomLayout;
    }

    public final void setRoomPosition(String roomPosition) {
        this.roomPosition = roomPosition;
    }

    public final void setRoomShowQuickBtn(Integer roomShowQuickBtn) {
        this.roomShowQuickBtn = roomShowQuickBtn;
    }

    public final void setRoomShowToolbar(Integer roomShowToolbar) {
        this.roomShowToolbar = roomShowToolbar;
    }

    public final void setSceneLayout(String sceneLayout) {
        this.sceneLayout = sceneLayout;
    }

    public final void setScenePosition(String scenePosition) {
        this.scenePosition = scenePosition;
    }

    public final void setSelectedTheme(String selectedTheme) {
        this.selectedTheme = selectedTheme;
    }

    public final void setUpdatedBy(String updatedBy) {
        // Rejects a null argument with an exception before the assignment. Given the non-null
        // default, this setter can never leave updatedBy null.
        Intrinsics.checkNotNullParameter(updatedBy, "<set-?>");
        this.updatedBy=updatedBy;
    }


    /**
     * Embedded document type: each instance is stored as a map inside the parent item's
     * remoteFavouriteButtons list, with its own applianceId and favouriteButtons attributes, and
     * has no table or key of its own.
     */
    @DynamoDBDocument
    public static final class RemoteFavouriteButtons  {
        @DynamoDBAttribute(attributeName = "applianceId")
        private String applianceId;

        /**
         * The favourite buttons for one appliance are held as one string; this class does not
         * split or parse it.
         */
        @DynamoDBAttribute(attributeName = "favouriteButtons")
        private String favouriteButtons;

        public final String getApplianceId() {
            return this.applianceId;
        }

        public final String getFavouriteButtons() {
            return this.favouriteButtons;
        }

        public final void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public final void setFavouriteButtons(String favouriteButtons) {
            this.favouriteButtons = favouriteButtons;
        }
    }
}
