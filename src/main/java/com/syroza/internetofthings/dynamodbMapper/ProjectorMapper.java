/*
 * Maps items of the Projector_remote_data table, keyed by brand and codeset, to objects holding
 * two lists of nested documents. Each ProjectorData entry carries a function name with its raw
 * data and raw data length. Each CodesetData entry carries the same three values plus its own
 * codeset, frequency and type. The item-level frequency and type fields start at "38" and "1" on
 * every new object, so a save that never calls their setters still writes those values. Getters
 * return the stored list references themselves, so changes made through them alter this object.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable( tableName = "Projector_remote_data")
public final class ProjectorMapper {

    /**
     * Stored under the attribute pjData, not projectorData, so look for pjData when reading raw
     * items.
     */
    @DynamoDBAttribute(attributeName = "pjData")
    private List<ProjectorData> projectorData;

    /**
     * List of nested maps; it is null until it is set or loaded.
     */
    @DynamoDBAttribute(attributeName = "codesetData")
    private  List<CodesetData> codesetData;

    /**
     * Partition key; all codesets of one brand share this value.
     */
    @DynamoDBHashKey(attributeName = "brand")
    private String brand;

    /**
     * Sort key; brand plus codeset identify one item. This String is separate from the codeset
     * held inside each CodesetData entry.
     */
    @DynamoDBRangeKey(attributeName = "codeset")
    private String codeset;

    /**
     * Written as the attribute frequency although the field and its accessors are named
     * frequencyy; a new object holds "38" until setFrequencyy replaces it.
     */
    @DynamoDBAttribute(attributeName = "frequency")
    private String frequencyy = "38";

    /**
     * Stored under type, while the Java side calls it dataType; a new object holds "1".
     */
    @DynamoDBAttribute(attributeName = "type")
    private String dataType = "1";

    /**
     * Nested document for one entry of pjData. All three values, rawDataLength included, are
     * strings, and the class does not relate rawDataLength to rawData.
     */
    @DynamoDBDocument
    public static final class ProjectorData {

        @DynamoDBAttribute(attributeName ="function" )
        private String function;

        @DynamoDBAttribute(attributeName = "rawData")
        private String rawData;

        @DynamoDBAttribute(attributeName = "rawDataLength" )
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
     * Nested document for one entry of codesetData. Unlike ProjectorData, it records its own
     * codeset, frequency and type. Each entry starts at "38" and "1" independently of the
     * enclosing item's values, while its codeset, function and raw fields start as null.
     */
    @DynamoDBDocument
    public static final class CodesetData {

        @DynamoDBAttribute(attributeName = "codeset")
        private String codeset;

        @DynamoDBAttribute(attributeName ="function" )
        private String function;

        @DynamoDBAttribute(attributeName = "rawData")
        private String rawData;

        @DynamoDBAttribute(attributeName = "rawDataLength" )
        private String rawDataLength;

        @DynamoDBAttribute(attributeName = "frequency")
        private String frequency = "38";

        @DynamoDBAttribute(attributeName = "type")
        private String dataType = "1";

        public final String getCodeset() {
            return this.codeset;
        }

        public final String getDataType() {
            return this.dataType;
        }

        public final String getFrequency() {
            return this.frequency;
        }

        public final String getFunction() {
            return this.function;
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

        public final void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public final void setFrequency(String frequency) {
            this.frequency = frequency;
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

    public final String getBrand() {
        return this.brand;
    }

    public final String getCodeset() {
        return this.codeset;
    }

    public final List<CodesetData> getCodesetData() {
        return this.codesetData;
    }

    public final String getDataType() {
        return this.dataType;
    }

    public final String getFrequencyy() {
        return this.frequencyy;
    }

    public final List<ProjectorData> getProjectorData() {
        return this.projectorData;
    }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    public final void setCodeset(String codeset) {
        this.codeset = codeset;
    }

    public final void setCodesetData(List<CodesetData> codesetData) {
        this.codesetData = codesetData;
    }

    public final void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public final void setFrequencyy(String frequencyy) {
        this.frequencyy = frequencyy;
    }

    public final void setProjectorData(List<ProjectorData> projectorData) {
        this.projectorData = projectorData;
    }
}
