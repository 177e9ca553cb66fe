package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Location_Rules")
public final class LocationRulesMapper {
    @DynamoDBRangeKey(attributeName = "deviceId")
    private String deviceId;
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
    @DynamoDBAttribute(attributeName = "ruleData")
    private List<RuleData> ruleData;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final List<RuleData> getRuleData() {
        return this.ruleData;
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

    public final void setRuleData(List<RuleData> list) {
        this.ruleData = list;
    }

    @DynamoDBDocument
    public static final class RuleData {
        @DynamoDBAttribute(attributeName = "enabled")
        private String enabled;
        @DynamoDBAttribute(attributeName = "executionType")
        private String executionType;
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        @DynamoDBAttribute(attributeName = "ruleDetails")
        private List<RuleDetails> ruleDetails;
        @DynamoDBAttribute(attributeName = "ruleFor")
        private String ruleFor;
        @DynamoDBAttribute(attributeName = "ruleId")
        private String ruleId;
        @DynamoDBAttribute(attributeName = "sceneId")
        private String sceneId;
        @DynamoDBAttribute(attributeName = "serialNumber")
        private String serialNumber;
        @DynamoDBAttribute(attributeName = "syncDevices")
        private String syncDevices;
        @DynamoDBAttribute(attributeName = "whatToDo")
        private String whatToDo;

        public final String getEnabled() {
            return this.enabled;
        }

        public final String getExecutionType() {
            return this.executionType;
        }

        public final String getName() {
            return this.name;
        }

        public final List<RuleDetails> getRuleDetails() {
            return this.ruleDetails;
        }

        public final String getRuleFor() {
            return this.ruleFor;
        }

        public final String getRuleId() {
            return this.ruleId;
        }

        public final String getSceneId() {
            return this.sceneId;
        }

        public final String getSerialNumber() {
            return this.serialNumber;
        }

        public final String getSyncDevices() {
            return this.syncDevices;
        }

        public final String getWhatToDo() {
            return this.whatToDo;
        }

        public final void setEnabled(String str) {
            this.enabled = str;
        }

        public final void setExecutionType(String str) {
            this.executionType = str;
        }

        public final void setName(String str) {
            this.name = str;
        }

        public final void setRuleDetails(List<RuleDetails> list) {
            this.ruleDetails = list;
        }

        public final void setRuleFor(String str) {
            this.ruleFor = str;
        }

        public final void setRuleId(String str) {
            this.ruleId = str;
        }

        public final void setSceneId(String str) {
            this.sceneId = str;
        }

        public final void setSerialNumber(String str) {
            this.serialNumber = str;
        }

        public final void setSyncDevices(String str) {
            this.syncDevices = str;
        }

        public final void setWhatToDo(String str) {
            this.whatToDo = str;
        }
    }

    @DynamoDBDocument
    public static final class RuleDetails {
        @DynamoDBAttribute(attributeName = "applianceId")
        private String applianceId;
        @DynamoDBAttribute(attributeName = "applianceStatus")
        private String applianceStatus;

        public final String getApplianceId() {
            return this.applianceId;
        }

        public final String getApplianceStatus() {
            return this.applianceStatus;
        }

        public final void setApplianceId(String str) {
            this.applianceId = str;
        }

        public final void setApplianceStatus(String str) {
            this.applianceStatus = str;
        }
    }
}
