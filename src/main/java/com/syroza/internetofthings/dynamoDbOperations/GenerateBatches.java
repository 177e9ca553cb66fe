/*
 * Reads the local database through one DatabaseManager and turns its rows into lists of mapper
 * objects from the dynamodbMapper package, ready for batch save and batch delete calls. Each
 * public method covers one area: verification, location rules, rooms, scenes, schedules, masters,
 * guests, module data, profile or UI data. It builds a new ArrayList on every call, and for most
 * areas that list is empty when no rows qualify. Most save builders take an int that they pass
 * straight to the database queries. The delete builders query with 2 and fill only the account
 * email and the key id. The methods share only the context and the manager and keep no other
 * state, so they can be called in any order.
 */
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
 * Stateless between calls: every method queries the database again, so two calls in a row reflect
 * any rows written in between.
 */
public final class GenerateBatches {
    /**
     * Used only to reach the content resolver when reading the secure android_id, and returned by
     * getMContext.
     */
    private final Context mContext;
    /**
     * Created once from the same context and shared by every builder; all email, device id and row
     * lookups go through it.
     */
    private DatabaseManager mDbManager;

    /**
     * The manager is built here, so the context must be usable for database access at construction
     * time, not only when a builder runs.
     */
    public GenerateBatches(Context context) {
        mContext = context;
        mDbManager = new DatabaseManager(context);
    }

    /**
     * Always returns a list holding exactly one VerificationMapper, whether or not any device rows
     * exist. It combines the stored credentials with one DevicesIdStatus entry per stored device
     * row.
     */
    public final ArrayList<VerificationMapper> generateMapperForVerification() {
        // This id identifies the phone running the code; rows whose device id differs from it are
        // copied as they are, and the matching row is rebuilt with fresh values.
        String androidId = Settings.Secure.getString(this.mContext.getContentResolver(), "android_id");
        String strEmail = this.mDbManager.getEmail();
        String strPassword = this.mDbManager.getPassword();
        // Country code and number are joined with a hyphen, for example 44 and "12345" give
        // "44-12345".
        String mobileNumber = String.valueOf(this.mDbManager.getCountryCode()) + "-" + this.mDbManager.getMobileNumber();
        ArrayList verificationMappers = new ArrayList();
        VerificationMapper verificationMapper = new VerificationMapper();
        verificationMapper.setEmail(strEmail);
        verificationMapper.setPassword(strPassword);
        verificationMapper.setMobileNumber(mobileNumber);
        ArrayList devicesIdStatusList = new ArrayList();
        ArrayList<DeviceIdSatus> deviceIdStatusData = this.mDbManager.getDeviceIdStatusData();
        // When there are no device rows, setDevicesIdStatus is never called, so the mapper's
        // device list keeps whatever default VerificationMapper has.
        if (!deviceIdStatusData.isEmpty() && deviceIdStatusData.size() > 0) {
            int size = deviceIdStatusData.size();
            int i = 0;
            while (i < size) {
                VerificationMapper.DevicesIdStatus devicesIdStatus = new VerificationMapper.DevicesIdStatus();
                DeviceIdSatus deviceIdSatus = deviceIdStatusData.get(i);
                // Other devices keep their own token and download status; this device gets the current SNS token
                if (deviceIdSatus.getDeviceId() != null && !deviceIdSatus.getDeviceId().equals(androidId)) {
                    devicesIdStatus.setDeviceId(deviceIdSatus.getDeviceId());
                    devicesIdStatus.setDeviceType(deviceIdSatus.getDeviceType());
                    devicesIdStatus.setToken(deviceIdSatus.getToken());
                    devicesIdStatus.setDownloadStatus(deviceIdSatus.getFlagStatus());
                    devicesIdStatus.setDeviceNickname(deviceIdSatus.getDeviceNickName());
                } else {
                    // A row with a null device id also lands in this branch, because the null
                    // check fails before the equals test, so it is treated like the current
                    // device.
                    devicesIdStatus.setDeviceId(deviceIdSatus.getDeviceId());
                    devicesIdStatus.setDeviceType(deviceIdSatus.getDeviceType());
                    devicesIdStatus.setDeviceNickname(deviceIdSatus.getDeviceNickName());
                    // Token precedence for this device: the stored SNS token first, then the row's
                    // own token, then the literal "NA" when both are null.
                    String snsToken = this.mDbManager.getSnsToken();
                    if (snsToken != null) {
                        devicesIdStatus.setToken(snsToken);
                    } else {
                        devicesIdStatus.setToken(deviceIdSatus.getToken() != null ? deviceIdSatus.getToken() : "NA");
                    }
                    // The current device's download status is always replaced by this fixed
                    // string, whatever its row held.
                    devicesIdStatus.setDownloadStatus("00000000000");
                }
                devicesIdStatusList.add(devicesIdStatus);
                i++;
            }
            // Entries keep the database order of getDeviceIdStatusData, one entry per row, with no
            // de-duplication.
            verificationMapper.setDevicesIdStatus(devicesIdStatusList);
        }
        verificationMappers.add(verificationMapper);
        return verificationMappers;
    }

