/*
 * Holds one item of the DynamoDB table "Channel_guide" under the class name MetaDataMaper, with
 * each field mapped to an attribute of the same name. The date string is the hash key and the
 * integer category is the range key, so items for one date are split and ordered by category.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "Channel_guide")
public final class MetaDataMaper {
    /**
     * A primitive int, so it reads 0 until set and cannot be null; saving without calling
     * setCategory writes category 0 as the range key.
     */
    @DynamoDBRangeKey(attributeName = "category")
    private int category;
    /**
     * Hash key: as a plain string, the form used when saving must match exactly the form used when
     * loading by key.
     */
    @DynamoDBHashKey(attributeName = "date")
    private String date;
    /**
     * Start and end are kept as separate date and time strings, with no parsing or ordering check
     * here.
     */
    @DynamoDBAttribute(attributeName = "end_date")
    private String end_date;
    @DynamoDBAttribute(attributeName = "end_time")
    private String end_time;
    @DynamoDBAttribute(attributeName = "guide_categories")
    private String guide_categories;
    @DynamoDBAttribute(attributeName = "start_date")
    private String start_date;
    @DynamoDBAttribute(attributeName = "start_time")
    private String start_time;

    public final int getCategory() {
        return this.category;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getEnd_date() {
        return this.end_date;
    }

    public final String getEnd_time() {
        return this.end_time;
    }

    public final String getGuide_categories() {
        return this.guide_categories;
    }

    public final String getStart_date() {
        return this.start_date;
    }

    public final String getStart_time() {
        return this.start_time;
    }

    public final void setCategory(int category) {
        this.category = category;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public final void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public final void setGuide_categories(String guide_categories) {
        this.guide_categories = guide_categories;
    }

    public final void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public final void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
