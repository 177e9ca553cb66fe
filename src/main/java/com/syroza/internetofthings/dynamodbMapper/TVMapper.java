/*
 * Maps items of the TV_remote_data table, keyed by brand and codeset, in the same layout as the
 * projector table. The tvData list holds function entries with raw data and length. The
 * codesetData list holds entries that also carry their own codeset, frequency and type. The
 * item-level frequency and type fields default to "38" and "1". The difference is in CodesetData,
 * whose codeset, function, rawData and rawDataLength start as "NA" instead of null. As a result,
 * an entry built without setters still saves four string values. Getters return the stored lists
 * themselves, not copies.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable( tableName = "TV_remote_data")
public final class TVMapper {

    /**
     * List of nested maps; it is null until it is set or loaded.
     */
    @DynamoDBAttribute(attributeName = "tvData")
      private  List<TVData> tvData;

    @DynamoDBAttribute(attributeName = "codesetData")
      private  List<CodesetData> codesetData;

    /**
     * Partition key; together with codeset it picks one item, so one brand can hold several
     * codesets.
     */
    @DynamoDBHashKey(attributeName = "brand")
    private String brand;

    @DynamoDBRangeKey(attributeName = "codeset")
    private String codeset;


    /**
     * The field and its accessors are named frequencyy, but the stored attribute is frequency; a
     * new object writes "38".
     */
    @DynamoDBAttribute(attributeName = "frequency")
    private String frequencyy = "38";

    @DynamoDBAttribute(attributeName = "type")
    private String dataType = "1";


    /**
     * One function entry. Values are kept as strings exactly as stored, and nothing links rawData
     * to rawDataLength.
     */
    @DynamoDBDocument
    public final static class TVData {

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
     * One entry of codesetData. Because of its four "NA" defaults, code reading a partly filled
     * entry sees "NA" rather than null, which differs from the entries in ProjectorMapper. A check
     * for a missing value must therefore test for "NA" here.
     */
    @DynamoDBDocument
    public static final class CodesetData {

        @DynamoDBAttribute(attributeName = "codeset")
        private String codeset = "NA";

        @DynamoDBAttribute(attributeName ="function" )
        private String function = "NA";

        @DynamoDBAttribute(attributeName = "rawData")
        private String rawData = "NA";

        @DynamoDBAttribute(attributeName = "rawDataLength" )
        private String rawDataLength ="NA";

        @DynamoDBAttribute(attributeName = "frequency")
        private String frequency = "38";

        /**
         * Per-entry type, independent of the item-level dataType; each entry starts at "1".
         */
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

    public final List<TVData> getTvData() {
        return this.tvData;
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

    public final void setTvData(List<TVData> tvData) {
        this.tvData = tvData;
    }
    }
