/*
 * Maps entries of the Appliance_Logs DynamoDB table for the AWS mobile DynamoDBMapper, one object
 * per logged event. The partition key is email and the sort key eventDate, so each email's entries
 * are kept in eventDate order. An entry records the action, who performed it, its target, the
 * assigned room, the updater and an appliance id.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A data model class for the Appliance_Logs table.
 */
@DynamoDBTable(tableName = "Appliance_Logs")
public final class ApplianceLogsMapper {

    private String email;
    private String eventDate;
    private String action;
    private String actionBy;
    private String actionTarget;
    private String assignedRoom;
    /**
     * Only updatedBy ("ANDROID") and applianceId ("NA") have defaults. These are saved unless a
     * setter replaces them, and kept on load when the item lacks them.
     */
    private String updatedBy="ANDROID";
    private String applianceId="NA";

    @DynamoDBHashKey(attributeName = "email")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * eventDate is a string sort key compared character by character, so "10" sorts before "9".
     * Range queries over time therefore need a fixed-width format whose text order matches time
     * order.
     */
    @DynamoDBRangeKey(attributeName = "eventDate")
    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    @DynamoDBAttribute(attributeName = "action")
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @DynamoDBAttribute(attributeName = "actionBy")
    public String getActionBy() {
        return actionBy;
    }

    public void setActionBy(String actionBy) {
        this.actionBy = actionBy;
    }

    @DynamoDBAttribute(attributeName = "actionTarget")
    public String getActionTarget() {
        return actionTarget;
    }

    public void setActionTarget(String actionTarget) {
        this.actionTarget = actionTarget;
    }

    @DynamoDBAttribute(attributeName = "assignedRoom")
    public String getAssignedRoom() {
        return assignedRoom;
    }

    public void setAssignedRoom(String assignedRoom) {
        this.assignedRoom = assignedRoom;
    }

    @DynamoDBAttribute(attributeName = "updatedBy")
    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    @DynamoDBAttribute(attributeName = "applianceId")
    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }
}
