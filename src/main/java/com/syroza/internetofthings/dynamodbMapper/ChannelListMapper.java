/*
 * Maps Channel_list DynamoDB items, keyed by dth, to a list of nested ChannelData documents. Each
 * document is a map of channel name, number, category, sub-category and display strings. The AWS
 * mobile DynamoDBMapper builds the outer object and every ChannelData through their public
 * no-argument constructors, then fills them through the setters.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

/**
 * A data model class for the Channel_list table.
 */
@DynamoDBTable(tableName = "Channel_list")
public final class ChannelListMapper {

    /**
     * Unlike BrandMaper's dth, this field has no default, so the key must be set before a save or
     * load.
     */
    private String dth;
    /**
     * Null until set or loaded, and it stays null when the item has no channelData attribute.
     */
    private List<ChannelData> channelData;

    /**
     * The same dth key is used by BrandMaper on the same table; this class reads only channelData
     * from such an item.
     */
    @DynamoDBHashKey(attributeName = "dth")
    public String getDth() {
        return dth;
    }

    public void setDth(String dth) {
        this.dth = dth;
    }

    @DynamoDBAttribute(attributeName = "channelData")
    public List<ChannelData> getChannelData() {
        return channelData;
    }

    public void setChannelData(List<ChannelData> channelData) {
        this.channelData = channelData;
    }

    /**
     * A class representing a ChannelData documents nested inside of a channel list
     * item.
     */
    @DynamoDBDocument
    public static final  class ChannelData {

        private String channelName;
        private String category;
        /**
         * channelNumber is a string, so sorting entries by it puts "10" before "9". Parse it to a
         * number when numeric order is needed.
         */
        private String channelNumber;
        private String display;
        private String subCategory;

        /** Empty constructor required for any nested classes. */
        public ChannelData() { }

        @DynamoDBAttribute(attributeName = "category")
        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        @DynamoDBAttribute(attributeName = "channelName")
        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        @DynamoDBAttribute(attributeName = "channelNumber")
        public String getChannelNumber() {
            return channelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            this.channelNumber = channelNumber;
        }

        @DynamoDBAttribute(attributeName = "display")
        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        @DynamoDBAttribute(attributeName = "subCategory")
        public String getSubCategory() {
            return subCategory;
        }

        public void setSubCategory(String subCategory) {
            this.subCategory = subCategory;
        }
    }
}
