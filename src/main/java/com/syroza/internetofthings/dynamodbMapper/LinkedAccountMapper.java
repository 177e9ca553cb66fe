package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Linked_Accounts")
public final class LinkedAccountMapper {
    @DynamoDBHashKey(attributeName = "deviceId")
    private String deviceId;
    @DynamoDBRangeKey(attributeName = "email")
    private String email;
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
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

    public final void setDeviceId(String str) {
        this.deviceId = str;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final void setUpdatedBy(String str) {
        this.updatedBy = str;
    }

    public final void setLinkedEmailsDataList(List<LinkedEmailsData> list) {
        this.linkedEmailsDataList = list;
    }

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

        public final void setLinkedAccNickName(String str) {
            this.linkedAccNickName = str;
        }

        public final void setLinkedEmail(String str) {
            this.linkedEmail = str;
        }

        public final void setLinkedPassword(String str) {
            this.linkedPassword = str;
        }
    }
}
