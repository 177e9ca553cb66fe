/*
 * Maps one item of the DynamoDB table "Verification", keyed only by email, so each email has at
 * most one item. Besides the password and mobile number strings, the item carries a list of
 * DevicesIdStatus documents. Each is an embedded map with a device id, type, download status,
 * token and nickname. The constructor starts that list empty and its setter refuses null, so the
 * list is non-null from construction and cannot be set to null through the setter.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@DynamoDBTable(tableName = "Verification")
public final class VerificationMapper  {
    @DynamoDBHashKey(attributeName = "email")
    private String email;

    @DynamoDBAttribute(attributeName = "password")
    private String password;

    @DynamoDBAttribute(attributeName = "mobileNumber")
    private String mobileNumber;

    /**
     * Each element is stored as an embedded map inside this item, not as a row of a separate
     * table.
     */
    @DynamoDBAttribute(attributeName = "devicesIdStatus")
    private List<DevicesIdStatus> devicesIdStatus;

    /**
     * Unlike the other fields, this one carries no attribute annotation. It starts as "ANDROID".
     */
    private String updatedBy="ANDROID";

    public VerificationMapper() {
        // Kotlin's emptyList() is read-only, so callers that want entries should pass a new list
        // to setDevicesIdStatus rather than add to this one.
        this.devicesIdStatus = CollectionsKt.emptyList();
    }

    public final List<DevicesIdStatus> getDevicesIdStatus() {
        return this.devicesIdStatus;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getMobileNumber() {
        return this.mobileNumber;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final void setDevicesIdStatus(List<DevicesIdStatus> devicesIdStatus) {
        // Rejects null with an exception, which keeps the non-null list that the constructor sets
        // up.
        Intrinsics.checkNotNullParameter(devicesIdStatus, "<set-?>");
        this.devicesIdStatus = devicesIdStatus;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setUpdatedBy(String updatedBy) {
        Intrinsics.checkNotNullParameter(updatedBy, "<set-?>");
        this.updatedBy=updatedBy;
    }


    @DynamoDBDocument
    public static final class DevicesIdStatus  {
        @DynamoDBAttribute(attributeName = "deviceId")
        private String deviceId;

        @DynamoDBAttribute(attributeName = "downloadStatus")
        private String downloadStatus;

        @DynamoDBAttribute(attributeName = "deviceType")
        private String deviceType;

        /**
         * A new entry gets the placeholder strings "no token" and "NA" by default. setToken and
         * setDeviceNickname do no null check, so they can overwrite either default with null.
         */
        @DynamoDBAttribute(attributeName = "token")
        private String token="no token";

        /**
         * The stored attribute name is "deviceNickName" with a capital N, unlike the field name.
         * Anything reading the table directly must use that attribute spelling.
         */
        @DynamoDBAttribute(attributeName = "deviceNickName")
        private String deviceNickname="NA";

        public final String getDeviceId() {
            return this.deviceId;
        }

        public final String getDeviceNickname() {
            return this.deviceNickname;
        }

        public final String getDeviceType() {
            return this.deviceType;
        }

        public final String getDownloadStatus() {
            return this.downloadStatus;
        }

        public final String getToken() {
            return this.token;
        }

        public final void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public final void setDeviceNickname(String deviceNickname) {
            this.deviceNickname = deviceNickname;
        }

        public final void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public final void setDownloadStatus(String downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public final void setToken(String token) {
            this.token = token;
        }
    }
}
