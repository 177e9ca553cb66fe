/*
 * Maps items of the App_Updates DynamoDB table for the AWS mobile DynamoDBMapper. Each item is
 * keyed by app_version (partition key) and app_name (sort key). It carries a newer version string,
 * its feature text, a platform string and a numeric update type.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A data model class for the App_Updates table.
 */
@DynamoDBTable(tableName = "App_Updates")
public final class AppUpdatesMapper {

    private String appVersion;
    private String appName;
    private String newAppVersion;
    private String newVersionFeatures;
    private String platform;
    /**
     * Integer, so it is stored as a DynamoDB number rather than a string like the other
     * attributes. It is 0 on a new object and stays 0 on load when the item lacks update_type.
     */
    private Integer updateType=0;

    /**
     * Stored attribute names use underscores, unlike the Java names, so queries and expressions
     * must use app_version, app_name and the like.
     */
    @DynamoDBHashKey(attributeName = "app_version")
    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @DynamoDBRangeKey(attributeName = "app_name")
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    @DynamoDBAttribute(attributeName = "new_app_version")
    public String getNewAppVersion() {
        return newAppVersion;
    }

    public void setNewAppVersion(String newAppVersion) {
        this.newAppVersion = newAppVersion;
    }

    @DynamoDBAttribute(attributeName = "new_version_features")
    public String getNewVersionFeatures() {
        return newVersionFeatures;
    }

    public void setNewVersionFeatures(String newVersionFeatures) {
        this.newVersionFeatures = newVersionFeatures;
    }
    @DynamoDBAttribute(attributeName = "update_type")
    public Integer getUpdateType() {
        return updateType;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }
    @DynamoDBAttribute(attributeName = "platform")
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

}
