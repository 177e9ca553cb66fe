/*
 * Maps one item of the Channel_list DynamoDB table, keyed by dth, to six brand lists (ac, dth, tv,
 * ht, pj, dvd) and a remoteImages list. It uses the same table name and hash key attribute as
 * ChannelListMapper. The two classes therefore read the same items, each seeing only the
 * attributes it maps.
 */
package com.syroza.internetofthings.dynamodbMapper;

import kotlin.collections.CollectionsKt;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;


import java.util.List;

/**
 * A data model class for the Channel_list table.
 */
@DynamoDBTable(tableName = "Channel_list")
public final class BrandMaper {

    /**
     * Defaults to "NA", so an object saved without calling setDth is stored under the key "NA".
     */
    private String dth="NA";
    /**
     * Each list starts from CollectionsKt.emptyList() rather than null. On load only attributes present in the item
     * replace a list, so absent ones keep this initial value.
     */
    private List<String> acBrandList= CollectionsKt.emptyList();
    /**
     * CollectionsKt.emptyList() returns Kotlin's shared read-only empty list, so calling add on a
     * default list throws UnsupportedOperationException. Build a new list and pass it to the
     * setter instead.
     */
    private List<String> dthBrandList= CollectionsKt.emptyList();
    private List<String> tvBrandList= CollectionsKt.emptyList();
    private List<String> htBrandList= CollectionsKt.emptyList();
    private List<String> pjBrandList= CollectionsKt.emptyList();
    private List<String> dvdBrandList= CollectionsKt.emptyList();
    private List<String> remoteImageList= CollectionsKt.emptyList();

    @DynamoDBHashKey(attributeName = "dth")
    public String getDth() {
        return dth;
    }

    public void setDth(String dth) {
        this.dth = dth;
    }
    /**
     * The Java names end in List but the stored names do not: acBrandList is the attribute
     * acBrand, and remoteImageList is remoteImages.
     */
    @DynamoDBAttribute(attributeName = "acBrand")
    public List<String> getAcBrandList() {
        return acBrandList;
    }

    public void setAcBrandList(List<String> acBrandList) {
        this.acBrandList = acBrandList;
    }
    @DynamoDBAttribute(attributeName = "dthBrand")
    public List<String> getDthBrandList() {
        return dthBrandList;
    }

    public void setDthBrandList(List<String> dthBrandList) {
        this.dthBrandList = dthBrandList;
    }
    @DynamoDBAttribute(attributeName = "tvBrand")
    public List<String> getTvBrandList() {
        return tvBrandList;
    }

    public void setTvBrandList(List<String> tvBrandList) {
        this.tvBrandList = tvBrandList;
    }

    @DynamoDBAttribute(attributeName = "htBrand")
    public List<String> getHtBrandList() {
        return htBrandList;
    }

    public void setHtBrandList(List<String> htBrandList) {
        this.htBrandList = htBrandList;
    }

    @DynamoDBAttribute(attributeName = "pjBrand")
    public List<String> getPjBrandList() {
        return pjBrandList;
    }

    public void setPjBrandList(List<String> pjBrandList) {
        this.pjBrandList = pjBrandList;
    }

    @DynamoDBAttribute(attributeName = "dvdBrand")
    public List<String> getDvdBrandList() {
        return dvdBrandList;
    }

    public void setDvdBrandList(List<String> dvdBrandList) {
        this.dvdBrandList = dvdBrandList;
    }
    @DynamoDBAttribute(attributeName = "remoteImages")
    public List<String> getRemoteImageList() {
        return remoteImageList;
    }

    public void setRemoteImageList(List<String> remoteImageList) {
        this.remoteImageList = remoteImageList;
    }

}
