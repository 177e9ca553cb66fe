/*
 * Maps items of the Scene table, keyed by email and sceneId, to a scene object whose sceneDetails
 * list holds one nested document per appliance entry. Each SceneDetails entry records an
 * applianceId, an applianceStatus and a serialNumber, all as strings. The outer object also
 * carries a name, image detail, a favourites marker and an updatedBy tag that starts as "ANDROID"
 * on new objects.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable( tableName = "Scene")
public final class SceneMapper {

    /**
     * Partition key shared by every scene of one email; together with sceneId it identifies a
     * single item.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;

    @DynamoDBRangeKey(attributeName = "sceneId")
    private String sceneId;

    /**
     * A boxed Integer, unlike the String favourites with default "NA" in RoomMapper. A new object
     * holds null here, so unboxing the getter's result into an int without a check throws
     * NullPointerException.
     */
    @DynamoDBAttribute(attributeName = "favourites")
     private Integer favourites;

    @DynamoDBAttribute(attributeName = "imageDetail")
    private String imageDetail;

    @DynamoDBAttribute(attributeName = "name")
    private String name;

    /**
     * Ordered list of nested maps. It is null until it is set or loaded, so callers that iterate
     * it must handle null as well as an empty list.
     */
    @DynamoDBAttribute(attributeName = "sceneDetails")
    private List<SceneDetails> sceneDetails;

    @DynamoDBAttribute(attributeName = "updatedBy")
    private String updatedBy= "ANDROID";

        /**
         * Stored inside the scene item rather than as a separate row. It has no key annotations,
         * so entries are reached only through their parent scene.
         */
        @DynamoDBDocument
        public final static class SceneDetails {

            @DynamoDBAttribute(attributeName = "applianceId")
            private  String applianceId;

            @DynamoDBAttribute(attributeName = "applianceStatus")
            private  String applianceStatus;

            @DynamoDBAttribute(attributeName = "serialNumber")
            private  String serialNumber;

            public final String getApplianceId() {
                return this.applianceId;
            }

            public final String getApplianceStatus() {
                return this.applianceStatus;
            }

            public final String getSerialNumber() {
                return this.serialNumber;
            }

            public final void setApplianceId(String applianceId) {
                this.applianceId = applianceId;
            }

            public final void setApplianceStatus(String applianceStatus) {
                this.applianceStatus = applianceStatus;
            }

            public final void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }
           }

        public final String getEmail() {
            return this.email;
        }

        public final Integer getFavourites() {
            return this.favourites;
        }

        public final String getImageDetail() {
            return this.imageDetail;
        }

        public final String getName() {
            return this.name;
        }

        public final List<SceneDetails> getSceneDetails() {
            return this.sceneDetails;
        }

        public final String getSceneId() {
            return this.sceneId;
        }

        public final String getUpdatedBy() {
            return this.updatedBy;
        }

        public final void setEmail(String email) {
            this.email = email;
        }

        public final void setFavourites(Integer favourites) {
            this.favourites = favourites;
        }

        public final void setImageDetail(String imageDetail) {
            this.imageDetail = imageDetail;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setSceneDetails(List<SceneDetails> sceneDetails) {
            this.sceneDetails = sceneDetails;
        }

        public final void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public final void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }
    }
