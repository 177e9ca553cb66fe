/*
 * Maps items of the AC_remote_data DynamoDB table to Java objects for the AWS mobile
 * DynamoDBMapper. The mapper reads the annotations on the getters and fills objects through the
 * setters. Each item is keyed by brand and codeset and carries frequency and type strings. It also
 * holds two lists of nested documents, ACData and CodesetData, each stored as a list of maps.
 * Field initializers supply defaults, and a load replaces only the attributes the stored item
 * actually has.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

/**
 * A data model class for the AC_remote_data table.
 */
@DynamoDBTable(tableName = "AC_remote_data")
public final class ACMapper {
    private String brand;
    private String codeset;
    /**
     * Default "38" is written on save unless setFrequencyy replaces it. It is also kept on load
     * when the item has no frequency attribute.
     */
    private String frequencyy = "38";
    /**
     * Default "1" for the type attribute, saved and kept on load in the same way as frequency.
     */
    private String dataType = "1";

    /**
     * Neither list has an initializer, so each stays null when the stored item lacks that
     * attribute; check for null before iterating.
     */
    private List<ACData> acData;
    private List<CodesetData> codesetData;

    /**
     * The stored name comes from this annotation, not from the Java property, so the odd spelling
     * frequencyy never reaches the table. Renaming the property is harmless as long as this
     * attribute name stays.
     */
    @DynamoDBAttribute(attributeName = "frequency")
    public String getFrequencyy() {
        return frequencyy;
    }

    public void setFrequencyy(String frequencyy) {
        this.frequencyy = frequencyy;
    }

    @DynamoDBAttribute(attributeName = "type")
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * brand is the partition key and codeset the sort key. A load or delete must supply both, and
     * two items may share a brand only if their codesets differ.
     */
    @DynamoDBHashKey(attributeName = "brand")
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
    @DynamoDBRangeKey(attributeName = "codeset")
    public String getCodeset() {
        return codeset;
    }

    public void setCodeset(String codeset) {
        this.codeset = codeset;
    }

    @DynamoDBAttribute(attributeName = "acData")
    public List<ACData> getAcData() {
        return acData;
    }

    public void setAcData(List<ACData> acData) {
        this.acData = acData;
    }

    @DynamoDBAttribute(attributeName = "codesetData")
    public List<CodesetData> getCodesetData() {
        return codesetData;
    }

    public void setCodesetData(List<CodesetData> codesetData) {
        this.codesetData = codesetData;
    }

    /**
     * A class representing a ACData documents nested inside of a ACMapper
     * item.
     */
    @DynamoDBDocument
    public static final class ACData {

        /**
         * Unlike CodesetData, ACData maps no codeset, type or frequency attributes. It adds
         * tempStatus and fanStatus to the function and raw data fields.
         */
        private String function;
        private String rawData;
        private String rawDataLength;
        private String tempStatus;
        private String fanStatus;

        /** Empty constructor required for any nested classes. */
        public ACData() { }
        @DynamoDBAttribute(attributeName = "tempStatus")
        public String getTempStatus() {
            return tempStatus;
        }

        public void setTempStatus(String tempStatus) {
            this.tempStatus = tempStatus;
        }
        @DynamoDBAttribute(attributeName = "fanStatus")
        public String getFanStatus() {
            return fanStatus;
        }

        public void setFanStatus(String fanStatus) {
            this.fanStatus = fanStatus;
        }

        @DynamoDBAttribute(attributeName = "function")
        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        @DynamoDBAttribute(attributeName = "rawData")
        public String getRawData() {
            return rawData;
        }

        public void setRawData(String rawData) {
            this.rawData = rawData;
        }

        @DynamoDBAttribute(attributeName = "rawDataLength")
        public String getRawDataLength() {
            return rawDataLength;
        }

        public void setRawDataLength(String rawDataLength) {
            this.rawDataLength = rawDataLength;
        }


    }
    /**
     * A class representing a CodesetData documents nested inside of a ACMapper
     * item.
     */
    @DynamoDBDocument
    public static final class CodesetData {

        /**
         * ACMapper.CodesetData is a separate type from the CodesetData classes nested in DTHMapper
         * and DVDPlayerMapper, so imports and references must name the outer class. Each entry's
         * codeset is its own string, independent of the item's sort key.
         */
        private String codeset;
        /**
         * Each entry defaults to type "1" and frequency "38", the same values the enclosing item
         * uses. An entry stored without them loads with these defaults.
         */
        private String dataType="1";
        private String frequency="38";
        private String function;
        private String rawData;
        private String rawDataLength;
        private String tempStatus;
        private String fanStatus;

        /** Empty constructor required for any nested classes. */
        public CodesetData() { }

        @DynamoDBAttribute(attributeName = "frequency")
        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        @DynamoDBAttribute(attributeName = "type")
        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        @DynamoDBAttribute(attributeName = "codeset")
        public String getCodeset() {
            return codeset;
        }

        public void setCodeset(String codeset) {
            this.codeset = codeset;
        }
        @DynamoDBAttribute(attributeName = "tempStatus")
        public String getTempStatus() {
            return tempStatus;
        }

        public void setTempStatus(String tempStatus) {
            this.tempStatus = tempStatus;
        }

        @DynamoDBAttribute(attributeName = "fanStatus")
        public String getFanStatus() {
            return fanStatus;
        }

        public void setFanStatus(String fanStatus) {
            this.fanStatus = fanStatus;
        }

        @DynamoDBAttribute(attributeName = "function")
        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        @DynamoDBAttribute(attributeName = "rawData")
        public String getRawData() {
            return rawData;
        }

        public void setRawData(String rawData) {
            this.rawData = rawData;
        }

        @DynamoDBAttribute(attributeName = "rawDataLength")
        public String getRawDataLength() {
            return rawDataLength;
        }

        public void setRawDataLength(String rawDataLength) {
            this.rawDataLength = rawDataLength;
        }


    }
}
