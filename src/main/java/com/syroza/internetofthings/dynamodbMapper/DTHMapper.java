/*
 * Maps items of the DTH_remote_data DynamoDB table for the AWS mobile DynamoDBMapper. Each item is
 * keyed by brand (partition key) and codeset (sort key). It holds two lists of nested documents,
 * DTHData and CodesetData, stored as lists of maps. Unlike ACMapper and DVDPlayerMapper, neither
 * the item nor its entries map frequency or type. No field has a default, so every unset attribute
 * is null.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

/**
 * A data model class for the DTH_remote_data table.
 */
@DynamoDBTable(tableName = "DTH_remote_data")
public final class DTHMapper {
    /**
     * brand and codeset together identify an item. Both must be set before a save, load or delete,
     * since neither has a default.
     */
    private String brand;
    private String codeset;

    /**
     * Both lists stay null when the stored item lacks the attribute, so check for null before
     * iterating.
     */
    private List<DTHData> dthData;
    private List<CodesetData> codesetData;

    @DynamoDBHashKey(attributeName = "brand")
    public final String getBrand() {
        return this.brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    @DynamoDBRangeKey(attributeName = "codeset")
    public final String getCodeset() {
        return this.codeset;
    }
    public void setCodeset(String codeset) {
        this.codeset = codeset;
    }

    /**
     * Each DTHData is stored as a map of function, rawData and rawDataLength. rawDataLength is a
     * string, so parse it before any numeric use.
     */
    @DynamoDBAttribute(attributeName = "dthData")
    public final List<DTHData> getDthData() {
        return this.dthData;
    }
    public void setDthData(List<DTHData> dthData) {
        this.dthData = dthData;
    }

    @DynamoDBAttribute(attributeName = "codesetData")
    public List<CodesetData> getCodesetData() {
        return codesetData;
    }

    public void setCodesetData(List<CodesetData> codesetData) {
        this.codesetData = codesetData;
    }

    /**
     * A class representing a DTHData documents nested inside of a DTHMapper
     * item.
     */
    @DynamoDBDocument
    public static final class DTHData {

        /**
         * DTHData has no codeset of its own; only CodesetData entries carry one, independent of
         * the item's sort key.
         */
        private String function;
        private String rawData;
        private String rawDataLength;

        /** Empty constructor required for any nested classes. */
        public DTHData() { }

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
     * A class representing a CodesetData documents nested inside of a DTHMapper
     * item.
     */
    @DynamoDBDocument
    public static final class CodesetData {

        /**
         * DTHMapper.CodesetData differs from the same-named classes in ACMapper and
         * DVDPlayerMapper because it maps no type or frequency. Those attributes in a stored entry
         * are therefore dropped on load.
         */
        private String codeset;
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
