/*
 * Holds one item of the DynamoDB table "Module_Data": a user's email as hash key, an applianceId
 * as range key, and the data of several module kinds, each as a nested document class declared
 * inside. Most module kinds are lists of documents, stored as a list of maps in one attribute,
 * while rgbData and surData hold a single map each. Fields with starting values (twoWayAuthStatus,
 * updatedBy, wsmWiredChannelBuyStatus, and some in the nested classes) give new objects those
 * values until a setter replaces them. No method checks or copies anything, and the getters hand
 * back the held objects.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Module_Data")
public final class ModuleDataMapper {
    /**
     * Range key: together with email it forms the primary key, so one email can hold many items,
     * one per applianceId.
     */
    @DynamoDBRangeKey(attributeName = "applianceId")
    private String applianceId;
    /**
     * Each CurtainData entry becomes one map inside the list attribute "curtainData", and the list
     * keeps the order it was given in.
     */
    @DynamoDBAttribute(attributeName = "curtainData")
    private List<CurtainData> curtainData;
    /**
     * Hash key: all items of one email share it, and loading a single item needs both email and
     * applianceId.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    @DynamoDBAttribute(attributeName = "lfmData")
    private List<LFMData> lfmData;
    @DynamoDBAttribute(attributeName = "lockData")
    private List<LockData> lockData;
    @DynamoDBAttribute(attributeName = "powerModuleData")
    private List<PowerModuleData> powerModuleData;
    /**
     * A single document, not a list, so one item holds at most one RgbData.
     */
    @DynamoDBAttribute(attributeName = "rgbData")
    private RgbData rgbData;
    /**
     * The Java name differs from the stored name: the attribute is "ssmData", so any query, filter
     * or console lookup must use "ssmData", not "sceneSwitchData".
     */
    @DynamoDBAttribute(attributeName = "ssmData")
    private List<SceneSwitchData> sceneSwitchData;
    /**
     * A plain attribute, not part of the key, so two items may hold the same serial number and
     * lookups by key cannot use it.
     */
    @DynamoDBAttribute(attributeName = "serialNumber")
    private String serialNumber;
    @DynamoDBAttribute(attributeName = "surData")
    private SurData surData;
    /**
     * A boxed Integer starting at 0, so unlike the primitive int fields it can also be set to
     * null.
     */
    @DynamoDBAttribute(attributeName = "twoWayAuthStatus")
    private Integer twoWayAuthStatus = Integer.valueOf(0);
    /**
     * Starts as "ANDROID" on each new object, so saves mark the item with that value unless
     * setUpdatedBy is called first.
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";
    @DynamoDBAttribute(attributeName = "wsmWiredChannelBuyStatus")
    private String wsmWiredChannelBuyStatus = "false";

    /**
     * Stored as a map inside the lfmData list; dimmableStatus starts as "NA", so an entry built
     * without setDimmableStatus carries "NA" rather than null.
     */
    @DynamoDBDocument
    public static final class LFMData {
        @DynamoDBAttribute(attributeName = "applianceId")
        private String applianceId;
        @DynamoDBAttribute(attributeName = "dimmableStatus")
        private String dimmableStatus = "NA";
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        @DynamoDBAttribute(attributeName = "type")
        private String type;

        public final String getApplianceId() {
            return this.applianceId;
        }

        public final String getDimmableStatus() {
            return this.dimmableStatus;
        }

        public final String getName() {
            return this.name;
        }

        public final String getType() {
            return this.type;
        }

        public final void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public final void setDimmableStatus(String dimmableStatus) {
            this.dimmableStatus = dimmableStatus;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * One map per entry in curtainData; duration is kept as a string, with no unit or range check
     * here.
     */
    @DynamoDBDocument
    public static final class CurtainData {
        @DynamoDBAttribute(attributeName = "applianceId")
        private String applianceId;
        @DynamoDBAttribute(attributeName = "duration")
        private String duration;
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        @DynamoDBAttribute(attributeName = "type")
        private String type;

        public final String getApplianceId() {
            return this.applianceId;
        }

        public final String getDuration() {
            return this.duration;
        }

        public final String getName() {
            return this.name;
        }

        public final String getType() {
            return this.type;
        }

        public final void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public final void setDuration(String duration) {
            this.duration = duration;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * An entry of the list stored as "ssmData", linking an appliance's switchNumber to an
     * assignedSceneId.
     */
    @DynamoDBDocument
    public static final class SceneSwitchData {
        @DynamoDBAttribute(attributeName = "applianceId")
        private String applianceId;
        @DynamoDBAttribute(attributeName = "assignedSceneId")
        private String assignedSceneId;
        @DynamoDBAttribute(attributeName = "switchNumber")
        private String switchNumber;
        /**
         * Starts at 1, so an entry made without setTouchType carries touchType 1; as a boxed
         * Integer it may also be set to null.
         */
        @DynamoDBAttribute(attributeName = "touchType")
        private Integer touchType = 1;

        public final String getApplianceId() {
            return this.applianceId;
        }

        public final String getAssignedSceneId() {
            return this.assignedSceneId;
        }

        public final String getSwitchNumber() {
            return this.switchNumber;
        }

        public final Integer getTouchType() {
            return this.touchType;
        }

        public final void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public final void setAssignedSceneId(String assignedSceneId) {
            this.assignedSceneId = assignedSceneId;
        }

        public final void setSwitchNumber(String switchNumber) {
            this.switchNumber = switchNumber;
        }

        public final void setTouchType(Integer touchType) {
            this.touchType = touchType;
        }
    }

    /**
     * A map entry of powerModuleData; relativeScheduleDuration starts as "NA", so new entries
     * carry that marker until it is set.
     */
    @DynamoDBDocument
    public static final class PowerModuleData {
        @DynamoDBAttribute(attributeName = "applianceId")
        private String applianceId;
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        @DynamoDBAttribute(attributeName = "powerModuleType")
        private String powerModuleType;
        @DynamoDBAttribute(attributeName = "relativeScheduleDuration")
        private String relativeScheduleDuration = "NA";
        @DynamoDBAttribute(attributeName = "type")
        private String type;

        public final String getApplianceId() {
            return this.applianceId;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPowerModuleType() {
            return this.powerModuleType;
        }

        public final String getRelativeScheduleDuration() {
            return this.relativeScheduleDuration;
        }

        public final String getType() {
            return this.type;
        }

        public final void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setPowerModuleType(String powerModuleType) {
            this.powerModuleType = powerModuleType;
        }

        public final void setRelativeScheduleDuration(String relativeScheduleDuration) {
            this.relativeScheduleDuration = relativeScheduleDuration;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A single map in attribute "surData" holding brand, codeset, name and type strings; no field
     * has a starting value, so any field left unset stays null.
     */
    @DynamoDBDocument
    public static final class SurData {
        @DynamoDBAttribute(attributeName = "brand")
        private String brand;
        @DynamoDBAttribute(attributeName = "codeset")
        private String codeset;
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        @DynamoDBAttribute(attributeName = "type")
        private String type;

        public final String getBrand() {
            return this.brand;
        }

        public final String getCodeset() {
            return this.codeset;
        }

        public final String getName() {
            return this.name;
        }

        public final String getType() {
            return this.type;
        }

        public final void setBrand(String brand) {
            this.brand = brand;
        }

        public final void setCodeset(String codeset) {
            this.codeset = codeset;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A single map in attribute "rgbData" with only name and type.
     */
    @DynamoDBDocument
    public static final class RgbData {
        @DynamoDBAttribute(attributeName = "name")
        private String name;
        @DynamoDBAttribute(attributeName = "type")
        private String type;

        public final String getName() {
            return this.name;
        }

        public final String getType() {
            return this.type;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A map entry of lockData; unlike the other module documents it names its device by deviceId
     * rather than applianceId, and its userId is a primitive int.
     */
    @DynamoDBDocument
    public static final class LockData {
        @DynamoDBAttribute(attributeName = "deviceId")
        private String deviceId;
        @DynamoDBAttribute(attributeName = "pin")
        private String pin;
        /**
         * A primitive int, so it reads 0 until set and cannot be null; an entry saved without
         * setUserId carries userId 0.
         */
        @DynamoDBAttribute(attributeName = "userId")
        private int userId;
        @DynamoDBAttribute(attributeName = "userName")
        private String userName;

        public final String getDeviceId() {
            return this.deviceId;
        }

        public final String getPin() {
            return this.pin;
        }

        public final int getUserId() {
            return this.userId;
        }

        public final String getUserName() {
            return this.userName;
        }

        public final void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public final void setPin(String pin) {
            this.pin = pin;
        }

        public final void setUserId(int userId) {
            this.userId = userId;
        }

        public final void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public final String getApplianceId() {
        return this.applianceId;
    }

    /**
     * Returns the held list itself, not a copy, so adding to or removing from it changes this
     * object directly.
     */
    public final List<CurtainData> getCurtainData() {
        return this.curtainData;
    }

    public final String getEmail() {
        return this.email;
    }

    public final List<LFMData> getLfmData() {
        return this.lfmData;
    }

    public final List<LockData> getLockData() {
        return this.lockData;
    }

    public final List<PowerModuleData> getPowerModuleData() {
        return this.powerModuleData;
    }

    public final RgbData getRgbData() {
        return this.rgbData;
    }

    /**
     * Getter for the list stored under "ssmData"; the method name follows the Java field, not the
     * stored attribute name.
     */
    public final List<SceneSwitchData> getSceneSwitchData() {
        return this.sceneSwitchData;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final SurData getSurData() {
        return this.surData;
    }

    /**
     * Returns the boxed value, which is 0 on a new object; unboxing it into an int throws
     * NullPointerException if a setter stored null.
     */
    public final Integer getTwoWayAuthStatus() {
        return this.twoWayAuthStatus;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    /**
     * Returns text, so a check such as "true".equals(...) is needed rather than a boolean test.
     */
    public final String getWsmWiredChannelBuyStatus() {
        return this.wsmWiredChannelBuyStatus;
    }

    /**
     * The setters store the reference they are given, without copying or checking it; passing null
     * sets the field to null.
     */
    public final void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public final void setCurtainData(List<CurtainData> curtainData) {
        this.curtainData = curtainData;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setLfmData(List<LFMData> lfmData) {
        this.lfmData = lfmData;
    }

    public final void setLockData(List<LockData> lockData) {
        this.lockData = lockData;
    }

    public final void setPowerModuleData(List<PowerModuleData> powerModuleData) {
        this.powerModuleData = powerModuleData;
    }

    public final void setRgbData(RgbData rgbData) {
        this.rgbData = rgbData;
    }

    public final void setSceneSwitchData(List<SceneSwitchData> sceneSwitchData) {
        this.sceneSwitchData = sceneSwitchData;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setSurData(SurData surData) {
        this.surData = surData;
    }

    public final void setTwoWayAuthStatus(Integer twoWayAuthStatus) {
        this.twoWayAuthStatus = twoWayAuthStatus;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public final void setWsmWiredChannelBuyStatus(String wsmWiredChannelBuyStatus) {
        this.wsmWiredChannelBuyStatus = wsmWiredChannelBuyStatus;
    }
}
