package com.syroza.internetofthings.dynamoDbOperations;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.GuestMapper;
import com.syroza.internetofthings.dynamodbMapper.LocationRulesMapper;
import com.syroza.internetofthings.dynamodbMapper.MasterMapper;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.dynamodbMapper.ProfileMapper;
import com.syroza.internetofthings.dynamodbMapper.RoomMapper;
import com.syroza.internetofthings.dynamodbMapper.SceneMapper;
import com.syroza.internetofthings.dynamodbMapper.ScheduleMapper;
import com.syroza.internetofthings.dynamodbMapper.UIDataMapper;
import com.syroza.internetofthings.dynamodbMapper.VerificationMapper;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.DeviceIdSatus;
import com.syroza.internetofthings.models.GuestData;
import com.syroza.internetofthings.models.LocationRuleData;
import com.syroza.internetofthings.models.LockDataModel;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.models.Profile;
import com.syroza.internetofthings.models.RemoteFavouriteButtonModel;
import com.syroza.internetofthings.models.RoomData;
import com.syroza.internetofthings.models.SceneController;
import com.syroza.internetofthings.models.SceneData;
import com.syroza.internetofthings.models.ScheduleData;
import com.syroza.internetofthings.models.UiDataModel;
import com.syroza.internetofthings.utility.GenerateDeviceNumber;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

/**
 * Turns local database rows into DynamoDB mapper lists for batch save or delete. Each method reads
 * through DatabaseManager and returns a new list, empty when nothing matches, except for
 * verification and UI data. Save items are stamped with updatedBy "ANDROID" and, except for
 * profile, with the email stored at call time.
 */
public final class GenerateBatches {
    private final Context mContext;
    private DatabaseManager mDbManager;

    public GenerateBatches(Context context) {
        mContext = context;
        // Each instance opens its own DatabaseManager on the same context.
        mDbManager = new DatabaseManager(context);
    }

    /**
     * Builds the verification upload. It always returns a list with exactly one mapper, carrying
     * the stored email, password and mobile number. The device list is set only when stored device
     * rows exist. With no rows, the mapper is still returned without it.
     */
    public final ArrayList<VerificationMapper> generateMapperForVerification() {
        // The platform Android ID identifies this device's own row among the stored device rows.
        String string = Settings.Secure.getString(this.mContext.getContentResolver(), "android_id");
        String strEmail = this.mDbManager.getEmail();
        String strPassword = this.mDbManager.getPassword();
        // The mobile number is sent as "countryCode-number", so code 91 with number 9876543210
        // gives "91-9876543210".
        String strValueOf = String.valueOf(this.mDbManager.getCountryCode()) + "-" + this.mDbManager.getMobileNumber();
        ArrayList arrayList2 = new ArrayList();
        VerificationMapper verificationMapper = new VerificationMapper();
        verificationMapper.setEmail(strEmail);
        verificationMapper.setPassword(strPassword);
        verificationMapper.setMobileNumber(strValueOf);
        ArrayList arrayList3 = new ArrayList();
        ArrayList<DeviceIdSatus> deviceIdStatusData = this.mDbManager.getDeviceIdStatusData();
        if (!deviceIdStatusData.isEmpty() && deviceIdStatusData.size() > 0) {
            int size = deviceIdStatusData.size();
            int i = 0;
            while (i < size) {
                VerificationMapper.DevicesIdStatus devicesIdStatus = new VerificationMapper.DevicesIdStatus();
                DeviceIdSatus deviceIdSatus = deviceIdStatusData.get(i);
                DeviceIdSatus deviceIdSatus2 = deviceIdSatus;
                // Other devices keep their own token and download status; this device gets the current SNS token
                if (deviceIdSatus2.getDeviceId() != null && !deviceIdSatus2.getDeviceId().equals(string)) {
                    devicesIdStatus.setDeviceId(deviceIdSatus2.getDeviceId());
                    devicesIdStatus.setDeviceType(deviceIdSatus2.getDeviceType());
                    devicesIdStatus.setToken(deviceIdSatus2.getToken());
                    devicesIdStatus.setDownloadStatus(deviceIdSatus2.getFlagStatus());
                    devicesIdStatus.setDeviceNickname(deviceIdSatus2.getDeviceNickName());
                } else {
                    // This branch is also reached by any row whose device id is null, so such rows
                    // are treated like this device's row.
                    devicesIdStatus.setDeviceId(deviceIdSatus2.getDeviceId());
                    devicesIdStatus.setDeviceType(deviceIdSatus2.getDeviceType());
                    devicesIdStatus.setDeviceNickname(deviceIdSatus2.getDeviceNickName());
                    // Token precedence is the stored SNS token first, then the row's own token,
                    // then "NA". The token sent for this device is never null.
                    String snsToken = this.mDbManager.getSnsToken();
                    if (snsToken != null) {
                        devicesIdStatus.setToken(snsToken);
                    } else {
                        devicesIdStatus.setToken(deviceIdSatus2.getToken() != null ? deviceIdSatus2.getToken() : "NA");
                    }
                    // The download status for this device is replaced with a fixed string instead
                    // of the row's stored flag status.
                    devicesIdStatus.setDownloadStatus("00000000000");
                }
                arrayList3.add(devicesIdStatus);
                i++;
            }
            verificationMapper.setDevicesIdStatus(arrayList3);
        }
        arrayList2.add(verificationMapper);
        return arrayList2;
    }

