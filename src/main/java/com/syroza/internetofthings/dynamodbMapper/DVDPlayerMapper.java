/*
 * Maps items of the DVD_BD_remote_data DynamoDB table for the AWS mobile DynamoDBMapper. An item
 * is keyed by brand (partition key) and codeset (sort key) and carries frequency and type strings.
 * It also holds lists of nested DvdData and CodesetData documents, stored as lists of maps. The
 * item-level defaults are set in the constructor, which the mapper runs before calling the setters
 * for each loaded item. Nested CodesetData gets the same defaults through field initializers.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

/**
 * A data model class for the DVD_BD_remote_data table.
 */
@DynamoDBTable(tableName = "DVD_BD_remote_data")
public final class DVDPlayerMapper {
    private String brand;
    private String codeset;
    private String frequencyy;
    private String dataType;
    /**
     * dvdData and codesetData have no defaults and are null when the item lacks them.
     */
    private List<DvdData> dvdData;

    private List<CodesetData> codesetData;

    /**
     * Sets "38" and "1" before any setter runs, so a new object saved untouched writes those
     * values. A loaded item lacking frequency or type also keeps them. This has the same effect as
     * ACMapper's field initializers, and the mapper needs this constructor to stay public and
     * argument-free.
     */
    public DVDPlayerMapper() {
        this.frequencyy= "38";
        this.dataType= "1";
    }

    /**
     * The property is spelled frequencyy in Java, but this annotation stores it as frequency, the
     * same attribute name ACMapper uses.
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
     * brand and codeset form the composite key. Loading one item needs both, while a query on
     * brand alone returns all of that brand's codesets in codeset string order.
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
    @DynamoDBAttribute(attributeName = "codesetData")
    public List<CodesetData> getCodesetData() {
        return codesetData;
    }

    public void setCodesetData(List<CodesetData> codesetData) {
        this.codesetData = codesetData;
    }
    @DynamoDBAttribute(attributeName = "dvdData")
    public List<DvdData> getDvdData() {
        return dvdData;
    }

    public void setDvdData(List<DvdData> dvdData) {
        this.dvdData = dvdData;
    }

    /**
     * A class representing a DvdData documents nested inside of a DVDPlayerMapper
     * item.
     */
    @DynamoDBDocument
    public static final class DvdData {

        /**
         * DvdData maps no codeset, type or frequency; only CodesetData entries carry those.
         */
        private String function;
        private String rawData;
        private String rawDataLength;

        /** Empty constructor required for any nested classes. */
        public DvdData() { }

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
     * A class representing a CodesetData documents nested inside of a DVDPlayerMapper
     * item.
     */
    @DynamoDBDocument
    public static final class CodesetData {
        /**
         * DVDPlayerMapper.CodesetData is its own type, separate from the CodesetData classes in
         * ACMapper and DTHMapper. Unlike ACMapper's version, it has no tempStatus or fanStatus.
         */
        private String codeset;
        /**
         * Each entry defaults to type "1" and frequency "38", matching the item-level defaults set
         * in the constructor.
         */
        private String dataType= "1";
        private String frequency= "38";
        private String function;
        private String rawData;
        private String rawDataLength;

        /** Empty constructor required for any nested classes. */
        public CodesetData() { }

        @DynamoDBAttribute(attributeName = "codeset")
        public String getCodeset() {
            return codeset;
        }

        public void setCodeset(String codeset) {
            this.codeset = codeset;
        }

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
