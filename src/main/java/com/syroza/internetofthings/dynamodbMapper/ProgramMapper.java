/*
 * Maps each item of the Channel_guide DynamoDB table to one object keyed by date and category. The
 * item's data attribute nests a Channels list, and each channel holds its name and a list of
 * shows. Only the outer class carries table keys: Data, Channels and Shows are stored as nested
 * maps inside that same item, not as rows of their own. All four are mutable beans with an
 * implicit no-argument constructor and plain getters and setters, and no setter checks its
 * argument.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Channel_guide")
public final class ProgramMapper {

    /**
     * Partition key; every category stored for one date shares this value.
     */
    @DynamoDBHashKey(attributeName = "date")
    private String date;

    /**
     * Sort key; together with date it identifies one item. Because it is a primitive int, it saves
     * as 0 when setCategory is never called, so two such objects for the same date address the
     * same item.
     */
    @DynamoDBRangeKey(attributeName = "category")
    private int category;

    /**
     * The whole guide payload, kept as one nested map attribute; it is null until it is set or
     * loaded.
     */
    @DynamoDBAttribute(attributeName = "data")
    private Data data;

    /**
     * Only wraps the channel list, so the stored shape is data, then Channels, then a list of
     * channel maps.
     */
    @DynamoDBDocument
    public static final class Data {

        /**
         * Stored under the capitalised key Channels, while the Java side calls it channelsList.
         */
        @DynamoDBAttribute(attributeName ="Channels")
        private List<Channels> channelsList;

        public final List<Channels> getChannelsList() {
            return this.channelsList;
        }

        public final void setChannelsList(List<Channels> channelsList) {
            this.channelsList = channelsList;
        }
    }

    /**
     * One channel entry: a name plus its shows, kept in list order as nested maps.
     */
    @DynamoDBDocument
    public static final class Channels {

        @DynamoDBAttribute(attributeName = "channelName")
        private String channelName;

        @DynamoDBAttribute(attributeName = "shows")
        private List<Shows> shows;

        public final String getChannelName() {
            return this.channelName;
        }

        public final List<Shows> getShows() {
            return this.shows;
        }

        public final void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public final void setShows(List<Shows> shows) {
            this.shows = shows;
        }
    }

    /**
     * One programme slot. Every value, start_time and end_time included, stays a raw string, so
     * this class does no time parsing or ordering and callers must interpret the format
     * themselves.
     */
    @DynamoDBDocument
    public static final class Shows {

        @DynamoDBAttribute(attributeName = "end_time")
        private String end_time;

        @DynamoDBAttribute(attributeName = "epgImageURL" )
        private String epgImageURL;

        @DynamoDBAttribute(attributeName = "epgThumbnailImageURL")
        private String epgThumbnailImageURL;

        @DynamoDBAttribute(attributeName ="genre" )
        private String genre;

        @DynamoDBAttribute(attributeName = "program_name")
        private String program_name;

        @DynamoDBAttribute(attributeName = "start_time")
        private String start_time;

        @DynamoDBAttribute(attributeName = "synopsis")
        private String synopsis;

        public final String getEnd_time() {
            return this.end_time;
        }

        public final String getEpgImageURL() {
            return this.epgImageURL;
        }

        public final String getEpgThumbnailImageURL() {
            return this.epgThumbnailImageURL;
        }

        public final String getGenre() {
            return this.genre;
        }

        public final String getProgram_name() {
            return this.program_name;
        }

        public final String getStart_time() {
            return this.start_time;
        }

        public final String getSynopsis() {
            return this.synopsis;
        }

        public final void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public final void setEpgImageURL(String epgImageURL) {
            this.epgImageURL = epgImageURL;
        }

        public final void setEpgThumbnailImageURL(String epgThumbnailImageURL) {
            this.epgThumbnailImageURL = epgThumbnailImageURL;
        }

        public final void setGenre(String genre) {
            this.genre = genre;
        }

        public final void setProgram_name(String program_name) {
            this.program_name = program_name;
        }

        public final void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public final void setSynopsis(String synopsis) {
            this.synopsis = synopsis;
        }
    }

    public final int getCategory() {
        return this.category;
    }

    public final Data getData() {
        return this.data;
    }

    public final String getDate() {
        return this.date;
    }

    public final void setCategory(int category) {
        this.category = category;
    }

    public final void setData(Data data) {
        this.data = data;
    }

    public final void setDate(String date) {
        this.date = date;
    }
}