    /**
     * Builds the location-rules upload. An argument of 1 sends the current device's rules with
     * their details. An argument of 2 sends one mapper with only email, device id and updatedBy.
     * Any other value, or 1 with no rule ids, returns an empty list.
     */
    public final ArrayList<LocationRulesMapper> generateMapperForLocationRulesBatchSave(int i) {
        ArrayList arrayList = new ArrayList();
        String email = this.mDbManager.getEmail();
        String currentDeviceId = this.mDbManager.getCurrentDeviceId();
        if (i != 1) {
            if (i == 2) {
                LocationRulesMapper locationRulesMapper = new LocationRulesMapper();
                locationRulesMapper.setEmail(email);
                locationRulesMapper.setDeviceId(currentDeviceId);
                locationRulesMapper.setUpdatedBy("ANDROID");
                arrayList.add(locationRulesMapper);
            }
        } else {
            // Rule ids are looked up for the current device only.
            ArrayList<String> locationRuleDistinctIds = this.mDbManager.getLocationRuleDistinctIds(currentDeviceId, 3);
            if (locationRuleDistinctIds != null && locationRuleDistinctIds.size() > 0) {
                LocationRulesMapper locationRulesMapper2 = new LocationRulesMapper();
                locationRulesMapper2.setEmail(email);
                locationRulesMapper2.setDeviceId(currentDeviceId);
                locationRulesMapper2.setUpdatedBy("ANDROID");
                ArrayList arrayList2 = new ArrayList();
                Iterator<String> it = locationRuleDistinctIds.iterator();
                while (it.hasNext()) {
                    ArrayList<LocationRuleData> locationRuleDataAsPerRuleId = this.mDbManager.getLocationRuleDataAsPerRuleId(it.next());
                    if (locationRuleDataAsPerRuleId.size() > 0) {
                        // Only the first row of each rule is used
                        loop1:
                        for (LocationRuleData locationRuleData : locationRuleDataAsPerRuleId) {
                            LocationRulesMapper.RuleData ruleData = new LocationRulesMapper.RuleData();
                            ruleData.setEnabled(String.valueOf(locationRuleData.getEnabled()));
                            ruleData.setExecutionType(locationRuleData.getExecutionType());
                            ruleData.setSceneId(locationRuleData.getSceneId());
                            ruleData.setName(locationRuleData.getName());
                            ruleData.setSerialNumber(locationRuleData.getSerialNumber());
                            ruleData.setSyncDevices(locationRuleData.getSyncDevices());
                            ruleData.setRuleId(locationRuleData.getRuleId());
                            ruleData.setWhatToDo(locationRuleData.getWhatToDo());
                            ruleData.setRuleFor(locationRuleData.getRuleFor());
                            ArrayList arrayList3 = new ArrayList();
                            // Appliance details are fetched by rule id. RuleDetails stays unset,
                            // not empty, when a rule has none.
                            ArrayList<LocationRuleData> locationRuleApplianceDetails = this.mDbManager.getLocationRuleApplianceDetails(locationRuleData.getRuleId());
                            if (locationRuleApplianceDetails.size() > 0) {
                                for (LocationRuleData locationRuleData2 : locationRuleApplianceDetails) {
                                    LocationRulesMapper.RuleDetails ruleDetails = new LocationRulesMapper.RuleDetails();
                                    ruleDetails.setApplianceId(locationRuleData2.getApplianceId());
                                    ruleDetails.setApplianceStatus(locationRuleData2.getApplianceStatus());
                                    arrayList3.add(ruleDetails);
                                }
                                ruleData.setRuleDetails(arrayList3);
                            }
                            arrayList2.add(ruleData);
                            break loop1;
                        }
                    }
                }
                // The mapper is added even if every rule id returned no rows and its rule data
                // list is empty.
                locationRulesMapper2.setRuleData(arrayList2);
                arrayList.add(locationRulesMapper2);
            }
        }
        return arrayList;
    }

    /**
     * Builds one room mapper per room row of the given type. Rooms without appliances are still
     * sent, with an empty device string.
     */
    public final ArrayList<RoomMapper> generateMapperForRoomBatchSave(int i) {
        ArrayList<RoomData> roomTableData = this.mDbManager.getRoomTableData(i);
        ArrayList<RoomMapper> arrayList = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        if (roomTableData != null && !roomTableData.isEmpty() && roomTableData.size() > 0) {
            int size = roomTableData.size();
            int i2 = 0;
            while (i2 < size) {
                RoomData roomData = roomTableData.get(i2);
                RoomData roomData2 = roomData;
                RoomMapper roomMapper = new RoomMapper();
                roomMapper.setEmail(email);
                roomMapper.setRoomId(roomData2.getRoomId());
                roomMapper.setRoomName(roomData2.getName());
                roomMapper.setImageDetail(roomData2.getImageDetail());
                roomMapper.setUpdatedBy("ANDROID");
                roomMapper.setImageFromGallery(roomData2.getImageFromGallery());
                roomMapper.setApplianceOrder(roomData2.getApplianceOrder());
                roomMapper.setFavourites(roomData2.getFavouriteScene());
                ArrayList<String> applianceIdFromRoomId = this.mDbManager.getAppliancesIdFromRoomId(roomData2.getRoomId());
                // Appliance ids are joined with commas and no prefix or postfix, so ["A1","B2"]
                // becomes "A1,B2". A limit of -1 means no truncation, so "..." is never appended.
                // No appliances gives "".
                roomMapper.setRoomDevices(CollectionsKt.joinToString(applianceIdFromRoomId, ",", "", "", -1, "...", it -> it));
                Log.e("roomChk==" , "in GenerateBatches() generateMapperForRoomBatchSave() roomDevices =" + roomMapper);
                CharSequence roomDevices = roomMapper.getRoomDevices();
                // This check only logs. The mapper is added whether or not roomDevices is empty.
                if (roomDevices == null || roomDevices.length() == 0) {
                    Log.e("roomchk==", "appIdsList.size = " + applianceIdFromRoomId.size() + "  appIdsList = " + applianceIdFromRoomId);
                    Log.e("roomChk==" , "EMPTY in GenerateBatches() generateMapperForRoomBatchSave() name = " + roomMapper.getRoomName() + " roomDevices = " + roomMapper.getRoomDevices());
                }
                arrayList.add(roomMapper);
                i2++;
            }
        }
        return arrayList;
    }