    /**
     * The argument picks the shape of the result. With 1 it builds a full mapper with every rule,
     * with 2 a bare mapper carrying only email, device id and updater, and with any other value an
     * empty list. The device id comes from the database, not from the secure android_id.
     */
    public final ArrayList<LocationRulesMapper> generateMapperForLocationRulesBatchSave(int i) {
        ArrayList locationRulesMappers = new ArrayList();
        String email = this.mDbManager.getEmail();
        String currentDeviceId = this.mDbManager.getCurrentDeviceId();
        // The branches are inverted: the else block below is the i == 1 case.
        if (i != 1) {
            if (i == 2) {
                LocationRulesMapper locationRulesMapper = new LocationRulesMapper();
                locationRulesMapper.setEmail(email);
                locationRulesMapper.setDeviceId(currentDeviceId);
                locationRulesMapper.setUpdatedBy("ANDROID");
                locationRulesMappers.add(locationRulesMapper);
            }
        } else {
            // The 3 is passed as is to the distinct-id query. If it returns null or no ids, no
            // mapper is added and the list stays empty, even in mode 1.
            ArrayList<String> locationRuleDistinctIds = this.mDbManager.getLocationRuleDistinctIds(currentDeviceId, 3);
            if (locationRuleDistinctIds != null && locationRuleDistinctIds.size() > 0) {
                LocationRulesMapper locationRulesMapper = new LocationRulesMapper();
                locationRulesMapper.setEmail(email);
                locationRulesMapper.setDeviceId(currentDeviceId);
                locationRulesMapper.setUpdatedBy("ANDROID");
                // Shared across all rule ids; it collects at most one RuleData per id, so with
                // three ids that each have rows the mapper carries three RuleData entries.
                ArrayList ruleDataList = new ArrayList();
                Iterator<String> it = locationRuleDistinctIds.iterator();
                while (it.hasNext()) {
                    // Ids whose row lookup is empty are skipped silently and add nothing to
                    // ruleDataList.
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
                            ArrayList ruleDetailsList = new ArrayList();
                            // Appliance details are looked up by the rule id of the row,
                            // independently of the rule-data rows themselves.
                            ArrayList<LocationRuleData> locationRuleApplianceDetails = this.mDbManager.getLocationRuleApplianceDetails(locationRuleData.getRuleId());
                            if (locationRuleApplianceDetails.size() > 0) {
                                for (LocationRuleData applianceDetail : locationRuleApplianceDetails) {
                                    LocationRulesMapper.RuleDetails ruleDetails = new LocationRulesMapper.RuleDetails();
                                    ruleDetails.setApplianceId(applianceDetail.getApplianceId());
                                    ruleDetails.setApplianceStatus(applianceDetail.getApplianceStatus());
                                    ruleDetailsList.add(ruleDetails);
                                }
                                // setRuleDetails is only called when details exist, so a rule with
                                // no appliance rows keeps RuleDetails's default value rather than
                                // an empty list.
                                ruleData.setRuleDetails(ruleDetailsList);
                            }
                            ruleDataList.add(ruleData);
                            break loop1;
                        }
                    }
                }
                // Set even when every id was skipped, in which case the single mapper carries an
                // empty rule list.
                locationRulesMapper.setRuleData(ruleDataList);
                locationRulesMappers.add(locationRulesMapper);
            }
        }
        return locationRulesMappers;
    }

    /**
     * Produces one RoomMapper per room row returned for the given type. Each one holds the room's
     * appliance ids flattened into a comma-separated string.
     */
    public final ArrayList<RoomMapper> generateMapperForRoomBatchSave(int type) {
        // The null check below means a null result simply yields an empty list.
        ArrayList<RoomData> roomTableData = this.mDbManager.getRoomTableData(type);
        ArrayList<RoomMapper> roomMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        if (roomTableData != null && !roomTableData.isEmpty() && roomTableData.size() > 0) {
            int size = roomTableData.size();
            int i = 0;
            while (i < size) {
                RoomData roomData = roomTableData.get(i);
                RoomMapper roomMapper = new RoomMapper();
                roomMapper.setEmail(email);
                roomMapper.setRoomId(roomData.getRoomId());
                roomMapper.setRoomName(roomData.getName());
                roomMapper.setImageDetail(roomData.getImageDetail());
                roomMapper.setUpdatedBy("ANDROID");
                roomMapper.setImageFromGallery(roomData.getImageFromGallery());
                roomMapper.setApplianceOrder(roomData.getApplianceOrder());
                roomMapper.setFavourites(roomData.getFavouriteScene());
                // Appliance ids are fetched per room id, so a room without appliances gets an
                // empty list here.
                ArrayList<String> applianceIdFromRoomId = this.mDbManager.getAppliancesIdFromRoomId(roomData.getRoomId());
                // Kotlin joinToString with separator ",", empty prefix and postfix, limit -1 (no
                // truncation) and an identity transform; ids "a" and "b" become "a,b" and an empty
                // list becomes "".
                roomMapper.setRoomDevices(CollectionsKt.joinToString(applianceIdFromRoomId, ",", "", "", -1, "...", it -> it));
                // Logs every room mapper at error level on each call, which can be noisy for
                // accounts with many rooms.
                Log.e("roomChk==" , "in GenerateBatches() generateMapperForRoomBatchSave() roomDevices =" + roomMapper);
                CharSequence roomDevices = roomMapper.getRoomDevices();
                // Only triggered when the room has no appliance ids, since the join then yields an
                // empty string. The mapper is still added to the result afterwards.
                if (roomDevices == null || roomDevices.length() == 0) {
                    Log.e("roomchk==", "appIdsList.size = " + applianceIdFromRoomId.size() + "  appIdsList = " + applianceIdFromRoomId);
                    Log.e("roomChk==" , "EMPTY in GenerateBatches() generateMapperForRoomBatchSave() name = " + roomMapper.getRoomName() + " roomDevices = " + roomMapper.getRoomDevices());
                }
                roomMappers.add(roomMapper);
                i++;
            }
        }
        return roomMappers;
    }

    /**
     * Builds key-only mappers, holding email and room id, for rooms selected by the distinct-id
     * query with 2. No other room fields are filled.
     */
    public final ArrayList<RoomMapper> generateMapperForRoomBatchDelete() {
        ArrayList<RoomMapper> roomMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        // A null return here would throw on isEmpty, unlike the save builders, which check for
        // null first.
        ArrayList<String> distinctRoomIds = this.mDbManager.getDistinctRoomIds(2);
        if (!distinctRoomIds.isEmpty() && distinctRoomIds.size() > 0) {
            for (String roomId : distinctRoomIds) {
                RoomMapper roomMapper = new RoomMapper();
                roomMapper.setEmail(email);
                roomMapper.setRoomId(roomId);
                roomMappers.add(roomMapper);
            }
        }
        return roomMappers;
    }

    /**
     * Groups scene rows by scene id: each id becomes one SceneMapper whose header comes from the
     * first row and whose details hold every row.
     */
    public final ArrayList<SceneMapper> generateMapperForSceneBatchSave(int type) {
        ArrayList<SceneMapper> sceneMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        // The type is used only to choose the ids; the per-id row lookup below does not take it.
        ArrayList<String> sceneDistinctIds = this.mDbManager.getSceneDistinctIds(type);
        if (sceneDistinctIds != null && !sceneDistinctIds.isEmpty() && sceneDistinctIds.size() > 0) {
            for (String sceneId : sceneDistinctIds) {
                ArrayList<SceneData> sceneDataListDb = this.mDbManager.getSceneDataAsPerSceneId(sceneId);
                if (sceneDataListDb != null && sceneDataListDb.size() > 0) {
                    // Name, image and favourite come only from row 0; if later rows of the same
                    // scene hold other values, those are not used for the header.
                    SceneData sceneData = sceneDataListDb.get(0);
                    SceneMapper sceneMapper = new SceneMapper();
                    sceneMapper.setEmail(email);
                    // The scene id comes from the loop variable, not from the row, so the key
                    // always matches the id that was queried.
                    sceneMapper.setSceneId(sceneId);
                    sceneMapper.setName(sceneData.getName());
                    sceneMapper.setImageDetail(sceneData.getImage());
                    sceneMapper.setFavourites(sceneData.getFavourite());
                    sceneMapper.setUpdatedBy("ANDROID");
                    // Row 0 is included again here, so a scene with three rows gives one mapper
                    // with three SceneDetails in database order.
                    ArrayList<SceneMapper.SceneDetails> sceneDetailsList = new ArrayList<>();
                    int size = sceneDataListDb.size();
                     for (int j = 0; j < size; j++) {
                        SceneData sceneRow = sceneDataListDb.get(j);
                        SceneMapper.SceneDetails sceneDetails = new SceneMapper.SceneDetails();
                        sceneDetails.setApplianceId(sceneRow.getApplianceId());
                        sceneDetails.setApplianceStatus(sceneRow.getApplianceStatus());
                        sceneDetails.setSerialNumber(sceneRow.getSerialNumber());
                        sceneDetailsList.add(sceneDetails);
                    }
                    sceneMapper.setSceneDetails(sceneDetailsList);
                    sceneMappers.add(sceneMapper);
                }
            }
        }
        return sceneMappers;
    }

    public final ArrayList<SceneMapper> generateMapperForSceneBatchDelete() {
        ArrayList<SceneMapper> sceneMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> sceneDistinctIds = this.mDbManager.getSceneDistinctIds(2);
        if (!sceneDistinctIds.isEmpty() && sceneDistinctIds.size() > 0) {
            for (String sceneId : sceneDistinctIds) {
                SceneMapper sceneMapper = new SceneMapper();
                sceneMapper.setEmail(email);
                sceneMapper.setSceneId(sceneId);
                sceneMappers.add(sceneMapper);
            }
        }
        return sceneMappers;
    }

    /**
     * Works like the scene builder: one ScheduleMapper per distinct schedule id, with a header
     * from the first row and one ScheduleDetails per row.
     */
    public final ArrayList<ScheduleMapper> generateMapperForScheduleBatchSave(int type) {
        ArrayList<ScheduleMapper> scheduleMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> scheduleDistinctIds = this.mDbManager.getScheduleDistinctIds(type);
        if (scheduleDistinctIds != null && !scheduleDistinctIds.isEmpty() && scheduleDistinctIds.size() > 0) {
            for (String scheduleId : scheduleDistinctIds) {
                // Unlike the scene lookup, the row query takes both the type and the id, so the
                // same type filters both the ids and their rows.
                ArrayList<ScheduleData> scheduleData = this.mDbManager.getScheduleData(type, scheduleId);
                if (scheduleData != null && !scheduleData.isEmpty() && scheduleData.size() > 0) {
                    // The schedule id written to the mapper is read from this row rather than from
                    // the loop variable.
                    ScheduleData firstRow = scheduleData.get(0);
                    ScheduleMapper scheduleMapper = new ScheduleMapper();
                    scheduleMapper.setEmail(email);
                    scheduleMapper.setScheduleId(firstRow.getScheduleId());
                    scheduleMapper.setName(firstRow.getName());
                    // The enabled value is sent as its String.valueOf text.
                    scheduleMapper.setEnabled(String.valueOf(firstRow.getEnabled()));
                    scheduleMapper.setExecutionDay(firstRow.getExecutionDay());
                    scheduleMapper.setExecutionTime(firstRow.getExecutionTime());
                    scheduleMapper.setSerialNumber(firstRow.getSerialNumber());
                    // This setter is spelled setUpdatedby on ScheduleMapper, while other mappers
                    // use setUpdatedBy.
                    scheduleMapper.setUpdatedby("ANDROID");
                    scheduleMapper.setSceneId(firstRow.getSceneId());
                    scheduleMapper.setScheduleType(firstRow.getScheduleType());
                    // Every row, including row 0, adds one ScheduleDetails holding only the
                    // appliance id and status.
                    ArrayList<ScheduleMapper.ScheduleDetails> scheduleDetailsList = new ArrayList<>();
                    int size = scheduleData.size();

                    for (int j = 0; j < size; j++) {
                        ScheduleData scheduleRow = scheduleData.get(j);
                        ScheduleMapper.ScheduleDetails scheduleDetails = new ScheduleMapper.ScheduleDetails();
                        scheduleDetails.setApplianceid(scheduleRow.getApplianceId());
                        scheduleDetails.setApplianceStatus(scheduleRow.getApplianceStatus());
                        scheduleDetailsList.add(scheduleDetails);
                    }
                    scheduleMapper.setScheduleDetails(scheduleDetailsList);
                    scheduleMappers.add(scheduleMapper);
                }
            }
        }
        return scheduleMappers;
    }

    /**
     * Key-only delete mappers for schedules; unlike the room and scene delete builders, a null id
     * list is tolerated here and yields an empty result.
     */
    public final ArrayList<ScheduleMapper> generateMapperforScheduleBatchDelete() {
        ArrayList<ScheduleMapper> scheduleMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        ArrayList<String> scheduleDistinctIds = this.mDbManager.getScheduleDistinctIds(2);
        if (scheduleDistinctIds != null && !scheduleDistinctIds.isEmpty() && scheduleDistinctIds.size() > 0) {
            for (String scheduleId : scheduleDistinctIds) {
                ScheduleMapper scheduleMapper = new ScheduleMapper();
                scheduleMapper.setEmail(email);
                scheduleMapper.setScheduleId(scheduleId);
                scheduleMappers.add(scheduleMapper);
            }
        }
        return scheduleMappers;
    }

    /**
     * One MasterMapper per master row for the type. Numeric and flag fields are turned into
     * strings with String.valueOf.
     */
    public final ArrayList<MasterMapper> generateMapperForMasterBatchSave(int type) {
        ArrayList<Master> masterData = this.mDbManager.getMasterData(type);
        ArrayList<MasterMapper> masterMappers = new ArrayList<>();
        if (!masterData.isEmpty() && masterData.size() > 0) {
            String email = this.mDbManager.getEmail();
            // Nothing is emitted when the stored email is empty, even if master rows exist, so the
            // result is an empty list.
            if ((email.length() == 0 ? 1 : 0) == 0) {
                int size = masterData.size();
                int i = 0;
                while (i < size) {
                    Master master = masterData.get(i);
                    MasterMapper masterMapper = new MasterMapper();
                    masterMapper.setEmail(email);
                    masterMapper.setSerialNumber(master.getSerialNumber());
                    // Devices and moduleForceLocal below are converted with String.valueOf, so
                    // their Java text form is what gets stored.
                    masterMapper.setDevices(String.valueOf(master.getDevices()));
                    masterMapper.setDeviceName(master.getDeviceName());
                    masterMapper.setMacId(master.getMacId());
                    masterMapper.setIpAddress(master.getIpAddress());
                    masterMapper.setWifiName(master.getWifiName());
                    masterMapper.setWifiPassword(master.getWifiPassword());
                    masterMapper.setActivationStatus(master.getActivationStatus());
                    masterMapper.setModuleType(master.getModuleType());
                    masterMapper.setUpdatedBy("ANDROID");
                    masterMapper.setModuleForceLocal(String.valueOf(master.getModuleForceLocal()));
                    masterMappers.add(masterMapper);
                    i++;
                }
            }
        }
        return masterMappers;
    }

    /**
     * One GuestMapper per guest row for the type, carrying the guest's contact details, device
     * list, password and validity.
     */
    public final ArrayList<GuestMapper> generateMapperForGuestBatchSave(int type) {
        ArrayList guestMappers = new ArrayList();
        String email = this.mDbManager.getEmail();
        ArrayList<GuestData> guestData = this.mDbManager.getGuestData(type);
        // A null or empty guest list returns an empty result; there is no grouping, so duplicate
        // rows produce duplicate mappers.
        if (!(guestData == null || guestData.isEmpty()) && guestData.size() > 0) {
            int size = guestData.size();
            for (int i = 0; i < size; i++) {
                GuestMapper guestMapper = new GuestMapper();
                GuestData guest = guestData.get(i);
                guestMapper.setEmail(email);
                guestMapper.setGuestId(guest.getGuestId());
                guestMapper.setName(guest.getName());
                guestMapper.setDevices(guest.getGuestDevices());
                guestMapper.setGuestEmailId(guest.getGuestEmailId());
                guestMapper.setGuestMobileNumber(guest.getGuestMobileNumber());
                guestMapper.setGuestPassword(guest.getPassWord());
                guestMapper.setValidTill(guest.getValidity());
                guestMapper.setUpdatedBy("ANDROID");
                guestMappers.add(guestMapper);
            }
        }
        return guestMappers;
    }

    /**
     * Key-only delete mappers holding email and guest id. Like the room and scene delete builders,
     * this checks isEmpty without a null check first.
     */
    public final ArrayList<GuestMapper> generateMapperForGuestBatchDelete() {
        ArrayList guestMappers = new ArrayList();
        String email = this.mDbManager.getEmail();
        ArrayList<String> distinctGuestIds = this.mDbManager.getDistinctGuestIds(2);
        if (!distinctGuestIds.isEmpty() && distinctGuestIds.size() > 0) {
            for (String guestId : distinctGuestIds) {
                GuestMapper guestMapper = new GuestMapper();
                guestMapper.setEmail(email);
                guestMapper.setGuestId(guestId);
                guestMappers.add(guestMapper);
            }
        }
        return guestMappers;
    }

    /**
     * Runs in two independent passes. The first walks serial numbers from the appliances table and
     * emits mappers per category. The second walks serial numbers from the scene-controller table
     * and emits one scene-switch mapper each. Results are appended in that order.
     */
    public final ArrayList<ModuleDataMapper> generateMapperForModuleDataBatchSave(int type) {
        String email = this.mDbManager.getEmail();
        ArrayList<ModuleDataMapper> moduleDataMappers = new ArrayList<>();
        // The type is forwarded to both this serial query and every getAppliancesData call below,
        // so all category lookups use the same filter.
        ArrayList<String> serialNumListFromAppliancesTable = this.mDbManager.getSerialNumListFromAppliancesTable(type);
        if (serialNumListFromAppliancesTable != null && !serialNumListFromAppliancesTable.isEmpty() && serialNumListFromAppliancesTable.size() > 0) {
            for (String _serialNumber : serialNumListFromAppliancesTable) {
                // The device number is derived once per serial and reused as the suffix for every
                // grouped category id of that serial.
                String deviceNumber = this.mDbManager.getDeviceNumber(_serialNumber);
                String strGenerateDeviceNumber = new GenerateDeviceNumber().generateDeviceNumber(deviceNumber);
                // LIGHT, FAN, CURTAIN and POWER_MODULE are grouped, giving at most one mapper per
                // serial per category, with a list of entries. APPLIANCES, RGB and LOCK instead
                // give one mapper per appliance row.
                ArrayList<ApplianceData> appliancesData = this.mDbManager.getAppliancesData(_serialNumber, "LIGHT", type);
                if (!(appliancesData == null || appliancesData.isEmpty()) && appliancesData.size() > 0) {
                    ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                    moduleDataMapper.setSerialNumber(_serialNumber);
                    // A grouped id is a category prefix plus the generated number; if
                    // generateDeviceNumber returned "X" the ids would be "LIX", "FAX", "CMX" and
                    // "PMX".
                    moduleDataMapper.setApplianceId("LI" + strGenerateDeviceNumber);
                    moduleDataMapper.setEmail(email);
                    moduleDataMapper.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.LFMData> lfmDataList = new ArrayList<>();
                    int size = appliancesData.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData.get(i);
                        ModuleDataMapper.LFMData lFMData = new ModuleDataMapper.LFMData();
                        lFMData.setName(applianceData.getApplianceName());
                        lFMData.setType(applianceData.getApplianceType());
                        lFMData.setDimmableStatus(String.valueOf(applianceData.getDimmableStatus()));
                        lFMData.setApplianceId(applianceData.getApplianceId());
                        lfmDataList.add(lFMData);
                    }
                    moduleDataMapper.setLfmData(lfmDataList);
                    moduleDataMappers.add(moduleDataMapper);
                }
                // Fan entries reuse LFMData but, unlike the light block, no dimmable status is
                // set.
                ArrayList<ApplianceData> appliancesData2 = this.mDbManager.getAppliancesData(_serialNumber, "FAN", type);
                if (appliancesData2 != null && !appliancesData2.isEmpty() && appliancesData2.size() > 0) {
                    ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                    moduleDataMapper.setSerialNumber(_serialNumber);
                    moduleDataMapper.setApplianceId("FA" + strGenerateDeviceNumber);
                    moduleDataMapper.setEmail(email);
                    moduleDataMapper.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.LFMData> lfmDataList = new ArrayList<>();
                    int size = appliancesData2.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData2.get(i);
                        ModuleDataMapper.LFMData lFMData = new ModuleDataMapper.LFMData();
                        lFMData.setName(applianceData.getApplianceName());
                        lFMData.setType(applianceData.getApplianceType());
                        lFMData.setApplianceId(applianceData.getApplianceId());
                        lfmDataList.add(lFMData);
                    }
                    moduleDataMapper.setLfmData(lfmDataList);
                    moduleDataMappers.add(moduleDataMapper);
                }
                // Curtain entries take the duration column as their duration.
                ArrayList<ApplianceData> appliancesData3 = this.mDbManager.getAppliancesData(_serialNumber, "CURTAIN", type);
                if (!(appliancesData3 == null || appliancesData3.isEmpty()) && appliancesData3.size() > 0) {
                    ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                    moduleDataMapper.setSerialNumber(_serialNumber);
                    moduleDataMapper.setApplianceId("CM" + strGenerateDeviceNumber);
                    moduleDataMapper.setEmail(email);
                    moduleDataMapper.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.CurtainData> curtainDataList = new ArrayList<>();
                    int size = appliancesData3.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData3.get(i);
                        ModuleDataMapper.CurtainData curtainData = new ModuleDataMapper.CurtainData();
                        curtainData.setName(applianceData.getApplianceName());
                        curtainData.setDuration(applianceData.getDuration());
                        curtainData.setApplianceId(applianceData.getApplianceId());
                        curtainData.setType(applianceData.getApplianceType());
                        curtainDataList.add(curtainData);
                    }
                    moduleDataMapper.setCurtainData(curtainDataList);
                    moduleDataMappers.add(moduleDataMapper);
                }
                // For power modules, the same duration column is stored as the relative schedule
                // duration.
                ArrayList<ApplianceData> appliancesData4 = this.mDbManager.getAppliancesData(_serialNumber, "POWER_MODULE", type);
                if (appliancesData4 != null && !appliancesData4.isEmpty() && appliancesData4.size() > 0) {
                    ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                    moduleDataMapper.setSerialNumber(_serialNumber);
                    moduleDataMapper.setApplianceId("PM" + strGenerateDeviceNumber);
                    moduleDataMapper.setEmail(email);
                    moduleDataMapper.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.PowerModuleData> powerModuleDataList = new ArrayList<>();
                    int size = appliancesData4.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData4.get(i);
                        ModuleDataMapper.PowerModuleData powerModuleData = new ModuleDataMapper.PowerModuleData();
                        powerModuleData.setName(applianceData.getApplianceName());
                        powerModuleData.setApplianceId(applianceData.getApplianceId());
                        powerModuleData.setType(applianceData.getApplianceType());
                        powerModuleData.setPowerModuleType(applianceData.getPowerModuleType());
                        powerModuleData.setRelativeScheduleDuration(applianceData.getDuration());
                        powerModuleDataList.add(powerModuleData);
                    }
                    moduleDataMapper.setPowerModuleData(powerModuleDataList);
                    moduleDataMappers.add(moduleDataMapper);
                }
                // Each APPLIANCES row keeps its own appliance id as the key and carries a single
                // SurData with brand, type, codeset and name.
                ArrayList<ApplianceData> appliancesData5 = this.mDbManager.getAppliancesData(_serialNumber, "APPLIANCES", type);
                if (appliancesData5 != null && !appliancesData5.isEmpty() && appliancesData5.size() > 0) {
                    int size = appliancesData5.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData5.get(i);
                        ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                        moduleDataMapper.setSerialNumber(_serialNumber);
                        moduleDataMapper.setEmail(email);
                        moduleDataMapper.setUpdatedBy("ANDROID");
                        moduleDataMapper.setApplianceId(applianceData.getApplianceId());
                        ModuleDataMapper.SurData surData = new ModuleDataMapper.SurData();
                        surData.setBrand(applianceData.getBrand());
                        surData.setType(applianceData.getApplianceType());
                        surData.setCodeset(applianceData.getCodeset());
                        surData.setName(applianceData.getApplianceName());
                        moduleDataMapper.setSurData(surData);
                        // The wired-channel buy status is only sent for ids starting with "WR"
                        // when the database reports a matching WL entry for this serial; otherwise
                        // the field is left unset.
                        if (applianceData.getApplianceId().startsWith("WR") && this.mDbManager.checkIfanyWLPresentForWR(_serialNumber)) {
                            moduleDataMapper.setWsmWiredChannelBuyStatus(applianceData.getWsmWiredChannelBuyStatus());
                        }
                        moduleDataMappers.add(moduleDataMapper);
                    }
                }
                // RGB rows likewise get one mapper each, with only type and name in RgbData.
                ArrayList<ApplianceData> appliancesData6 = this.mDbManager.getAppliancesData(_serialNumber, "RGB", type);
                if (!(appliancesData6 == null || appliancesData6.isEmpty())) {
                    int size = appliancesData6.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData6.get(i);
                        ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                        moduleDataMapper.setSerialNumber(_serialNumber);
                        moduleDataMapper.setEmail(email);
                        moduleDataMapper.setUpdatedBy("ANDROID");
                        moduleDataMapper.setApplianceId(applianceData.getApplianceId());
                        ModuleDataMapper.RgbData rgbData = new ModuleDataMapper.RgbData();
                        rgbData.setType(applianceData.getApplianceType());
                        rgbData.setName(applianceData.getApplianceName());
                        moduleDataMapper.setRgbData(rgbData);
                        moduleDataMappers.add(moduleDataMapper);
                    }
                }
                // Each LOCK row becomes its own mapper, but the two-way auth value and the lock
                // user list are looked up by serial number. So every lock on one serial carries
                // the same values.
                ArrayList<ApplianceData> appliancesData7 = this.mDbManager.getAppliancesData(_serialNumber, "LOCK", type);
                if (!(appliancesData7 == null || appliancesData7.isEmpty())) {
                    int size = appliancesData7.size();
                    for (int i = 0; i < size; i++) {
                        ApplianceData applianceData = appliancesData7.get(i);
                        ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                        moduleDataMapper.setSerialNumber(_serialNumber);
                        moduleDataMapper.setApplianceId(applianceData.getApplianceId());
                        moduleDataMapper.setEmail(email);
                        moduleDataMapper.setUpdatedBy("ANDROID");
                        moduleDataMapper.setTwoWayAuthStatus(this.mDbManager.getTwoWayAuthVal(_serialNumber));
                        // The second argument "1" is passed as is to getLockData; the result is
                        // rebuilt for every lock row instead of being fetched once per serial.
                        ArrayList<LockDataModel> lockData = this.mDbManager.getLockData(_serialNumber, "1");
                        ArrayList<ModuleDataMapper.LockData> lockDataList = new ArrayList<>();
                        if (!(lockData == null || lockData.isEmpty()) && lockData.size() > 0) {
                            Iterator<LockDataModel> it = lockData.iterator();
                            while (it.hasNext()) {
                                LockDataModel next = it.next();
                                ModuleDataMapper.LockData lockData2 = new ModuleDataMapper.LockData();
                                lockData2.setDeviceId(next.getDeviceId());
                                lockData2.setUserId(next.getUserId());
                                lockData2.setPin(next.getTwoWayAuthPin());
                                lockData2.setUserName(next.getUserName());
                                lockDataList.add(lockData2);
                            }
                        }
                        // Set even when no lock users were found, in which case the mapper carries
                        // an empty list.
                        moduleDataMapper.setLockData(lockDataList);
                        moduleDataMappers.add(moduleDataMapper);
                    }
                }
            }
        }
        // This pass runs even when the appliance pass found nothing, and a serial present in both
        // tables can yield mappers from both passes.
        ArrayList<String> serialNumListFromSceneControllerTable = this.mDbManager.getSerialNumListFromSceneControllerTable(type);
        if (!(serialNumListFromSceneControllerTable == null || serialNumListFromSceneControllerTable.isEmpty()) && serialNumListFromSceneControllerTable.size() > 0) {
            for (String _serialNumber : serialNumListFromSceneControllerTable) {
                String deviceNumber = this.mDbManager.getDeviceNumber(_serialNumber);
                // The device number is derived again for this serial, so the "SS" id uses the same
                // suffix the grouped categories would use.
                String strGenerateDeviceNumber = new GenerateDeviceNumber().generateDeviceNumber(deviceNumber);
                ArrayList<SceneController> sceneControllerData = this.mDbManager.getSceneControllerData(_serialNumber);
                if (!(sceneControllerData == null || sceneControllerData.isEmpty()) && sceneControllerData.size() > 0) {
                    ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                    moduleDataMapper.setSerialNumber(_serialNumber);
                    // One scene-switch mapper per serial; each controller row becomes one
                    // SceneSwitchData, with its switch number turned into a string.
                    moduleDataMapper.setApplianceId("SS" + strGenerateDeviceNumber);
                    moduleDataMapper.setEmail(email);
                    moduleDataMapper.setUpdatedBy("ANDROID");
                    ArrayList<ModuleDataMapper.SceneSwitchData> sceneSwitchDataList = new ArrayList<>();
                    int size = sceneControllerData.size();
                    for (int i = 0; i < size; i++) {
                        SceneController sceneController = sceneControllerData.get(i);
                        ModuleDataMapper.SceneSwitchData sceneSwitchData = new ModuleDataMapper.SceneSwitchData();
                        sceneSwitchData.setSwitchNumber(String.valueOf(sceneController.getSwitchNumber()));
                        sceneSwitchData.setAssignedSceneId(sceneController.getAssignedSceneId());
                        sceneSwitchData.setApplianceId(sceneController.getApplianceId());
                        sceneSwitchData.setTouchType(sceneController.getTouchType());
                        sceneSwitchDataList.add(sceneSwitchData);
                    }
                    moduleDataMapper.setSceneSwitchData(sceneSwitchDataList);
                    moduleDataMappers.add(moduleDataMapper);
                }
            }
        }
        return moduleDataMappers;
    }

    /**
     * Key-only delete mappers that carry just email and appliance id, with no serial number, so
     * the delete key is the appliance id alone.
     */
    public final ArrayList<ModuleDataMapper> generateMapperForModuleDataBatchDelete() {
        ArrayList<ModuleDataMapper> moduleDataMappers = new ArrayList<>();
        String email = this.mDbManager.getEmail();
        // The query is called with 2, matching the other delete builders; a null return is not
        // guarded against here.
        ArrayList<String> distinctApplianceIdsForWRWL = this.mDbManager.getDistinctApplianceIdsForWRWL(2);
        if (!distinctApplianceIdsForWRWL.isEmpty() && distinctApplianceIdsForWRWL.size() > 0) {
            for (String applianceId : distinctApplianceIdsForWRWL) {
                ModuleDataMapper moduleDataMapper = new ModuleDataMapper();
                moduleDataMapper.setEmail(email);
                moduleDataMapper.setApplianceId(applianceId);
                moduleDataMappers.add(moduleDataMapper);
            }
        }
        return moduleDataMappers;
    }

    /**
     * Returns a list with one ProfileMapper built from the current profile row, or an empty list
     * when there is no current profile.
     */
    public final ArrayList<ProfileMapper> generateMapperForProfileBatchSave() {
        Profile profile = this.mDbManager.getCurrentProfileData();
        ArrayList<ProfileMapper> profileMappers = new ArrayList<>();
        if (profile != null) {
            ProfileMapper profileMapper = new ProfileMapper();
            // Same "code-number" format as in the verification builder, but taken from the profile
            // row rather than from the stored credentials.
            profileMapper.setMobileNumber(String.valueOf(profile.getCountryCode()) + "-" + profile.getMobileNumber());
            // The email here comes from the profile itself, while every other builder uses
            // mDbManager.getEmail().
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
            // The force-local flag is sent as its String.valueOf text.
            profileMapper.setAppForceLocal(String.valueOf(profile.getAppForceLocal()));
            profileMappers.add(profileMapper);
        }
        return profileMappers;
    }

    /**
     * Always returns exactly one UIDataMapper with email, current device id and the remote
     * favourite buttons. Layout and theme fields are added only when the stored UI row belongs to
     * this device.
     */
    public final ArrayList<UIDataMapper> generateBatchesForUIDataBatchSave() {
        UIDataMapper uIDataMapper = new UIDataMapper();
        ArrayList uiDataMappers = new ArrayList();
        uIDataMapper.setEmail(this.mDbManager.getEmail());
        uIDataMapper.setDeviceId(this.mDbManager.getCurrentDeviceId());
        UiDataModel allUIData = this.mDbManager.getAllUIData();
        // If the stored UI row has a null device id or one from another device, theme, positions,
        // layouts and toggles are left unset on the mapper.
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
        // Favourite buttons are not filtered by device and are copied one entry per stored row.
        ArrayList<RemoteFavouriteButtonModel> allRemoteFavouriteButton = this.mDbManager.getAllRemoteFavouriteButton();
        ArrayList remoteFavouriteButtonsList = new ArrayList();
        if (!(allRemoteFavouriteButton == null || allRemoteFavouriteButton.isEmpty())) {
            for (RemoteFavouriteButtonModel remoteFavouriteButtonModel : allRemoteFavouriteButton) {
                UIDataMapper.RemoteFavouriteButtons remoteFavouriteButtons = new UIDataMapper.RemoteFavouriteButtons();
                remoteFavouriteButtons.setApplianceId(remoteFavouriteButtonModel.getApplianceId());
                remoteFavouriteButtons.setFavouriteButtons(remoteFavouriteButtonModel.getFavButtons());
                remoteFavouriteButtonsList.add(remoteFavouriteButtons);
            }
        }
        // Always set, so an account with no favourite buttons sends an empty list instead of
        // leaving the field unset.
        uIDataMapper.setRemoteFavButtons(remoteFavouriteButtonsList);
        uiDataMappers.add(uIDataMapper);
        return uiDataMappers;
    }

    /**
     * Returns the same context passed to the constructor.
     */
    public final Context getMContext() {
        return this.mContext;
    }
}
