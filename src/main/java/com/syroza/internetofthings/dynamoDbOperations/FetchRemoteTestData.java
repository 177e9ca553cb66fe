/*
 * Pulls remote test data for one appliance type, brand and codeset from DynamoDB and copies every
 * codeset row into the local database. The outcome goes out as a string through the Observable value the
 * method returns. The DynamoDB work is built inside the lambda handed to Observable.create, so credentials and
 * the mapper are set up each time that lambda runs rather than held by the class. The type string
 * picks which mapper class is loaded, and each loaded row becomes one RemoteTestDataModel passed
 * to DatabaseManager.insertRemoteTestData. The strings "done" or "exception" are passed to it.b,
 * and each is followed by a call to it.a.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMappingException;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.ACMapper;
import com.syroza.internetofthings.dynamodbMapper.DTHMapper;
import com.syroza.internetofthings.dynamodbMapper.DVDPlayerMapper;
import com.syroza.internetofthings.dynamodbMapper.HomeTheatreMapper;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ProjectorMapper;
import com.syroza.internetofthings.dynamodbMapper.TVMapper;
import com.syroza.internetofthings.models.RemoteTestDataModel;

import java.util.List;


/**
 * Holds the Android context used for credentials and one DatabaseManager that every fetch made
 * through this instance writes into.
 */
public final class FetchRemoteTestData {
    /**
     * Kept so the lambda can ask for Cognito credentials each time it runs.
     */
    private final Context context;
    private final DatabaseManager dbManager;

    public FetchRemoteTestData(Context context) {
        this.context = context;
        // Created once here, not per fetch, so rows from repeated calls all go through the same
        // DatabaseManager instance.
        dbManager = new DatabaseManager(context);
    }