    /**
     * Builds room delete keys for the ids the database returns for argument 2. Only email and room
     * id are set.
     */
    public final ArrayList<RoomMapper> generateMapperForRoomBatchDelete() {
        ArrayList<RoomMapper> arrayList = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> distinctRoomIds = this.mDbManager.getDistinctRoomIds(2);
        if (!distinctRoomIds.isEmpty() && distinctRoomIds.size() > 0) {
            for (String str : distinctRoomIds) {
                RoomMapper roomMapper = new RoomMapper();
                roomMapper.setEmail(email);
                roomMapper.setRoomId(str);
                arrayList.add(roomMapper);
            }
        }
        return arrayList;
    }

    /**
     * Builds one scene mapper per distinct scene id of the given type that has at least one row.
     * Ids with no rows are skipped.
     */
    public final ArrayList<SceneMapper> generateMapperForSceneBatchSave(int type) {
        ArrayList<SceneMapper> sceneMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> sceneDistinctIds = this.mDbManager.getSceneDistinctIds(type);
        if (sceneDistinctIds != null && !sceneDistinctIds.isEmpty() && sceneDistinctIds.size() > 0) {
            for (String sceneId : sceneDistinctIds) {
                ArrayList<SceneData> sceneDataListDb = this.mDbManager.getSceneDataAsPerSceneId(sceneId);
                if (sceneDataListDb != null && sceneDataListDb.size() > 0) {
                    // Name, image and favourite come from the first row only. SceneDetails gets
                    // one entry per row, the first included.
                    SceneData sceneData = sceneDataListDb.get(0);
                    SceneData sceneData2 = sceneData;
                    SceneMapper sceneMapper = new SceneMapper();
                    sceneMapper.setEmail(email);
                    sceneMapper.setSceneId(sceneId);
                    sceneMapper.setName(sceneData2.getName());
                    sceneMapper.setImageDetail(sceneData2.getImage());
                    sceneMapper.setFavourites(sceneData2.getFavourite());
                    sceneMapper.setUpdatedBy("ANDROID");
                    ArrayList<SceneMapper.SceneDetails> arrayList = new ArrayList<>();
                    int size = sceneDataListDb.size();
                     for (int j = 0; j < size; j++) {
                        SceneData sceneData3 = sceneDataListDb.get(j);
                        SceneData sceneData4 = sceneData3;
                        SceneMapper.SceneDetails sceneDetails = new SceneMapper.SceneDetails();
                        sceneDetails.setApplianceId(sceneData4.getApplianceId());
                        sceneDetails.setApplianceStatus(sceneData4.getApplianceStatus());
                        sceneDetails.setSerialNumber(sceneData4.getSerialNumber());
                        arrayList.add(sceneDetails);
                    }
                    sceneMapper.setSceneDetails(arrayList);
                    sceneMappers.add(sceneMapper);
                }
            }
        }
        return sceneMappers;
    }

    /**
     * Builds scene delete keys for the ids the database returns for argument 2. Only email and
     * scene id are set.
     */
    public final ArrayList<SceneMapper> generateMapperForSceneBatchDelete() {
        ArrayList<SceneMapper> arrayList = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> sceneDistinctIds = this.mDbManager.getSceneDistinctIds(2);
        if (!sceneDistinctIds.isEmpty() && sceneDistinctIds.size() > 0) {
            for (String str : sceneDistinctIds) {
                SceneMapper sceneMapper = new SceneMapper();
                sceneMapper.setEmail(email);
                sceneMapper.setSceneId(str);
                arrayList.add(sceneMapper);
            }
        }
        return arrayList;
    }

