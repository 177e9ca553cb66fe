/*
 * Maps one item of the DynamoDB table "Warranty", keyed only by serialNumber, so each serial
 * number has at most one item. The item holds an email, an activation date, a configuredBy value
 * and the updatedBy marker. All are plain strings, and activationDate is stored as text with no
 * parsing or checking here. Instances start with every field null except updatedBy, which is
 * "ANDROID" and cannot be set to null through its setter.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import kotlin.jvm.internal.Intrinsics;

@DynamoDBTable(tableName = "Warranty")
public final class WarrantyMapper
   {
    @DynamoDBHashKey(attributeName = "serialNumber")
    private String serialNumber;

    /**
     * A regular attribute, not a key, so items cannot be loaded by email directly, only by serial
     * number.
     */
    @DynamoDBAttribute(attributeName = "email")
    private String email;

    @DynamoDBAttribute(attributeName = "activationDate")
    private String activationDate;

    @DynamoDBAttribute(attributeName = "configuredBy")
    private String configuredBy;

    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy="ANDROID";

    public WarrantyMapper() {
    }

    public final String getActivationDate() {
        return this.activationDate;
    }

    public final String getConfiguredBy() {
        return this.configuredBy;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public final void setConfiguredBy(String configuredBy) {
        this.configuredBy = configuredBy;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setUpdatedBy(String updatedBy) {
        // Throws on null, so updatedBy stays non-null from its "ANDROID" default onward.
        Intrinsics.checkNotNullParameter(updatedBy, "<set-?>");
        this.updatedBy=updatedBy;
    }
}
