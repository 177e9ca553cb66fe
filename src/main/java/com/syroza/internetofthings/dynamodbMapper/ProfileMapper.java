/*
 * Holds one item of the DynamoDB table "Profile": a user's personal and location fields, plus a
 * list of ParentAccounts documents. The key is mobileNumber as hash key and email as range key,
 * the reverse of the email-first keys in the other tables here, so loading by key needs the mobile
 * number first. Every scalar value is a String, including latitude, longitude and locationRadius,
 * so no numeric range is enforced here.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Profile")
public final class ProfileMapper {
    @DynamoDBAttribute(attributeName = "addressPartOne")
    private String addressPartOne;
    @DynamoDBAttribute(attributeName = "addressPartTwo")
    private String addressPartTwo;
    @DynamoDBAttribute(attributeName = "appForceLocal")
    private String appForceLocal;
    @DynamoDBAttribute(attributeName = "city")
    private String city;
    /**
     * Range key: items that share a mobile number are stored apart by email, so one number can
     * hold several profiles, one per email.
     */
    @DynamoDBRangeKey(attributeName = "email")
    private String email;
    @DynamoDBAttribute(attributeName = "homeLocation")
    private String homeLocation;
    /**
     * Coordinates and radius are kept as strings with no parsing or check here, so any text, an
     * empty one included, is stored as given.
     */
    @DynamoDBAttribute(attributeName = "latitude")
    private String latitude;
    @DynamoDBAttribute(attributeName = "locationRadius")
    private String locationRadius;
    @DynamoDBAttribute(attributeName = "longitude")
    private String longitude;
    /**
     * Hash key: it must be set, in the same form used when saving, to load a profile by key.
     */
    @DynamoDBHashKey(attributeName = "mobileNumber")
    private String mobileNumber;
    @DynamoDBAttribute(attributeName = "name")
    private String name;
    /**
     * The field name and the stored name differ: the attribute is "parentAccounts", so queries and
     * filters must use that name, not "parentAccountList".
     */
    @DynamoDBAttribute(attributeName = "parentAccounts")
    private List<ParentAccounts> parentAccountList;
    /**
     * Stored as "pincode" with a lowercase c, while the Java field and accessors use pinCode;
     * expressions must use the stored spelling.
     */
    @DynamoDBAttribute(attributeName = "pincode")
    private String pinCode;
    @DynamoDBAttribute(attributeName = "state")
    private String state;
    /**
     * Starts as "ANDROID" on each new object and is written with the item unless setUpdatedBy
     * replaces it.
     */
    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy = "ANDROID";

    /**
     * One map per entry in the "parentAccounts" list, pairing an email with a deviceId;
     * deviceNickName starts as "NA", so entries built without a nickname carry that marker instead
     * of null.
     */
    @DynamoDBDocument
    public static final class ParentAccounts {
        @DynamoDBAttribute(attributeName = "deviceId")
        private String deviceId;
        @DynamoDBAttribute(attributeName = "deviceNickName")
        private String deviceNickName = "NA";
        @DynamoDBAttribute(attributeName = "email")
        private String email;

        public final String getDeviceId() {
            return this.deviceId;
        }

        public final String getDeviceNickName() {
            return this.deviceNickName;
        }

        public final String getEmail() {
            return this.email;
        }

        public final void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public final void setDeviceNickName(String deviceNickName) {
            this.deviceNickName = deviceNickName;
        }

        public final void setEmail(String email) {
            this.email = email;
        }
    }

    public final String getAddressPartOne() {
        return this.addressPartOne;
    }

    public final String getAddressPartTwo() {
        return this.addressPartTwo;
    }

    public final String getAppForceLocal() {
        return this.appForceLocal;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getHomeLocation() {
        return this.homeLocation;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final String getLocationRadius() {
        return this.locationRadius;
    }

    public final String getLongitude() {
        return this.longitude;
    }

    public final String getMobileNumber() {
        return this.mobileNumber;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the held list itself, so changes made by the caller alter this profile directly; it
     * is null until set.
     */
    public final List<ParentAccounts> getParentAccountList() {
        return this.parentAccountList;
    }

    public final String getPinCode() {
        return this.pinCode;
    }

    public final String getState() {
        return this.state;
    }

    public final String getUpdatedBy() {
        return this.updatedBy;
    }

    public final void setAddressPartOne(String addressPartOne) {
        this.addressPartOne = addressPartOne;
    }

    public final void setAddressPartTwo(String addressPartTwo) {
        this.addressPartTwo = addressPartTwo;
    }

    public final void setAppForceLocal(String appForceLocal) {
        this.appForceLocal = appForceLocal;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setHomeLocation(String homeLocation) {
        this.homeLocation = homeLocation;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final void setLocationRadius(String locationRadius) {
        this.locationRadius = locationRadius;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given list reference without copying it, so later changes to that list show up in
     * this profile.
     */
    public final void setParentAccountList(List<ParentAccounts> parentAccountList) {
        this.parentAccountList = parentAccountList;
    }

    public final void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
