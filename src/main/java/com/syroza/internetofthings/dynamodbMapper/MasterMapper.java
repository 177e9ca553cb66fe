/*
 * Holds one item of the DynamoDB table "Master" as plain fields, each with a getter and a setter.
 * The annotations name the table and the attribute each field maps to. The item is keyed by email
 * as hash key and serialNumber as range key, so one email can own many items, each told apart by
 * its serial number. Every value is a String, and only updatedBy starts non-null.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * "Master" must match the table name in DynamoDB exactly; any other value points reads and writes
 * at a different table.
 */
@DynamoDBTable(tableName = "Master")
public final class MasterMapper {
    @DynamoDBAttribute(attributeName = "activationStatus")
    private String activationStatus;
    @DynamoDBAttribute(attributeName = "deviceName")
    private String deviceName;
    @DynamoDBAttribute(attributeName = "devices")
    private String devices;
    /**
     * Hash key: together with serialNumber it forms the primary key, so both must be set before an
     * item can be saved or loaded by key.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    @DynamoDBAttribute(attributeName = "ipAddress")
    private String ipAddress;
    @DynamoDBAttribute(attributeName = "macId")
    private String macId;
    @DynamoDBAttribute(attributeName = "moduleForceLocal")
    private String moduleForceLocal;
    @DynamoDBAttribute(attributeName = "moduleType")
    private String moduleType;
    /**
     * Range key: items that share an email are stored apart and ordered by this string, which is
     * compared as text rather than as a number.
     */
    @DynamoDBRangeKey(attributeName = "serialNumber")
    private String serialNumber;
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
    @DynamoDBAttribute(attributeName = "wifiName")
    private String wifiName;
    @DynamoDBAttribute(attributeName = "wifiPassword")
    private String wifiPassword;

    /**
     * The getters and setters below hold no checks, so any string, null included, is kept exactly
     * as given.
     */
    public final String getActivationStatus() {
        return this.activationStatus;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final String getDevices() {
        return this.devices;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getIpAddress() {
        return this.ipAddress;
    }

    public final String getMacId() {
        return this.macId;
    }

    public final String getModuleForceLocal() {
        return this.moduleForceLocal;
    }

    public final String getModuleType() {
        return this.moduleType;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final String getWifiName() {
        return this.wifiName;
    }

    public final String getWifiPassword() {
        return this.wifiPassword;
    }

    public final void setActivationStatus(String activationStatus) {
        this.activationStatus = activationStatus;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setDevices(String devices) {
        this.devices = devices;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public final void setMacId(String macId) {
        this.macId = macId;
    }

    public final void setModuleForceLocal(String moduleForceLocal) {
        this.moduleForceLocal = moduleForceLocal;
    }

    public final void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public final void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public final void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }
}
