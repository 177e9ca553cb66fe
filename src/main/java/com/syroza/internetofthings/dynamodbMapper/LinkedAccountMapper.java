/*
 * Maps one item of the DynamoDB table "Linked_Accounts", keyed by deviceId (hash) and email
 * (range), to a bean that DynamoDBMapper can load and save. Besides updatedBy, the item holds a
 * list of LinkedEmailsData maps. Each map carries a nickname, an email and a password for one
 * linked account, all as strings.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Linked_Accounts")
public final class LinkedAccountMapper {
    /**
     * Partition key. Because a range key is also declared, a load or delete needs both deviceId
     * and email.
     */
    @DynamoDBHashKey(attributeName = "deviceId")
    private String deviceId;
    /**
     * Range key, so one device can have one item per email. This is the reverse of
     * LocationRulesMapper, where email is the hash key and deviceId is the range key.
     */
    @DynamoDBRangeKey(attributeName = "email")
    private String email;
    /**
     * Starts as "ANDROID" on each new instance and is written on save unless setUpdatedBy replaces
     * it.
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
    /**
     * The Java name linkedEmailsDataList is stored as "linkedEmailsData", a list of maps. The
     * getter returns the field itself, so edits to that list change what the next save writes.
     */
    @DynamoDBAttribute(attributeName = "linkedEmailsData")
    private List<LinkedEmailsData> linkedEmailsDataList;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final List<LinkedEmailsData> getLinkedEmailsDataList() {
        return this.linkedEmailsDataList;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public final void setLinkedEmailsDataList(List<LinkedEmailsData> linkedEmailsDataList) {
        this.linkedEmailsDataList = linkedEmailsDataList;
    }

    /**
     * Nested map type with no key of its own. It exists only as an element of the parent's
     * linkedEmailsData list, so changing one entry means saving the whole parent item.
     */
    @DynamoDBDocument
    public static final class LinkedEmailsData {
        @DynamoDBAttribute(attributeName = "linkedAccNickName")
        private String linkedAccNickName;
        @DynamoDBAttribute(attributeName = "linkedEmail")
        private String linkedEmail;
        @DynamoDBAttribute(attributeName = "linkedPassword")
        private String linkedPassword;

        public final String getLinkedAccNickName() {
            return this.linkedAccNickName;
        }

        public final String getLinkedEmail() {
            return this.linkedEmail;
        }

        public final String getLinkedPassword() {
            return this.linkedPassword;
        }

        public final void setLinkedAccNickName(String linkedAccNickName) {
            this.linkedAccNickName = linkedAccNickName;
        }

        public final void setLinkedEmail(String linkedEmail) {
            this.linkedEmail = linkedEmail;
        }

        public final void setLinkedPassword(String linkedPassword) {
            this.linkedPassword = linkedPassword;
        }
    }
}
