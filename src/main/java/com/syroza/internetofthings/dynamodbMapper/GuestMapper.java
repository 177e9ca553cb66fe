/*
 * Maps one item of the DynamoDB table "Guest" to a bean that DynamoDBMapper can load and save
 * through its getters and setters. An item is keyed by the email hash key together with the
 * guestId range key, so one email can hold several guest entries. Every attribute is a string and
 * is stored as given.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "Guest")
public final class GuestMapper {
    /**
     * Partition key. Because the table also declares a range key, a load or delete needs both this
     * and guestId set.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    /**
     * Sort key within one email. Saving with an email and guestId that already exist writes to
     * that existing item instead of adding a new one.
     */
    @DynamoDBRangeKey(attributeName = "guestId")
    private String guestId;
    @DynamoDBAttribute(attributeName = "guestEmailId")
    private String guestEmailId;
    @DynamoDBAttribute(attributeName = "guestMobileNumber")
    private String guestMobileNumber;
    @DynamoDBAttribute(attributeName = "guestPassword")
    private String guestPassword;
    /**
     * Each new instance starts with "ANDROID" here, so a save writes that value unless
     * setUpdatedBy is called first.
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
    @DynamoDBAttribute(attributeName = "validTill")
    private String validTill;
    @DynamoDBAttribute(attributeName = "name")
    private String name;
    /**
     * Held as a single string, not a list, so any structure inside it is left to the callers.
     */
    @DynamoDBAttribute(attributeName = "devices")
    private String devices;

    public final String getEmail() {
        return this.email;
    }

    public final String getGuestId() {
        return this.guestId;
    }

    public final String getGuestEmailId() {
        return this.guestEmailId;
    }

    public final String getGuestMobileNumber() {
        return this.guestMobileNumber;
    }

    public final String getGuestPassword() {
        return this.guestPassword;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final String getValidTill() {
        return this.validTill;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDevices() {
        return this.devices;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public final void setGuestEmailId(String guestEmailId) {
        this.guestEmailId = guestEmailId;
    }

    public final void setGuestMobileNumber(String guestMobileNumber) {
        this.guestMobileNumber = guestMobileNumber;
    }

    public final void setGuestPassword(String guestPassword) {
        this.guestPassword = guestPassword;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public final void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDevices(String devices) {
        this.devices = devices;
    }
}
