/*
 * Copies infrared remote code sets and DTH channel lists from DynamoDB into the local database,
 * one device type per fetch method. The constructor builds the DynamoDB mapper and the
 * DatabaseManager, and every fetch method relies on both. Each remote fetch walks the given
 * brands, asks the local database which code sets it knows for that brand under a fixed
 * device-type string, and loads one item per brand and code set pair. It then inserts one
 * RemoteData row for every entry in that item's data list. The channel-list fetch loads by brand
 * alone and inserts ChannelData rows. The methods report "done" or "exception" instead of
 * throwing.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.ACMapper;
import com.syroza.internetofthings.dynamodbMapper.ChannelListMapper;
import com.syroza.internetofthings.dynamodbMapper.DVDPlayerMapper;
import com.syroza.internetofthings.dynamodbMapper.HomeTheatreMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ProjectorMapper;
import com.syroza.internetofthings.dynamodbMapper.TVMapper;
import com.syroza.internetofthings.models.ChannelData;
import com.syroza.internetofthings.models.RemoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds a single mapper and database handle for its lifetime, so several fetch calls on one
 * instance share them; each DynamoDBMapper.load call is a blocking network request.
 */
public final class FetchRemoteDataForAllBrands {

    /**
     * Assigned once in the constructor from the Cognito credentials; every fetch method reads
     * items through it.
     */
    private DynamoDBMapper dynamoDBMapper;
    /**
     * Destination for all inserted rows and also the source of the code-set lists that decide
     * which DynamoDB items are requested.
     */
    private final DatabaseManager db;

    /**
     * Read only by the constructor, so a context set later through setMContext does not change the
     * mapper or database built here.
     */
    private Context mContext;

    public final Context getMContext() {
        return this.mContext;
    }

