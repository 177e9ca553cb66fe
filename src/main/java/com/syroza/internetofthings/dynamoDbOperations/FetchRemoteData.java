/*
 * Downloads IR remote code sets and DTH channel lists from DynamoDB and stores them in the local
 * database. The caller passes a device type, brand and code set. The lambda handed to Observable.create first
 * saves these three values into fields, then loads the mapper class matching the type. It passes
 * the loaded item to an overloaded save helper. Each helper reads the brand, code set and usually
 * the type back from those fields, so they must be assigned before any save runs. Every list entry
 * becomes one row inserted through DatabaseManager. The lambda finishes by passing "exception" or
 * "done" to the emitter.
 */
package com.syroza.internetofthings.dynamoDbOperations;

import io.reactivex.Observable;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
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

import java.util.List;


public final class FetchRemoteData {

    /**
     * These fields are written at the start of each run and read by the save helpers, so they hold
     * the arguments of the latest run.
     */
    private String mType = "";
    private String mBrand ="";
    private String mCodeset = "";

    /**
     * Built once in the constructor from Cognito credentials and reused by every load.
     */
    private DynamoDBMapper dynamoDBMapper;
    private final DatabaseManager db;

    public FetchRemoteData(Context context){
        Manager manager = Manager.Companion.objectCreationMethod();
        this.dynamoDBMapper = manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(context));
        this.db = new DatabaseManager(context);
    }

    /**
     * The work is deferred into the lambda below, so nothing is loaded from DynamoDB until that
     * lambda is run.
     */
    public final Observable<String> fetchRemoteData(final String type, final String brand , final String codeset){

        return Observable.create(emitter -> {
            mType = type;
            mBrand = brand;
            mCodeset = codeset;

            try {
                // Types match by exact string; a type matching no case loads nothing and reaches
                // the "done" call without saving anything.
                switch (type){
                    case "AC" : {
                        // Hash key brand and range key codeset select one item; when none exists
                        // load yields null, the helper's first getter throws, and control goes to
                        // the catch block.
                        ACMapper mapper = dynamoDBMapper.load(ACMapper.class, brand, codeset);
                        saveRemoteData(mapper);
                        break;
                    }
                    case "DTH" : {
                        // Channel lists are keyed by brand alone, so the codeset argument is not
                        // used for DTH.
                        ChannelListMapper channelMapper = dynamoDBMapper.load(ChannelListMapper.class,brand);
                        saveChannelData(channelMapper);
                        break;
                    }

                    case "PROJECTOR" : {
                        ProjectorMapper projectorMapper = dynamoDBMapper.load(ProjectorMapper.class, brand, codeset);
                        saveRemoteData(projectorMapper);
                        break;
                    }
                    case "DVD/BD PLAYER" : {
                        DVDPlayerMapper dvdPlayerMapper = dynamoDBMapper.load(DVDPlayerMapper.class, brand, codeset);
                        saveRemoteData(dvdPlayerMapper);
                        break;
                    }
                    case "HOME THEATRE" : {
                        HomeTheatreMapper projectorMapper = dynamoDBMapper.load(HomeTheatreMapper.class, brand, codeset);
                        saveRemoteData(projectorMapper);
                        break;
                    }
                    case "TV" : {
                        TVMapper tvMapper = dynamoDBMapper.load(TVMapper.class, brand, codeset);
                        saveRemoteData(tvMapper);
                        break;
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
                emitter.onNext("exception");
                emitter.onComplete();
            }
            emitter.onNext("done");
            emitter.onComplete();
        });
    }

    /**
     * Writes one RemoteData row per projector entry; a null or empty list writes nothing.
     */
    private ProjectorMapper saveRemoteData(ProjectorMapper item){
        if(item.getProjectorData() != null && !item.getProjectorData().isEmpty()){
            List<ProjectorMapper.ProjectorData> projectorDataList =item.getProjectorData();
            for(ProjectorMapper.ProjectorData data:projectorDataList) {
                RemoteData remoteData = new RemoteData();

                remoteData.setType(mType);
                remoteData.setBrand(mBrand);
                remoteData.setCodeset(mCodeset);
                // Frequency and data type come from the parent item, so every row from one item
                // shares them, while function and raw data vary per entry.
                remoteData.setFrequency(item.getFrequencyy());
                remoteData.setFunction(data.getFunction());
                remoteData.setRawDataLength(data.getRawDataLength());
                remoteData.setRawData(data.getRawData());
                remoteData.setRemotetype(item.getDataType());
                db.insertRemoteData(remoteData);
            }
        }
        return item;
    }

    /**
     * Writes one ChannelData row per channel; rows carry only the brand from the fields, not the
     * type or codeset.
     */
    private ChannelListMapper saveChannelData(ChannelListMapper item){
        if(item.getChannelData() != null && !item.getChannelData().isEmpty()){
            List<ChannelListMapper.ChannelData> channelDataList =item.getChannelData();
            for(ChannelListMapper.ChannelData data:channelDataList){
                ChannelData channelData = new ChannelData();

                channelData.setDthCategory(data.getCategory());
                channelData.setDthChannelName(data.getChannelName());
                channelData.setDthChannelNumber(data.getChannelNumber());
                channelData.setDthDisplay(data.getDisplay());
                channelData.setSubCategory(data.getSubCategory());
                channelData.setDthBrand(mBrand);
                // Every fetched channel starts with favourite status "no", and nothing here keeps
                // an earlier favourite value.
                channelData.setDthFavouriteStatus("no");
                db.insertChannelData(channelData);
            }

        }
        return item;
    }

    /**
     * Same per-entry mapping as the projector helper, applied to home theatre entries.
     */
    private HomeTheatreMapper saveRemoteData(HomeTheatreMapper item){
        if(item.getHomeTheatreData() != null && !item.getHomeTheatreData().isEmpty()){
            List<HomeTheatreMapper.HomeTheatreData> homeTheatreDataList =item.getHomeTheatreData();
            for(HomeTheatreMapper.HomeTheatreData data:homeTheatreDataList) {
                RemoteData remoteData = new RemoteData();

                remoteData.setType(mType);
                remoteData.setBrand(mBrand);
                remoteData.setCodeset(mCodeset);
                remoteData.setFrequency(item.getFrequencyy());
                remoteData.setFunction(data.getFunction());
                remoteData.setRawDataLength(data.getRawDataLength());
                remoteData.setRawData(data.getRawData());
                remoteData.setRemotetype(item.getDataType());
                db.insertRemoteData(remoteData);
            }
        }
        return item;
    }

    private DVDPlayerMapper saveRemoteData(DVDPlayerMapper item){
        // A size above zero is the same test as the non-empty check used by the other helpers.
        if(item.getDvdData() != null && item.getDvdData().size() > 0){
            List<DVDPlayerMapper.DvdData> dvdDataList =item.getDvdData();
            for(DVDPlayerMapper.DvdData data:dvdDataList) {
                RemoteData remoteData = new RemoteData();

                remoteData.setBrand(mBrand);
                remoteData.setCodeset(mCodeset);
                remoteData.setFrequency(item.getFrequencyy());
                remoteData.setFunction(data.getFunction());
                remoteData.setRawDataLength(data.getRawDataLength());
                remoteData.setRawData(data.getRawData());
                remoteData.setRemotetype(item.getDataType());
                // The type is written as a literal equal to the switch label that calls this
                // helper, rather than read from the type field.
                remoteData.setType("DVD/BD PLAYER");
                db.insertRemoteData(remoteData);
            }
        }
        return item;
    }

    /**
     * Same per-entry mapping as the projector helper, applied to TV entries, with the type taken
     * from the type field.
     */
    private TVMapper saveRemoteData(TVMapper item){
        if(item.getTvData() != null && !item.getTvData().isEmpty()){
            List<TVMapper.TVData> tvDataList =item.getTvData();
            for(TVMapper.TVData data:tvDataList) {
                RemoteData remoteData = new RemoteData();

                remoteData.setBrand(mBrand);
                remoteData.setCodeset(mCodeset);
                remoteData.setFrequency(item.getFrequencyy());
                remoteData.setFunction(data.getFunction());
                remoteData.setRawDataLength(data.getRawDataLength());
                remoteData.setRawData(data.getRawData());
                remoteData.setType(mType);
                remoteData.setRemotetype(item.getDataType());
                db.insertRemoteData(remoteData);
            }
        }
        return item;
    }

    /**
     * The AC helper also copies each entry's fan and temperature status, which the other device
     * types do not set.
     */
    private ACMapper saveRemoteData(ACMapper item){
        if(item.getAcData() != null && !item.getAcData().isEmpty()){
            List<ACMapper.ACData> acDataList =item.getAcData();
            for(ACMapper.ACData data:acDataList) {
                RemoteData remoteData = new RemoteData();

                remoteData.setType(mType);
                remoteData.setBrand(mBrand);
                remoteData.setCodeset(mCodeset);
                remoteData.setFunction(data.getFunction());
                remoteData.setFanStatus(data.getFanStatus());
                remoteData.setTempStatus(data.getTempStatus());
                remoteData.setRawDataLength(data.getRawDataLength());
                remoteData.setRawData(data.getRawData());
                remoteData.setFrequency(item.getFrequencyy());
                remoteData.setRemotetype(item.getDataType());
                db.insertRemoteData(remoteData);
            }
        }
        return item;
    }


}
