/*
 * Maps one item of the DynamoDB table "HomeTheatre_remote_data" to a bean keyed by brand (hash)
 * and codeset (range), so one brand can hold several codesets. Besides its own type and frequency,
 * the item carries two lists of nested maps: codesetData, made of CodesetData entries, and htData,
 * made of HomeTheatreData entries. DynamoDBMapper converts each list through the @DynamoDBDocument
 * classes below. Every value travels as a string, including numbers such as frequency and
 * rawDataLength. A new item or CodesetData entry starts with type "1" and frequency "38".
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "HomeTheatre_remote_data")
public final class HomeTheatreMapper {
    @DynamoDBHashKey(attributeName = "brand")
    private String brand;
    /**
     * Range key within a brand. A save with the same brand and codeset writes to the existing item
     * instead of adding one.
     */
    @DynamoDBRangeKey(attributeName = "codeset")
    private String codeset;
    /**
     * The Java name dataType differs from the stored name "type". The annotation decides the
     * attribute name, so renaming the field does not change what is stored. Starts as "1", so a
     * save without setDataType writes "1".
     */
    @DynamoDBAttribute(attributeName = "type")
    private String dataType = "1";
    /**
     * The Java property is spelled frequencyy, as in getFrequencyy and setFrequencyy, while the
     * annotation stores it as "frequency". Starts as "38".
     */
    @DynamoDBAttribute(attributeName = "frequency")
    private String frequencyy = "38";
    /**
     * Stored under "codesetData" as a list of maps, one per CodesetData. The getter hands back the
     * field itself, so changing the returned list changes what the next save writes.
     */
    @DynamoDBAttribute(attributeName = "codesetData")
    private List<CodesetData> codesetData;
    /**
     * The Java name homeTheatreData is stored as "htData", a list of HomeTheatreData maps.
     */
    @DynamoDBAttribute(attributeName = "htData")
    private List<HomeTheatreData> homeTheatreData;

    public final String getBrand() {
        return this.brand;
    }

    public final String getCodeset() {
        return this.codeset;
    }

    public final String getDataType() {
        return this.dataType;
    }

    public final List<CodesetData> getCodesetData() {
        return this.codesetData;
    }

    public final List<HomeTheatreData> getHomeTheatreData() {
        return this.homeTheatreData;
    }

    public final String getFrequencyy() {
        return this.frequencyy;
    }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    public final void setCodeset(String codeset) {
        this.codeset = codeset;
    }

    public final void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public final void setCodesetData(List<CodesetData> codesetData) {
        this.codesetData = codesetData;
    }

    public final void setFrequencyy(String frequencyy) {
        this.frequencyy = frequencyy;
    }

    public final void setHomeTheatreData(List<HomeTheatreData> homeTheatreData) {
        this.homeTheatreData = homeTheatreData;
    }

    /**
     * Nested map type for the htData entries. It pairs a function string with rawData and
     * rawDataLength, and the length is also kept as a string. It has no key of its own and exists
     * only inside the parent item.
     */
    @DynamoDBDocument
    public static final class HomeTheatreData {
        @DynamoDBAttribute(attributeName = "function")
        private String function;
        @DynamoDBAttribute(attributeName = "rawData")
        private String rawData;
        @DynamoDBAttribute(attributeName = "rawDataLength")
        private String rawDataLength;

        public final String getFunction() {
            return this.function;
        }

        public final String getRawData() {
            return this.rawData;
        }

        public final String getRawDataLength() {
            return this.rawDataLength;
        }

        public final void setFunction(String function) {
            this.function = function;
        }

        public final void setRawData(String rawData) {
            this.rawData = rawData;
        }

        public final void setRawDataLength(String rawDataLength) {
            this.rawDataLength = rawDataLength;
        }
    }

    /**
     * Nested map type for the codesetData entries. Unlike HomeTheatreData, each entry carries its
     * own codeset, frequency and type, with the same "38" and "1" starting values as the parent.
     */
    @DynamoDBDocument
    public static final class CodesetData {
        /**
         * This per-entry codeset is separate from the parent's range key codeset, and nothing here
         * keeps the two equal.
         */
        @DynamoDBAttribute(attributeName = "codeset")
        private String codeset;
        @DynamoDBAttribute(attributeName = "function")
        private String function;
        @DynamoDBAttribute(attributeName = "frequency")
        private String frequency = "38";
        @DynamoDBAttribute(attributeName = "type")
        private String dataType = "1";
        @DynamoDBAttribute(attributeName = "rawData")
        private String rawData;
        @DynamoDBAttribute(attributeName = "rawDataLength")
        private String rawDataLength;

        public final String getCodeset() {
            return this.codeset;
        }

        public final String getFunction() {
            return this.function;
        }

        public final String getFrequency() {
            return this.frequency;
        }

        public final String getDataType() {
            return this.dataType;
        }

        public final String getRawData() {
            return this.rawData;
        }

        public final String getRawDataLength() {
            return this.rawDataLength;
        }

        public final void setCodeset(String codeset) {
            this.codeset = codeset;
        }

        public final void setFunction(String function) {
            this.function = function;
        }

        public final void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public final void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public final void setRawData(String rawData) {
            this.rawData = rawData;
        }

        public final void setRawDataLength(String rawDataLength) {
            this.rawDataLength = rawDataLength;
        }
    }
}