    /**
     * type is compared after lower-casing against ac, tv, dth, home theatre, projector and dvd/bd
     * player, but the stored app type keeps the caller's casing: "TV" takes the tv branch and is
     * saved as "TV". brand and codeset are passed to DynamoDBMapper.load as the hash and range
     * keys. A type that matches no branch loads nothing and still reaches the "done" report. A
     * null type throws inside the try and ends as "exception".
     */
    public final Observable<String> fetchRemoteTestData(
        String type,
        String brand,
        String codeset
    ) {
        return Observable.create(it -> {
            try {
                // A new Manager, credentials provider and mapper are built on every run of the
                // lambda. The cast assumes getCredentials hands back a caching provider; any other
                // type throws ClassCastException, which the catch-all turns into "exception".
                Manager manager = Manager.Companion.objectCreationMethod();
                CognitoCachingCredentialsProvider credentialsProvider =
                    (CognitoCachingCredentialsProvider) manager.getCredentials(context);
                DynamoDBMapper dynamoDBMapper = manager.initDynamoClient(credentialsProvider);
                // Each branch loads the item keyed by brand and codeset into its own mapper class.
                // load gives null when no item matches, and that case leads to the else branch
                // with "exception".
                if (type.toLowerCase().equals("ac")) {
                    ACMapper listTestData =
                        dynamoDBMapper.load(ACMapper.class, brand, codeset);
                    // Unlike the other branches, the list is read here before the null check, so
                    // the ternary is what keeps a missing item from throwing.
                    List<ACMapper.CodesetData> codesetData =
                        listTestData != null ? listTestData.getCodesetData() : null;
                    if (listTestData != null) {
                        // A found item with a null or empty codeset list inserts nothing, and
                        // control then falls through to the "done" report.
                        if (codesetData != null && !codesetData.isEmpty()) {
                            for (int i = 0; i < codesetData.size(); i++) {
                                ACMapper.CodesetData getData = codesetData.get(i);
                                // A fresh model is built for each row. Brand and app type come
                                // from the call arguments and everything else comes from the row,
                                // so a codeset list of three entries gives three inserts that
                                // share the same brand and type.
                                RemoteTestDataModel model = new RemoteTestDataModel();
                                model.setTestDataAppType(type);
                                model.setTestDataBrand(brand);
                                model.setTestDataCodeSet(getData.getCodeset());
                                model.setTestDataFunction(getData.getFunction());
                                // Only AC rows carry fan and temperature status, and AC rows never
                                // set a data type.
                                model.setTestDataFanStatus(getData.getFanStatus());
                                model.setTestDataTempStatus(getData.getTempStatus());
                                model.setTestDataRawDataLength(getData.getRawDataLength());
                                model.setTestDataRawData(getData.getRawData());
                                model.setTestDataFrequency(getData.getFrequency());
                                // Each row is inserted as soon as it is built. If a later row
                                // throws, the rows already passed to insertRemoteTestData are not
                                // undone here, and the result becomes "exception".
                                dbManager.insertRemoteTestData(model);
                            }
                        }
                    } else {
                        it.onNext("exception");
                        it.onComplete();
                    }
                } else if (type.toLowerCase().equals("tv")) {
                    TVMapper listTestData =
                        dynamoDBMapper.load(TVMapper.class, brand, codeset);
                    if (listTestData != null) {
                        List<TVMapper.CodesetData> codesetData =
                            listTestData.getCodesetData();
                        if (codesetData != null && !codesetData.isEmpty()) {
                            for (int i = 0; i < codesetData.size(); i++) {
                                TVMapper.CodesetData getData = codesetData.get(i);
                                RemoteTestDataModel model = new RemoteTestDataModel();
                                model.setTestDataAppType(type);
                                model.setTestDataBrand(brand);
                                model.setTestDataCodeSet(getData.getCodeset());
                                model.setTestDataFunction(getData.getFunction());
                                model.setTestDataRawDataLength(getData.getRawDataLength());
                                model.setTestDataRawData(getData.getRawData());
                                model.setTestDataFrequency(getData.getFrequency());
                                // TV, home theatre, projector and DVD rows also record the data
                                // type, which AC and DTH rows do not.
                                model.setTestDataType(getData.getDataType());
                                dbManager.insertRemoteTestData(model);
                            }
                        }
                    } else {
                        it.onNext("exception");
                        it.onComplete();
                    }
                } else if (type.toLowerCase().equals("dth")) {
                    DTHMapper listTestData =
                        dynamoDBMapper.load(DTHMapper.class, brand, codeset);
                    if (listTestData != null) {
                        List<DTHMapper.CodesetData> codesetData =
                            listTestData.getCodesetData();
                        if (codesetData != null && !codesetData.isEmpty()) {
                            for (int i = 0; i < codesetData.size(); i++) {
                                DTHMapper.CodesetData getData = codesetData.get(i);
                                RemoteTestDataModel model = new RemoteTestDataModel();
                                model.setTestDataAppType(type);
                                model.setTestDataBrand(brand);
                                // DTH rows store only codeset, function, raw data length and raw
                                // data. Frequency and data type stay at whatever
                                // RemoteTestDataModel starts with.
                                model.setTestDataCodeSet(getData.getCodeset());
                                model.setTestDataFunction(getData.getFunction());
                                model.setTestDataRawDataLength(getData.getRawDataLength());
                                model.setTestDataRawData(getData.getRawData());
                                dbManager.insertRemoteTestData(model);
                            }
                        }
                    } else {
                        it.onNext("exception");
                        it.onComplete();
                    }
                } else if (type.toLowerCase().equals("home theatre")) {
                    HomeTheatreMapper listTestData =
                        dynamoDBMapper.load(HomeTheatreMapper.class, brand, codeset);
                    if (listTestData != null) {
                        List<HomeTheatreMapper.CodesetData> codesetData =
                            listTestData.getCodesetData();
                        if (codesetData != null && !codesetData.isEmpty()) {
                            for (int i = 0; i < codesetData.size(); i++) {
                                HomeTheatreMapper.CodesetData getData = codesetData.get(i);
                                RemoteTestDataModel model = new RemoteTestDataModel();
                                model.setTestDataAppType(type);
                                model.setTestDataBrand(brand);
                                model.setTestDataCodeSet(getData.getCodeset());
                                model.setTestDataFunction(getData.getFunction());
                                model.setTestDataRawDataLength(getData.getRawDataLength());
                                model.setTestDataRawData(getData.getRawData());
                                model.setTestDataFrequency(getData.getFrequency());
                                model.setTestDataType(getData.getDataType());
                                dbManager.insertRemoteTestData(model);
                            }
                        }
                    } else {
                        it.onNext("exception");
                        it.onComplete();
                    }
                } else if (type.toLowerCase().equals("projector")) {
                    ProjectorMapper listTestData =
                        dynamoDBMapper.load(ProjectorMapper.class, brand, codeset);
                    if (listTestData != null) {
                        List<ProjectorMapper.CodesetData> codesetData =
                            listTestData.getCodesetData();
                        if (codesetData != null && !codesetData.isEmpty()) {
                            for (int i = 0; i < codesetData.size(); i++) {
                                ProjectorMapper.CodesetData getData = codesetData.get(i);
                                RemoteTestDataModel model = new RemoteTestDataModel();
                                model.setTestDataAppType(type);
                                model.setTestDataBrand(brand);
                                model.setTestDataCodeSet(getData.getCodeset());
                                model.setTestDataFunction(getData.getFunction());
                                model.setTestDataRawDataLength(getData.getRawDataLength());
                                model.setTestDataRawData(getData.getRawData());
                                model.setTestDataFrequency(getData.getFrequency());
                                model.setTestDataType(getData.getDataType());
                                dbManager.insertRemoteTestData(model);
                            }
                        }
                    } else {
                        it.onNext("exception");
                        it.onComplete();
                    }
                } else if (type.toLowerCase().equals("dvd/bd player")) {
                    DVDPlayerMapper listTestData =
                        dynamoDBMapper.load(DVDPlayerMapper.class, brand, codeset);
                    if (listTestData != null) {
                        List<DVDPlayerMapper.CodesetData> codesetData =
                            listTestData.getCodesetData();
                        if (codesetData != null && !codesetData.isEmpty()) {
                            for (int i = 0; i < codesetData.size(); i++) {
                                DVDPlayerMapper.CodesetData getData = codesetData.get(i);
                                RemoteTestDataModel model = new RemoteTestDataModel();
                                model.setTestDataAppType(type);
                                model.setTestDataBrand(brand);
                                model.setTestDataCodeSet(getData.getCodeset());
                                model.setTestDataFunction(getData.getFunction());
                                model.setTestDataRawDataLength(getData.getRawDataLength());
                                model.setTestDataRawData(getData.getRawData());
                                model.setTestDataFrequency(getData.getFrequency());
                                model.setTestDataType(getData.getDataType());
                                dbManager.insertRemoteTestData(model);
                            }
                        }
                    } else {
                        it.onNext("exception");
                        it.onComplete();
                    }
                }
                // Reached whenever the branches finish without throwing, including when the type
                // matched none of them.
                it.onNext("done");
                it.onComplete();
            } catch (DynamoDBMappingException e) {
                e.printStackTrace();
                it.onNext("exception");
                it.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                it.onNext("exception");
                it.onComplete();
            }
        });
    }
}