    /**
     * Builds one schedule mapper per distinct schedule id that has rows. The type filters both the
     * id list and the rows fetched for each id.
     */
    public final ArrayList<ScheduleMapper> generateMapperForScheduleBatchSave(int type) {
        ArrayList<ScheduleMapper> arrayList = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> scheduleDistinctIds = this.mDbManager.getScheduleDistinctIds(type);
        if (scheduleDistinctIds != null && !scheduleDistinctIds.isEmpty() && scheduleDistinctIds.size() > 0) {
            for (String scheduleId : scheduleDistinctIds) {
                ArrayList<ScheduleData> scheduleData = this.mDbManager.getScheduleData(type, scheduleId);
                if (scheduleData != null && !scheduleData.isEmpty() && scheduleData.size() > 0) {
                    // The header fields come from the first row. The schedule id is taken from
                    // that row, not from the loop variable. ScheduleDetails gets one entry per
                    // row.
                    ScheduleData scheduleData2 = scheduleData.get(0);
                    ScheduleData scheduleData3 = scheduleData2;
                    ScheduleMapper scheduleMapper = new ScheduleMapper();
                    scheduleMapper.setEmail(email);
                    scheduleMapper.setScheduleId(scheduleData3.getScheduleId());
                    scheduleMapper.setName(scheduleData3.getName());
                    scheduleMapper.setEnabled(String.valueOf(scheduleData3.getEnabled()));
                    scheduleMapper.setExecutionDay(scheduleData3.getExecutionDay());
                    scheduleMapper.setExecutionTime(scheduleData3.getExecutionTime());
                    scheduleMapper.setSerialNumber(scheduleData3.getSerialNumber());
                    scheduleMapper.setUpdatedby("ANDROID");
                    scheduleMapper.setSceneId(scheduleData3.getSceneId());
                    scheduleMapper.setScheduleType(scheduleData3.getScheduleType());
                    ArrayList<ScheduleMapper.ScheduleDetails> arrayList2 = new ArrayList<>();
                    int size = scheduleData.size();

                    for (int j = 0; j < size; j++) {
                        ScheduleData scheduleData4 = scheduleData.get(j);
                        ScheduleData scheduleData5 = scheduleData4;
                        ScheduleMapper.ScheduleDetails scheduleDetails = new ScheduleMapper.ScheduleDetails();
                        scheduleDetails.setApplianceid(scheduleData5.getApplianceId());
                        scheduleDetails.setApplianceStatus(scheduleData5.getApplianceStatus());
                        arrayList2.add(scheduleDetails);
                    }
                    scheduleMapper.setScheduleDetails(arrayList2);
                    arrayList.add(scheduleMapper);
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds schedule delete keys for the ids the database returns for argument 2. Only email and
     * schedule id are set.
     */
    public final ArrayList<ScheduleMapper> generateMapperforScheduleBatchDelete() {
        ArrayList<ScheduleMapper> arrayList = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> scheduleDistinctIds = this.mDbManager.getScheduleDistinctIds(2);
        if (scheduleDistinctIds != null && !scheduleDistinctIds.isEmpty() && scheduleDistinctIds.size() > 0) {
            for (String str : scheduleDistinctIds) {
                ScheduleMapper scheduleMapper = new ScheduleMapper();
                scheduleMapper.setEmail(email);
                scheduleMapper.setScheduleId(str);
                arrayList.add(scheduleMapper);
            }
        }
        return arrayList;
    }

    /**
     * Builds one master mapper per master row of the given type. It returns an empty list when
     * there are no rows or when the stored email is empty. The email is read only after rows are
     * found.
     */
    public final ArrayList<MasterMapper> generateMapperForMasterBatchSave(int type) {
        ArrayList<Master> masterData = this.mDbManager.getMasterData(type);
        ArrayList<MasterMapper> arrayList = new ArrayList<>();
        if (!masterData.isEmpty() && masterData.size() > 0) {
            String email = this.mDbManager.getEmail();
            // This condition holds only when the email is non-empty.
            if ((email.length() == 0 ? 1 : 0) == 0) {
                int size = masterData.size();
                int i = 0;
                while (i < size) {
                    Master master = masterData.get(i);
                    Master master2 = master;
                    MasterMapper masterMapper = new MasterMapper();
                    masterMapper.setEmail(email);
                    masterMapper.setSerialNumber(master2.getSerialNumber());
                    // Devices and moduleForceLocal are sent as their string forms.
                    masterMapper.setDevices(String.valueOf(master2.getDevices()));
                    masterMapper.setDeviceName(master2.getDeviceName());
                    masterMapper.setMacId(master2.getMacId());
                    masterMapper.setIpAddress(master2.getIpAddress());
                    masterMapper.setWifiName(master2.getWifiName());
                    masterMapper.setWifiPassword(master2.getWifiPassword());
                    masterMapper.setActivationStatus(master2.getActivationStatus());
                    masterMapper.setModuleType(master2.getModuleType());
                    masterMapper.setUpdatedBy("ANDROID");
                    masterMapper.setModuleForceLocal(String.valueOf(master2.getModuleForceLocal()));
                    arrayList.add(masterMapper);
                    i++;
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds one guest mapper per guest row of the given type. A null or empty result gives an
     * empty list.
     */
    public final ArrayList<GuestMapper> generateMapperForGuestBatchSave(int i) {
        ArrayList arrayList = new ArrayList();
        String email = this.mDbManager.getEmail();
        ArrayList<GuestData> guestData = this.mDbManager.getGuestData(i);
        if (!(guestData == null || guestData.isEmpty()) && guestData.size() > 0) {
            int size = guestData.size();
            for (int i2 = 0; i2 < size; i2++) {
                GuestMapper guestMapper = new GuestMapper();
                GuestData guestData2 = guestData.get(i2);
                GuestData guestData3 = guestData2;
                guestMapper.setEmail(email);
                guestMapper.setGuestId(guestData3.getGuestId());
                guestMapper.setName(guestData3.getName());
                guestMapper.setDevices(guestData3.getGuestDevices());
                guestMapper.setGuestEmailId(guestData3.getGuestEmailId());
                guestMapper.setGuestMobileNumber(guestData3.getGuestMobileNumber());
                guestMapper.setGuestPassword(guestData3.getPassWord());
                guestMapper.setValidTill(guestData3.getValidity());
                guestMapper.setUpdatedBy("ANDROID");
                arrayList.add(guestMapper);
            }
        }
        return arrayList;
    }

    /**
     * Builds guest delete keys for the ids the database returns for argument 2. Only email and
     * guest id are set.
     */
    public final ArrayList<GuestMapper> generateMapperForGuestBatchDelete() {
        ArrayList arrayList = new ArrayList();
        String email = this.mDbManager.getEmail();
        ArrayList<String> distinctGuestIds = this.mDbManager.getDistinctGuestIds(2);
        if (!distinctGuestIds.isEmpty() && distinctGuestIds.size() > 0) {
            for (String str : distinctGuestIds) {
                GuestMapper guestMapper = new GuestMapper();
                guestMapper.setEmail(email);
                guestMapper.setGuestId(str);
                arrayList.add(guestMapper);
            }
        }
        return arrayList;
    }

    /**
     * Builds the module-data upload for appliances of the given type, walking each serial number
     * from the appliances table. Per serial, LIGHT, FAN, CURTAIN and POWER_MODULE rows are each
     * grouped into at most one mapper whose id is a two-letter prefix plus the generated device
     * number. APPLIANCES, RGB and LOCK rows get one mapper per appliance, keyed by that
     * appliance's own id. The list holds each serial's mappers in that category order, then the
     * scene-controller mappers. It is empty when neither table yields a serial number.
     */
    public final ArrayList<ModuleDataMapper> generateMapperForModuleDataBatchSave(int type) {
        String email = this.mDbManager.getEmail();
        ArrayList<ModuleDataMapper> arrayList = new ArrayList<>();
        ArrayList<String> serialNumListFromAppliancesTable = this.mDbManager.getSerialNumListFromAppliancesTable(type);
        if (serialNumListFromAppliancesTable != null && !serialNumListFromAppliancesTable.isEmpty() && serialNumListFromAppliancesTable.size() > 0) {
            for (String _serialNumber : serialNumListFromAppliancesTable) {
                DatabaseManager databaseManager = this.mDbManager;
                String deviceNumber = databaseManager.getDeviceNumber(_serialNumber);
                // The device number is generated once per serial and shared by every grouped
                // mapper of that serial. For a generated value n the grouped ids are "LI"+n,
                // "FA"+n, "CM"+n and "PM"+n.
                String strGenerateDeviceNumber = new GenerateDeviceNumber().generateDeviceNumber(deviceNumber);
                ArrayList<ApplianceData> appliancesData = this.mDbManager.getAppliancesData(_serialNumber, "LIGHT", type);
                if (!(appliancesData == null || appliancesData.isEmpty()) && appliancesData.size() > 0) {
                    ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                    moduleDataMapper.setSerialNumber(_serialNumber);
                    moduleDataMapper.setApplianceId("LI" + strGenerateDeviceNumber);
                    moduleDataMapper.setEmail(email);
                    moduleDataMapper.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.LFMData> arrayList2 = new ArrayList<>();
                    int size = appliancesData.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData.get(i);
                        ApplianceData applianceData2 = applianceData;
                        ModuleDataMapper.LFMData lFMData = new ModuleDataMapper.LFMData();
                        lFMData.setName(applianceData2.getApplianceName());
                        lFMData.setType(applianceData2.getApplianceType());
                        // Only LIGHT entries carry a dimmable status. FAN entries below build the
                        // same LFMData type but leave it unset.
                        lFMData.setDimmableStatus(String.valueOf(applianceData2.getDimmableStatus()));
                        lFMData.setApplianceId(applianceData2.getApplianceId());
                        arrayList2.add(lFMData);
                    }
                    moduleDataMapper.setLfmData(arrayList2);
                    arrayList.add(moduleDataMapper);
                }
                ArrayList<ApplianceData> appliancesData2 = this.mDbManager.getAppliancesData(_serialNumber, "FAN", type);
                if (appliancesData2 != null && !appliancesData2.isEmpty() && appliancesData2.size() > 0) {
                    ModuleDataMapper moduleDataMapper2 = new ModuleDataMapper();
                    moduleDataMapper2.setSerialNumber(_serialNumber);
                    moduleDataMapper2.setApplianceId("FA" + strGenerateDeviceNumber);
                    moduleDataMapper2.setEmail(email);
                    moduleDataMapper2.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.LFMData> arrayList3 = new ArrayList<>();
                    int size2 = appliancesData2.size();
                    for (int i2 = 0; i2 < size2; i2++) {
                        ApplianceData applianceData3 = appliancesData2.get(i2);
                        ApplianceData applianceData4 = applianceData3;
                        ModuleDataMapper.LFMData lFMData2 = new ModuleDataMapper.LFMData();
                        lFMData2.setName(applianceData4.getApplianceName());
                        lFMData2.setType(applianceData4.getApplianceType());
                        lFMData2.setApplianceId(applianceData4.getApplianceId());
                        arrayList3.add(lFMData2);
                    }
                    moduleDataMapper2.setLfmData(arrayList3);
                    arrayList.add(moduleDataMapper2);
                }
                ArrayList<ApplianceData> appliancesData3 = this.mDbManager.getAppliancesData(_serialNumber, "CURTAIN", type);
                if (!(appliancesData3 == null || appliancesData3.isEmpty()) && appliancesData3.size() > 0) {
                    ModuleDataMapper moduleDataMapper3 = new ModuleDataMapper();
                    moduleDataMapper3.setSerialNumber(_serialNumber);
                    moduleDataMapper3.setApplianceId("CM" + strGenerateDeviceNumber);
                    moduleDataMapper3.setEmail(email);
                    moduleDataMapper3.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.CurtainData> arrayList4 = new ArrayList<>();
                    int size3 = appliancesData3.size();
                    for (int i3 = 0; i3 < size3; i3++) {
                        ApplianceData applianceData5 = appliancesData3.get(i3);
                        ApplianceData applianceData6 = applianceData5;
                        ModuleDataMapper.CurtainData curtainData = new ModuleDataMapper.CurtainData();
                        curtainData.setName(applianceData6.getApplianceName());
                        // The stored duration goes to curtains as duration. For power modules
                        // below, the same field becomes relativeScheduleDuration.
                        curtainData.setDuration(applianceData6.getDuration());
                        curtainData.setApplianceId(applianceData6.getApplianceId());
                        curtainData.setType(applianceData6.getApplianceType());
                        arrayList4.add(curtainData);
                    }
                    moduleDataMapper3.setCurtainData(arrayList4);
                    arrayList.add(moduleDataMapper3);
                }
                ArrayList<ApplianceData> appliancesData4 = this.mDbManager.getAppliancesData(_serialNumber, "POWER_MODULE", type);
                if (appliancesData4 != null && !appliancesData4.isEmpty() && appliancesData4.size() > 0) {
                    ModuleDataMapper moduleDataMapper4 = new ModuleDataMapper();
                    moduleDataMapper4.setSerialNumber(_serialNumber);
                    moduleDataMapper4.setApplianceId("PM" + strGenerateDeviceNumber);
                    moduleDataMapper4.setEmail(email);
                    moduleDataMapper4.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.PowerModuleData> arrayList5 = new ArrayList<>();
                    int size4 = appliancesData4.size();
                    for (int i4 = 0; i4 < size4; i4++) {
                        ApplianceData applianceData7 = appliancesData4.get(i4);
                        ApplianceData applianceData8 = applianceData7;
                        ModuleDataMapper.PowerModuleData powerModuleData = new ModuleDataMapper.PowerModuleData();
                        powerModuleData.setName(applianceData8.getApplianceName());
                        powerModuleData.setApplianceId(applianceData8.getApplianceId());
                        powerModuleData.setType(applianceData8.getApplianceType());
                        powerModuleData.setPowerModuleType(applianceData8.getPowerModuleType());
                        powerModuleData.setRelativeScheduleDuration(applianceData8.getDuration());
                        arrayList5.add(powerModuleData);
                    }
                    moduleDataMapper4.setPowerModuleData(arrayList5);
                    arrayList.add(moduleDataMapper4);
                }
                ArrayList<ApplianceData> appliancesData5 = this.mDbManager.getAppliancesData(_serialNumber, "APPLIANCES", type);
                if (appliancesData5 != null && !appliancesData5.isEmpty() && appliancesData5.size() > 0) {
                    int size5 = appliancesData5.size();
                    for (int i5 = 0; i5 < size5; i5++) {
                        ApplianceData applianceData9 = appliancesData5.get(i5);
                        ApplianceData applianceData10 = applianceData9;
                        ModuleDataMapper moduleDataMapper5 = new ModuleDataMapper();
                        moduleDataMapper5.setSerialNumber(_serialNumber);
                        moduleDataMapper5.setEmail(email);
                        moduleDataMapper5.setUpdatedBy("ANDROID");
                        moduleDataMapper5.setApplianceId(applianceData10.getApplianceId());
                        ModuleDataMapper.SurData surData = new ModuleDataMapper.SurData();
                        surData.setBrand(applianceData10.getBrand());
                        surData.setType(applianceData10.getApplianceType());
                        surData.setCodeset(applianceData10.getCodeset());
                        surData.setName(applianceData10.getApplianceName());
                        moduleDataMapper5.setSurData(surData);
                        // The wired-channel buy status is sent only for appliance ids starting
                        // with "WR", and only when the database reports a WL on the same serial
                        // number. Otherwise the field stays unset.
                        if (applianceData10.getApplianceId().startsWith("WR") && this.mDbManager.checkIfanyWLPresentForWR(_serialNumber)) {
                            moduleDataMapper5.setWsmWiredChannelBuyStatus(applianceData10.getWsmWiredChannelBuyStatus());
                        }
                        arrayList.add(moduleDataMapper5);
                    }
                }
                ArrayList<ApplianceData> appliancesData6 = this.mDbManager.getAppliancesData(_serialNumber, "RGB", type);
                // Unlike the other categories, RGB and LOCK rows skip the size check. Any
                // non-null, non-empty list is processed.
                if (!(appliancesData6 == null || appliancesData6.isEmpty())) {
                    int size6 = appliancesData6.size();
                    for (int i6 = 0; i6 < size6; i6++) {
                        ApplianceData applianceData11 = appliancesData6.get(i6);
                        ApplianceData applianceData12 = applianceData11;
                        ModuleDataMapper moduleDataMapper6 = new ModuleDataMapper();
                        moduleDataMapper6.setSerialNumber(_serialNumber);
                        moduleDataMapper6.setEmail(email);
                        moduleDataMapper6.setUpdatedBy("ANDROID");
                        moduleDataMapper6.setApplianceId(applianceData12.getApplianceId());
                        ModuleDataMapper.RgbData rgbData = new ModuleDataMapper.RgbData();
                        rgbData.setType(applianceData12.getApplianceType());
                        rgbData.setName(applianceData12.getApplianceName());
                        moduleDataMapper6.setRgbData(rgbData);
                        arrayList.add(moduleDataMapper6);
                    }
                }
                ArrayList<ApplianceData> appliancesData7 = this.mDbManager.getAppliancesData(_serialNumber, "LOCK", type);
                if (!(appliancesData7 == null || appliancesData7.isEmpty())) {
                    int size7 = appliancesData7.size();
                    for (int i7 = 0; i7 < size7; i7++) {
                        ApplianceData applianceData13 = appliancesData7.get(i7);
                        ApplianceData applianceData14 = applianceData13;
                        ModuleDataMapper moduleDataMapper7 = new ModuleDataMapper();
                        moduleDataMapper7.setSerialNumber(_serialNumber);
                        moduleDataMapper7.setApplianceId(applianceData14.getApplianceId());
                        moduleDataMapper7.setEmail(email);
                        moduleDataMapper7.setUpdatedBy("ANDROID");
                        // The two-way auth status and lock users are looked up by serial number,
                        // not appliance id. Every LOCK appliance on one serial therefore gets the
                        // same status and the same user list.
                        moduleDataMapper7.setTwoWayAuthStatus(this.mDbManager.getTwoWayAuthVal(_serialNumber));
                        ArrayList<LockDataModel> lockData = this.mDbManager.getLockData(_serialNumber, "1");
                        ArrayList<ModuleDataMapper.LockData> arrayList6 = new ArrayList<>();
                        if (!(lockData == null || lockData.isEmpty()) && lockData.size() > 0) {
                            Iterator<LockDataModel> it = lockData.iterator();
                            while (it.hasNext()) {
                                LockDataModel next = it.next();
                                ModuleDataMapper.LockData lockData2 = new ModuleDataMapper.LockData();
                                lockData2.setDeviceId(next.getDeviceId());
                                lockData2.setUserId(next.getUserId());
                                lockData2.setPin(next.getTwoWayAuthPin());
                                lockData2.setUserName(next.getUserName());
                                arrayList6.add(lockData2);
                            }
                        }
                        // The lock data list is always set, and stays empty when the serial has no
                        // lock users.
                        moduleDataMapper7.setLockData(arrayList6);
                        arrayList.add(moduleDataMapper7);
                    }
                }
            }
        }
        // Scene controllers are handled after all appliance serials. The type only selects which
        // serial numbers are read. The controller rows themselves are fetched by serial alone.
        ArrayList<String> serialNumListFromSceneControllerTable = this.mDbManager.getSerialNumListFromSceneControllerTable(type);
        if (!(serialNumListFromSceneControllerTable == null || serialNumListFromSceneControllerTable.isEmpty()) && serialNumListFromSceneControllerTable.size() > 0) {
            for (String _serialNumber2 : serialNumListFromSceneControllerTable) {
                DatabaseManager databaseManager2 = this.mDbManager;
                String deviceNumber2 = databaseManager2.getDeviceNumber(_serialNumber2);
                String strGenerateDeviceNumber2 = new GenerateDeviceNumber().generateDeviceNumber(deviceNumber2);
                ArrayList<SceneController> sceneControllerData = this.mDbManager.getSceneControllerData(_serialNumber2);
                if (!(sceneControllerData == null || sceneControllerData.isEmpty()) && sceneControllerData.size() > 0) {
                    ModuleDataMapper moduleDataMapper8 = new ModuleDataMapper();
                    moduleDataMapper8.setSerialNumber(_serialNumber2);
                    // Each serial gives one scene-switch mapper holding every switch row, with id
                    // "SS" plus that serial's generated device number.
                    moduleDataMapper8.setApplianceId("SS" + strGenerateDeviceNumber2);
                    moduleDataMapper8.setEmail(email);
                    moduleDataMapper8.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.SceneSwitchData> arrayList7 = new ArrayList<>();
                    int size8 = sceneControllerData.size();
                    for (int i8 = 0; i8 < size8; i8++) {
                        SceneController sceneController = sceneControllerData.get(i8);
                        SceneController sceneController2 = sceneController;
                        ModuleDataMapper.SceneSwitchData sceneSwitchData = new ModuleDataMapper.SceneSwitchData();
                        // The switch number is sent as its string form.
                        sceneSwitchData.setSwitchNumber(String.valueOf(sceneController2.getSwitchNumber()));
                        sceneSwitchData.setAssignedSceneId(sceneController2.getAssignedSceneId());
                        sceneSwitchData.setApplianceId(sceneController2.getApplianceId());
                        sceneSwitchData.setTouchType(sceneController2.getTouchType());
                        arrayList7.add(sceneSwitchData);
                    }
                    moduleDataMapper8.setSceneSwitchData(arrayList7);
                    arrayList.add(moduleDataMapper8);
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds module-data delete keys from the WR/WL appliance ids returned for argument 2. Only
     * email and appliance id are set, with no serial number.
     */
    public final ArrayList<ModuleDataMapper> generateMapperForModuleDataBatchDelete() {
        ArrayList<ModuleDataMapper> arrayList = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> distinctApplianceIdsForWRWL = this.mDbManager.getDistinctApplianceIdsForWRWL(2);
        if (!distinctApplianceIdsForWRWL.isEmpty() && distinctApplianceIdsForWRWL.size() > 0) {
            for (String str : distinctApplianceIdsForWRWL) {
                ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                moduleDataMapper.setEmail(email);
                moduleDataMapper.setApplianceId(str);
                arrayList.add(moduleDataMapper);
            }
        }
        return arrayList;
    }

    /**
     * Builds the profile upload. It holds at most one mapper, or none when there is no current
     * profile. The email here comes from the profile row, not from DatabaseManager.getEmail.
     */
    public final ArrayList<ProfileMapper> generateMapperForProfileBatchSave() {
        Profile profile = this.mDbManager.getCurrentProfileData();
        ArrayList<ProfileMapper> profileMappers = new ArrayList<>();
        if (profile != null) {
            ProfileMapper profileMapper = new ProfileMapper();
            // Like verification, the mobile number is sent as "countryCode-number".
            profileMapper.setMobileNumber(String.valueOf(profile.getCountryCode()) + "-" + profile.getMobileNumber());
            profileMapper.setEmail(profile.getEmail());
            profileMapper.setLatitude(profile.getLatitude());
            profileMapper.setLongitude(profile.getLongitude());
            profileMapper.setLocationRadius(profile.getLocationRadius());
            profileMapper.setHomeLocation(profile.getHomeLocation());
            profileMapper.setCity(profile.getCity());
            profileMapper.setState(profile.getState());
            profileMapper.setAddressPartOne(profile.getAddressPartOne());
            profileMapper.setAddressPartTwo(profile.getAddressPartTwo());
            profileMapper.setPinCode(profile.getPincode());
            profileMapper.setName(profile.getName());
            profileMapper.setUpdatedBy("ANDROID");
            profileMapper.setAppForceLocal(String.valueOf(profile.getAppForceLocal()));
            profileMappers.add(profileMapper);
        }
        return profileMappers;
    }

    /**
     * Builds the UI-data upload. It always returns exactly one mapper, with email and the current
     * device id set. Theme, layout and position fields are copied only when the stored UI row
     * belongs to the current device. Otherwise they stay unset.
     */
    public final ArrayList<UIDataMapper> generateBatchesForUIDataBatchSave() {
        UIDataMapper uIDataMapper = new UIDataMapper();
        ArrayList arrayList = new ArrayList();
        uIDataMapper.setEmail(this.mDbManager.getEmail());
        uIDataMapper.setDeviceId(this.mDbManager.getCurrentDeviceId());
        UiDataModel allUIData = this.mDbManager.getAllUIData();
        // The result of getAllUIData is dereferenced without a null check.
        if (allUIData.getDeviceId() != null && allUIData.getDeviceId().equals(this.mDbManager.getCurrentDeviceId())) {
            uIDataMapper.setSelectedTheme(allUIData.getSelectedTheme());
            uIDataMapper.setScenePosition(allUIData.getScenePositions());
            uIDataMapper.setRoomPosition(allUIData.getRoomPositions());
            uIDataMapper.setRoomLayout(allUIData.getRoomLayoutType());
            uIDataMapper.setSceneLayout(allUIData.getSceneLayoutType());
            uIDataMapper.setRoomFavourites(allUIData.getShowRoomFavourites());
            uIDataMapper.setRoomShowQuickBtn(allUIData.getRoomShowQuickBtn());
            uIDataMapper.setRoomShowToolbar(allUIData.getRoomShowToolbar());
        }
        ArrayList<RemoteFavouriteButtonModel> allRemoteFavouriteButton = this.mDbManager.getAllRemoteFavouriteButton();
        ArrayList arrayList2 = new ArrayList();
        if (!(allRemoteFavouriteButton == null || allRemoteFavouriteButton.isEmpty())) {
            for (RemoteFavouriteButtonModel remoteFavouriteButtonModel : allRemoteFavouriteButton) {
                UIDataMapper.RemoteFavouriteButtons remoteFavouriteButtons = new UIDataMapper.RemoteFavouriteButtons();
                remoteFavouriteButtons.setApplianceId(remoteFavouriteButtonModel.getApplianceId());
                remoteFavouriteButtons.setFavouriteButtons(remoteFavouriteButtonModel.getFavButtons());
                arrayList2.add(remoteFavouriteButtons);
            }
        }
        // The remote favourite buttons list is always set, and is empty when none are stored.
        uIDataMapper.setRemoteFavButtons(arrayList2);
        arrayList.add(uIDataMapper);
        return arrayList;
    }

    public final Context getMContext() {
        return this.mContext;
    }
}
