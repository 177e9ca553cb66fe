/*
 * Maps one item of the DynamoDB table "Lock_Access_Data" to a bean keyed by serialNumber (hash)
 * and the numeric lock_user_id (range). Each serial number therefore holds one item per user id.
 * Unlike the other mappers here, most attributes are Integer numbers. Stored attribute names use
 * snake case while Java names use camel case. New instances start with modified_by set to "APP".
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "Lock_Access_Data")
public final class LockAccessDataMapper {
    /**
     * Partition key. A load or delete also needs lockUserId, because the table declares a range
     * key.
     */
    @DynamoDBHashKey(attributeName = "serialNumber")
    private String serialNumber;
    /**
     * Integer range key stored as a number, so a query within one serialNumber orders items
     * numerically (2 before 10) and not as text ("10" before "2").
     */
    @DynamoDBRangeKey(attributeName = "lock_user_id")
    private Integer lockUserId;
    /**
     * Boxed Integer rather than int, so an attribute missing from the item stays null instead of
     * becoming 0. Callers must check for null before unboxing.
     */
    @DynamoDBAttribute(attributeName = "fingerprint1")
    private Integer fingerprint1;
    @DynamoDBAttribute(attributeName = "fingerprint2")
    private Integer fingerprint2;

    /**
     * temp_access, app and the enabled field below are numbers, not booleans; what each value
     * means is left to the callers.
     */
    @DynamoDBAttribute(attributeName = "temp_access")
    private Integer tempAccess;
    @DynamoDBAttribute(attributeName = "app")
    private Integer app;

    @DynamoDBAttribute(attributeName = "name")
    private String name;
    @DynamoDBAttribute(attributeName = "enabled")
    private Integer enabled;
    /**
     * Held as an Integer, so leading zeros do not survive: a code entered as 0123 is stored and
     * returned as 123.
     */
    @DynamoDBAttribute(attributeName = "passcode")
    private Integer passcode;
    /**
     * time_slot and modified_on are free strings, and nothing in this class parses or checks their
     * format.
     */
    @DynamoDBAttribute(attributeName = "time_slot")
    private String timeSlot;
    @DynamoDBAttribute(attributeName = "modified_on")
    private String modifiedOn;
    /**
     * Defaults to "APP", unlike the "ANDROID" default in the other mappers here, and is written on
     * save unless setModifiedBy replaces it.
     */
    @DynamoDBAttribute(attributeName = "modified_by")
    private String modifiedBy = "APP";

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final Integer getLockUserId() {
        return this.lockUserId;
    }

    public final Integer getFingerprint1() {
        return this.fingerprint1;
    }

    public final Integer getFingerprint2() {
        return this.fingerprint2;
    }

    public final Integer getTempAccess() {
        return this.tempAccess;
    }

    public final Integer getApp() {
        return this.app;
    }

    public final String getName() {
        return this.name;
    }

    public final Integer getEnabled() {
        return this.enabled;
    }

    public final Integer getPasscode() {
        return this.passcode;
    }

    public final String getTimeSlot() {
        return this.timeSlot;
    }

    public final String getModifiedOn() {
        return this.modifiedOn;
    }

    public final String getModifiedBy() {
        return this.modifiedBy;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setLockUserId(Integer num) {
        this.lockUserId = num;
    }

    public final void setFingerprint1(Integer num) {
        this.fingerprint1 = num;
    }

    public final void setFingerprint2(Integer num) {
        this.fingerprint2 = num;
    }

    public final void setTempAccess(Integer num) {
        this.tempAccess = num;
    }

    public final void setApp(Integer num) {
        this.app = num;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEnabled(Integer num) {
        this.enabled = num;
    }

    public final void setPasscode(Integer num) {
        this.passcode = num;
    }

    public final void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public final void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public final void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
}
