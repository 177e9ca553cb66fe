/*
 * Maps items of the Schedule table, keyed by email and scheduleId. A schedule can point at a scene
 * through sceneId and at a device through serialNumber. It can also list appliance states directly
 * in scheduleDetails, where each entry is a nested document with an appliance id and status. Every
 * value, including enabled, executionDay and executionTime, is a string, so this class does no
 * parsing or range checking of days, times or flags.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable( tableName = "Schedule")
public final class ScheduleMapper {

    /**
     * Partition key; all schedules of one email share it.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;

    /**
     * Sort key; together with email it identifies one schedule item.
     */
    @DynamoDBRangeKey(attributeName = "scheduleId")
    private String scheduleId;


    /**
     * A String rather than a boolean, so whatever text callers set is stored verbatim.
     */
    @DynamoDBAttribute(attributeName = "enabled")
    private String enabled;

    @DynamoDBAttribute(attributeName = "executionDay" )
     private String executionDay;


    @DynamoDBAttribute(attributeName = "executionTime")
    private String executionTime;


    @DynamoDBAttribute(attributeName = "name")
    private String name;


    /**
     * Plain string reference to a scene's id; nothing here checks that the scene exists.
     */
    @DynamoDBAttribute(attributeName = "sceneId")
    private String sceneId;


    @DynamoDBAttribute(attributeName = "scheduleType")
    private String scheduleType;

    /**
     * List of nested maps; it is null until it is set or loaded.
     */
    @DynamoDBAttribute(attributeName = "scheduleDetails")
    private List<ScheduleDetails> scheduleDetails;

    @DynamoDBAttribute(attributeName = "serialNumber")
    private String serialNumber;


    /**
     * The field and its accessors use updatedby, but the stored attribute is updatedBy, the same
     * name the other tables use. New objects hold "ANDROID".
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedby = "ANDROID";

    @DynamoDBDocument
    public final static class ScheduleDetails {

        @DynamoDBAttribute(attributeName = "applianceStatus")
        private  String applianceStatus;

        /**
         * The field and its accessors use applianceid, while the stored key is applianceId, the
         * same key SceneDetails uses.
         */
        @DynamoDBAttribute(attributeName = "applianceId")
        private  String applianceid;


        public final String getApplianceStatus() {
            return this.applianceStatus;
        }

        public final String getApplianceid() {
            return this.applianceid;
        }

        public final void setApplianceStatus(String applianceStatus) {
            this.applianceStatus = applianceStatus;
        }

        public final void setApplianceid(String applianceid) {
            this.applianceid = applianceid;
        }



    }

    public final String getEmail() {
        return this.email;
    }

    public final String getEnabled() {
        return this.enabled;
    }

    public final String getExecutionDay() {
        return this.executionDay;
    }

    public final String getExecutionTime() {
        return this.executionTime;
    }

    public final String getName() {
        return this.name;
    }

    public final String getSceneId() {
        return this.sceneId;
    }

    public final List<ScheduleDetails> getScheduleDetails() {
        return this.scheduleDetails;
    }

    public final String getScheduleId() {
        return this.scheduleId;
    }

    public final String getScheduleType() {
        return this.scheduleType;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getUpdatedby() {
        return this.updatedby;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public final void setExecutionDay(String executionDay) {
        this.executionDay = executionDay;
    }

    public final void setExecutionTime(String executionTime) {
        this.executionTime = executionTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public final void setScheduleDetails(List<ScheduleDetails> scheduleDetails) {
        this.scheduleDetails = scheduleDetails;
    }

    public final void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public final void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setUpdatedby(String updatedby) {
        this.updatedby = updatedby;
    }
}
