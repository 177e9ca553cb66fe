/*
 * Maps one item of the DynamoDB table "Location_Rules" to a bean keyed by email (hash) and
 * deviceId (range). The item nests a list of RuleData maps, and each RuleData nests its own list
 * of RuleDetails maps. DynamoDBMapper converts these three levels through the @DynamoDBDocument
 * classes below. Every scalar, including flag-like values such as enabled, is stored as a string.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Location_Rules")
public final class LocationRulesMapper {
    /**
     * Declared first, but it is the range key. The hash key is email below, because key roles come
     * from the annotations and not from field order.
     */
    @DynamoDBRangeKey(attributeName = "deviceId")
    private String deviceId;
    /**
     * Partition key. All rules for one email and device sit in this one item's ruleData list, so
     * changing any single rule rewrites the whole ruleData attribute on save.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    /**
     * Starts as "ANDROID" on each new instance and is written on save unless setUpdatedBy replaces
     * it.
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
    /**
     * Stored as a list of maps, one per RuleData. The getter returns the field itself, so edits to
     * that list show up in the next save.
     */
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

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public final void setRuleData(List<RuleData> ruleData) {
        this.ruleData = ruleData;
    }

    /**
     * One rule inside ruleData. It has no key; ruleId is a plain attribute, so nothing here stops
     * two entries in the list from having the same ruleId.
     */
    @DynamoDBDocument
    public static final class RuleData {
        /**
         * Kept as a string and not a boolean, so callers must compare text, and the stored form is
         * whatever they set.
         */
        @DynamoDBAttribute(attributeName = "enabled")
        private String enabled;
        @DynamoDBAttribute(attributeName = "executionType")
        private String executionType;
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        /**
         * Second nesting level. Each RuleDetails pairs an applianceId with an applianceStatus
         * string.
         */
        @DynamoDBAttribute(attributeName = "ruleDetails")
        private List<RuleDetails> ruleDetails;
        @DynamoDBAttribute(attributeName = "ruleFor")
        private String ruleFor;
        @DynamoDBAttribute(attributeName = "ruleId")
        private String ruleId;
        @DynamoDBAttribute(attributeName = "sceneId")
        private String sceneId;
        /**
         * serialNumber, sceneId and syncDevices are plain strings here, and nothing in this class
         * links them to other tables.
         */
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

        public final void setEnabled(String enabled) {
            this.enabled = enabled;
        }

        public final void setExecutionType(String executionType) {
            this.executionType = executionType;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setRuleDetails(List<RuleDetails> ruleDetails) {
            this.ruleDetails = ruleDetails;
        }

        public final void setRuleFor(String ruleFor) {
            this.ruleFor = ruleFor;
        }

        public final void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public final void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public final void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public final void setSyncDevices(String syncDevices) {
            this.syncDevices = syncDevices;
        }

        public final void setWhatToDo(String whatToDo) {
            this.whatToDo = whatToDo;
        }
    }

    /**
     * Leaf map type used only inside RuleData.ruleDetails. It has no key, and both of its values
     * are strings.
     */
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

        public final void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public final void setApplianceStatus(String applianceStatus) {
            this.applianceStatus = applianceStatus;
        }
    }
}
