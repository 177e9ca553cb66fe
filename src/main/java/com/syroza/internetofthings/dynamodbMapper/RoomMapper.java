/*
 * Maps items of the Room table, where each user's email partitions the rooms and roomId picks one
 * room. Every non-key attribute is a flat value rather than a nested document. Room devices,
 * appliance order and favourites are each held as a single string whose format this class does not
 * interpret. New objects start with backgroundColor and favourites at "NA" and updatedBy at
 * "ANDROID", so those values are saved unless a setter replaces them.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable( tableName = "Room")
public final class RoomMapper {

    /**
     * Partition key; a query by email returns all rooms of that account.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;

    /**
     * Sort key; email plus roomId identify one room item, so saving with an existing pair
     * addresses that same item.
     */
    @DynamoDBRangeKey(attributeName = "roomId")
    private String roomId;

    @DynamoDBAttribute( attributeName = "applianceOrder")
    private String applianceOrder;

    /**
     * A new object reads "NA" here rather than null, and that value is written when no colour is
     * set.
     */
    @DynamoDBAttribute( attributeName = "backgroundColor")
    private String backgroundColor = "NA";

    @DynamoDBAttribute( attributeName = "favourites")
    private String favourites = "NA";

    @DynamoDBAttribute( attributeName = "imageDetail")
    private String imageDetail;

    /**
     * A primitive int, so it saves as 0 when it is never set; the meaning of particular values is
     * left to callers.
     */
    @DynamoDBAttribute( attributeName = "imageFromGallery")
    private int imageFromGallery;

    @DynamoDBAttribute( attributeName = "roomDevices")
    private String roomDevices;

    /**
     * The field is roomName, but the stored attribute is name.
     */
    @DynamoDBAttribute( attributeName = "name")
    private String roomName;

    @DynamoDBAttribute( attributeName = "updatedBy")
    private String updatedBy = "ANDROID";

    public final String getApplianceOrder() {
        return this.applianceOrder;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFavourites() {
        return this.favourites;
    }

    public final String getImageDetail() {
        return this.imageDetail;
    }

    public final int getImageFromGallery() {
        return this.imageFromGallery;
    }

    public final String getRoomDevices() {
        return this.roomDevices;
    }

    public final String getRoomId() {
        return this.roomId;
    }

    public final String getRoomName() {
        return this.roomName;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final void setApplianceOrder(String applianceOrder) {
        this.applianceOrder = applianceOrder;
    }

    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFavourites(String favourites) {
        this.favourites = favourites;
    }

    public final void setImageDetail(String imageDetail) {
        this.imageDetail = imageDetail;
    }

    public final void setImageFromGallery(int imageFromGallery) {
        this.imageFromGallery = imageFromGallery;
    }

    public final void setRoomDevices(String roomDevices) {
        this.roomDevices = roomDevices;
    }

    public final void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public final void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