    /**
     * Replaces the stored context only; the mapper and database created in the constructor keep
     * the context they were given.
     */
    public final void setMContext( Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns "done" when the walk finishes, including when the list is empty or no code sets or
     * items are found, and "exception" on any error; a null list fails at isEmpty and is caught
     * below.
     */
    public final String fetchTVRemoteData( ArrayList<String> tvBrandList) {
        int k;
        int j;

        try {
            if(!tvBrandList.isEmpty() && tvBrandList.size() > 0) {
                for (String brand : tvBrandList) {
                    // Code sets come from the local database rather than DynamoDB, so a brand with
                    // no stored code sets is skipped without any network load.
                    ArrayList<String> codesets = this.db.getCodeSetsForBrand("TV", brand);

                    if (codesets != null && !codesets.isEmpty() && codesets.size() > 0) {

                        for (String codeset : codesets) {

                            // Loads by brand as the hash key and code set as the range key; a
                            // missing item comes back as null and is skipped.
                            TVMapper deviceData = this.dynamoDBMapper.load(TVMapper.class, brand, codeset);

                            if (deviceData != null) {
                                // Frequency and data type belong to the whole code set and are
                                // copied onto every function row below.
                                String tvFrequency = deviceData.getFrequencyy();
                                String tvDataType = deviceData.getDataType();

                                List tvDataArray = deviceData.getTvData();
                                if (tvDataArray != null && tvDataArray.size() > 0) {
                                    // For example, 2 brands with 3 code sets each and 40 functions
                                    // per item give 2 × 3 × 40 = 240 inserts.
                                    k = tvDataArray.size();
                                    for (j = 0; j < k; j++) {
                                        TVMapper.TVData tvRemoteDataValue = (TVMapper.TVData) tvDataArray.get(j);
                                        RemoteData tvData = new RemoteData();
                                        tvData.setBrand(brand);
                                        tvData.setCodeset(codeset);
                                        // A missing function, length or raw data value throws
                                        // NullPointerException here; rows already inserted stay in
                                        // the database, and all remaining entries, code sets and
                                        // brands are skipped.
                                        tvData.setFunction(Objects.requireNonNull(tvRemoteDataValue.getFunction()));
                                        tvData.setRawDataLength(Objects.requireNonNull(tvRemoteDataValue.getRawDataLength()));
                                        tvData.setRawData(Objects.requireNonNull(tvRemoteDataValue.getRawData()));
                                        tvData.setFrequency(tvFrequency);
                                        tvData.setType("TV");
                                        tvData.setRemotetype(tvDataType);
                                        // One row per function, tagged with type "TV" so it can be
                                        // told apart from other device types sharing the table.
                                        db.insertRemoteData(tvData);
                                    }

                                }

                            }
                        }
                    }
                }
            }
            return "done";
        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }


    /**
     * Follows the TV flow with the device type "HOME THEATRE"; the same string is used for the
     * code-set lookup and stored as the row type.
     */
    public final String fetchHomeTheatreRemoteData(ArrayList<String> htBrandList) {
        int k;
        int j;

        try {
                if(!htBrandList.isEmpty() && htBrandList.size() > 0) {
                    for (String brand : htBrandList) {
                        // The lookup string must match the type stored with the code sets locally,
                        // or no code sets are returned and nothing is loaded.
                        ArrayList<String> codesets = this.db.getCodeSetsForBrand("HOME THEATRE", brand);

                        if (codesets != null && !codesets.isEmpty() && codesets.size() > 0) {

                            for (String codeset : codesets) {

                                // Same brand and code-set key pair as the TV load, read into the
                                // home theatre mapper class.
                                HomeTheatreMapper deviceData = this.dynamoDBMapper.load(HomeTheatreMapper.class, brand, codeset);

                                if (deviceData != null) {
                                    String htFrequency = deviceData.getFrequencyy();
                                    String htDataType = deviceData.getDataType();
                                    List htDataArray = deviceData.getHomeTheatreData();
                                    if (htDataArray != null && htDataArray.size() > 0) {
                                        k = htDataArray.size();
                                        for (j = 0; j < k; j++) {
                                            HomeTheatreMapper.HomeTheatreData htRemoteDataValue = (HomeTheatreMapper.HomeTheatreData) htDataArray.get(j);
                                            RemoteData ht = new RemoteData();
                                            ht.setType("HOME THEATRE");
                                            ht.setBrand(brand);
                                            ht.setCodeset(codeset);
                                            ht.setRemotetype(htDataType);
                                            // A null field in any entry aborts the whole call with
                                            // "exception", leaving earlier rows inserted.
                                            ht.setFunction(Objects.requireNonNull(htRemoteDataValue.getFunction()));
                                            ht.setRawDataLength(Objects.requireNonNull(htRemoteDataValue.getRawDataLength()));
                                            ht.setRawData(Objects.requireNonNull(htRemoteDataValue.getRawData()));
                                            ht.setFrequency(htFrequency);
                                            db.insertRemoteData(ht);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            return "done";
        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }

    /**
     * Projector version of the same walk, keyed on the device type "PROJECTOR".
     */
    public final String fetchProjectorRemoteData(ArrayList<String> pjBrandList) {
        int k;
        int j;

        try {
                if(!pjBrandList.isEmpty() && pjBrandList.size() > 0) {
                    for (String brand : pjBrandList) {
                        // Code sets for projectors are looked up under "PROJECTOR" and stored
                        // under the same type on each row.
                        ArrayList<String> codesets = this.db.getCodeSetsForBrand("PROJECTOR", brand);

                        if (codesets != null && !codesets.isEmpty() && codesets.size() > 0) {

                            for (String codeset : codesets) {

                                // A null result means DynamoDB has no item for this brand and code
                                // set, and the loop moves to the next code set.
                                ProjectorMapper deviceData = this.dynamoDBMapper.load(ProjectorMapper.class, brand, codeset);

                                if (deviceData != null) {
                                    String pjFrequency = deviceData.getFrequencyy();
                                    String pjType = deviceData.getDataType();

                                    List pjDataArray = deviceData.getProjectorData();
                                    if (pjDataArray != null && pjDataArray.size() > 0) {
                                        k = pjDataArray.size();
                                        for (j = 0; j < k; j++) {
                                            ProjectorMapper.ProjectorData pjRemoteDataValue = (ProjectorMapper.ProjectorData) pjDataArray.get(j);
                                            RemoteData pj = new RemoteData();
                                            pj.setType("PROJECTOR");
                                            pj.setBrand(brand);
                                            pj.setCodeset(codeset);
                                            pj.setRemotetype(pjType);
                                            // Required fields match the other device types:
                                            // function, raw data length and raw data; frequency
                                            // and data type are not checked for null.
                                            pj.setFunction(Objects.requireNonNull(pjRemoteDataValue.getFunction()));
                                            pj.setRawDataLength(Objects.requireNonNull(pjRemoteDataValue.getRawDataLength()));
                                            pj.setRawData(Objects.requireNonNull(pjRemoteDataValue.getRawData()));
                                            pj.setFrequency(pjFrequency);
                                            db.insertRemoteData(pj);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            return "done";
        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }


    /**
     * DVD and Blu-ray players share the device type "DVD/BD PLAYER" for both the lookup and the
     * stored row type.
     */
    public final String fetchDVDRemoteData(ArrayList<String> dvdBrandList) {
        int k;
        int j;
        try {
            if(!dvdBrandList.isEmpty() && dvdBrandList.size() > 0) {
                for (String brand : dvdBrandList) {
                    // The slash is part of the type string, so it must appear the same way in the
                    // locally stored code sets.
                    ArrayList<String> codesets = this.db.getCodeSetsForBrand("DVD/BD PLAYER", brand);

                    if (codesets != null && !codesets.isEmpty() && codesets.size() > 0) {

                        for (String codeset : codesets) {

                            DVDPlayerMapper deviceData = this.dynamoDBMapper.load(DVDPlayerMapper.class, brand, codeset);

                            if (deviceData != null) {
                                String dvdFrequency = deviceData.getFrequencyy();
                                String dvdType = deviceData.getDataType();

                                List dvdDataArray = deviceData.getDvdData();
                                if (dvdDataArray != null && dvdDataArray.size() > 0) {
                                    k = dvdDataArray.size();
                                    for (j = 0; j < k; j++) {
                                        // Each entry is cast to DVDPlayerMapper.DvdData; an entry
                                        // of another type throws ClassCastException, which the
                                        // general catch turns into "exception".
                                        DVDPlayerMapper.DvdData gepRemoteDataValue = (DVDPlayerMapper.DvdData) dvdDataArray.get(j);
                                        RemoteData dvdData = new RemoteData();
                                        dvdData.setType("DVD/BD PLAYER");
                                        dvdData.setBrand(brand);
                                        dvdData.setCodeset(codeset);
                                        dvdData.setRemotetype(dvdType);
                                        dvdData.setFunction(Objects.requireNonNull(gepRemoteDataValue.getFunction()));
                                        dvdData.setRawDataLength(Objects.requireNonNull(gepRemoteDataValue.getRawDataLength()));
                                        dvdData.setRawData(Objects.requireNonNull(gepRemoteDataValue.getRawData()));
                                        dvdData.setFrequency(dvdFrequency);
                                        db.insertRemoteData(dvdData);

                                    }
                                }
                            }
                        }
                    }
                }
            }
            return "done";
        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }

    }


    /**
     * AC version of the walk, which also stores fan and temperature state for each function entry.
     */
    public final String fetchACRemoteData(  ArrayList<String> acBrandList) {
        int k;
        int j;

        try {
            if(!acBrandList.isEmpty() && acBrandList.size() > 0) {
                for (String brand : acBrandList) {

                    // Code sets for air conditioners are looked up under "AC".
                    ArrayList<String> codesets = this.db.getCodeSetsForBrand("AC", brand);
                    if (codesets != null && !codesets.isEmpty() && codesets.size() > 0) {

                        for (String codeset : codesets) {
                            ACMapper deviceData = this.dynamoDBMapper.load(ACMapper.class, brand, codeset);
                            if (deviceData != null) {
                                String acFrequency = deviceData.getFrequencyy();
                                List acDataArray = deviceData.getAcData();
                                if (acDataArray != null && acDataArray.size() > 0) {
                                    k = acDataArray.size();
                                    for (j = 0; j < k; j++) {
                                        ACMapper.ACData acRemoteDataValue = (ACMapper.ACData) acDataArray.get(j);
                                        RemoteData acData = new RemoteData();
                                        acData.setType("AC");
                                        acData.setBrand(brand);
                                        acData.setCodeset(codeset);
                                        acData.setFunction(Objects.requireNonNull(acRemoteDataValue.getFunction()));
                                        // Fan and temperature status are required as well here, so
                                        // an AC entry missing either aborts the call with
                                        // "exception".
                                        acData.setFanStatus(Objects.requireNonNull(acRemoteDataValue.getFanStatus()));
                                        acData.setTempStatus(Objects.requireNonNull(acRemoteDataValue.getTempStatus()));
                                        acData.setRawDataLength(Objects.requireNonNull(acRemoteDataValue.getRawDataLength()));
                                        acData.setRawData(Objects.requireNonNull(acRemoteDataValue.getRawData()));
                                        acData.setFrequency(acFrequency);
                                        // The data type is read from the loaded item on each pass;
                                        // it is the same value for every entry of one code set.
                                        acData.setRemotetype(deviceData.getDataType());
                                        this.db.insertRemoteData(acData);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return "done";
        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }

    /**
     * Loads one channel list per brand, with no code-set lookup in the local database; returns
     * "done" or "exception" like the other fetch methods.
     */
    public final String fetchDTHChannelListData( ArrayList<String> dthBrandList) {
        int k;
        int j;
        try {
            if(!dthBrandList.isEmpty() && dthBrandList.size() > 0) {
                for (String brand : dthBrandList) {
                    // Loads with the brand as the only key; a brand with no item returns null and
                    // is skipped.
                    ChannelListMapper deviceData = this.dynamoDBMapper.load(ChannelListMapper.class, brand);
                    if (deviceData != null) {
                        List dthDataArray = deviceData.getChannelData();
                        if (dthDataArray != null && dthDataArray.size() > 0) {
                            k = dthDataArray.size();
                            for (j = 0; j < k; j++) {

                                ChannelListMapper.ChannelData channel = (ChannelListMapper.ChannelData) dthDataArray.get(j);
                                ChannelData dthData = new ChannelData();
                                // Category, name, number, display and sub-category are all
                                // required, so one incomplete channel stops the rest of the list
                                // and the remaining brands.
                                dthData.setDthCategory(Objects.requireNonNull(channel.getCategory()));
                                dthData.setDthChannelName(Objects.requireNonNull(channel.getChannelName()));
                                dthData.setDthChannelNumber(Objects.requireNonNull(channel.getChannelNumber()));
                                dthData.setDthDisplay(Objects.requireNonNull(channel.getDisplay()));
                                dthData.setSubCategory(Objects.requireNonNull(channel.getSubCategory()));
                                dthData.setDthBrand(brand);
                                // Every freshly fetched channel starts with favourite status "no".
                                dthData.setDthFavouriteStatus("no");
                                // Channels for several brands go into the same table, told apart
                                // by the brand set above.
                                db.insertChannelData(dthData);


                            }
                        }
                    }
                }
            }
            return "done";
        } catch (DynamoDBMappingException e) {
            e.printStackTrace();
            return "exception";
        } catch (Exception e) {
            e.printStackTrace();
            return "exception";
        }
    }

    /**
     * Requires a usable context, since both the credentials provider and the database are built
     * from it.
     */
    public FetchRemoteDataForAllBrands( Context mContext) {
        
        // Assigned before the next steps because both getCredentials and DatabaseManager read this
        // field.
        this.mContext = mContext;
        Manager objectCreation = Manager.Companion.objectCreationMethod();
        // The credentials are cast to CognitoCachingCredentialsProvider, so a provider of any
        // other type throws ClassCastException from the constructor.
        this.dynamoDBMapper = objectCreation.initDynamoClient((CognitoCachingCredentialsProvider) objectCreation.getCredentials(this.mContext));
        // Created last; a failure in the mapper setup above means no database handle is ever
        // built.
        this.db = new DatabaseManager(this.mContext);
    }

}
