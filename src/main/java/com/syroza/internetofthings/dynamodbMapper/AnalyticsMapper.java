/*
 * Maps one item of the DynamoDB table "Analytics" to a Java object through the AWS mobile
 * DynamoDBMapper annotations, with email as the partition key and deviceId as the sort key. Most
 * leaf attributes are primitive long values. They sit either on the top-level item or inside
 * nested classes marked @DynamoDBDocument, which the mapper stores as map attributes within that
 * same item. ModuleActionCounts is held as a list, so one item can carry a list of maps, each
 * nesting further maps per appliance group, and DTHData nests a list of EPGData maps in turn. The
 * mapper fills fields through the setters on load and reads them through the getters on save, and
 * every mapped field here has such a pair.
 */
package com.syroza.internetofthings.dynamodbMapper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.util.List;

@DynamoDBTable(tableName = "Analytics")
public final class AnalyticsMapper {

    /**
     * email is the partition key and deviceId the sort key, so an item is identified by that pair
     * alone. Saving two objects with the same email and deviceId writes to one item, whatever
     * their analyticsDate. For example, saving (email e, device d, date X) and then (e, d, Y)
     * leaves a single item that holds date Y. Both key fields need values before a save or load.
     */
    @DynamoDBHashKey(attributeName = "email")
    private String email;
    /**
     * analyticsDate is an ordinary attribute, not part of the key, so items cannot be fetched by
     * it directly. It is kept as a plain string with no format checked here, and any comparison
     * DynamoDB makes on it is lexical.
     */
    @DynamoDBAttribute(attributeName = "analyticsDate")
    private String analyticsDate;
    /**
     * As the sort key, deviceId orders the items that share one email, so a query on an email
     * returns them ordered by deviceId compared as strings.
     */
    @DynamoDBRangeKey(attributeName = "deviceId")
    private String deviceId;
    /**
     * Primitive long fields default to 0 and cannot be null. An item that lacks this attribute
     * therefore loads as 0, and a save always has a number to write for it.
     */
    @DynamoDBAttribute(attributeName = "changePassword")
    private long changePassword;
    /**
     * Each nested type becomes a map attribute. The name stored in the table is the attributeName
     * given here, not the Java field name, so guestData is stored as guest. Renaming the field is
     * harmless, but changing attributeName leaves existing items' data under the old key, unread.
     */
    @DynamoDBAttribute(attributeName = "guest")
    private GuestData guestData;
    @DynamoDBAttribute(attributeName = "location")
    private LocationData locationData;
    /**
     * The field is spelled deRegisterDevices while the stored attribute is deregisterDevices. Only
     * the annotation decides what is read and written, so the spellings may differ.
     */
    @DynamoDBAttribute(attributeName = "deregisterDevices")
    private long deRegisterDevices;
    @DynamoDBAttribute(attributeName = "linkAccount")
    private LinkAccountData linkAccountData;
    /**
     * Stored as a list attribute holding one map per ModuleActionCounts object, in list order.
     * Nothing here checks that serial numbers in the list are distinct. If the attribute is absent
     * from a loaded item, the field stays null rather than becoming an empty list.
     */
    @DynamoDBAttribute(attributeName = "moduleActionCounts")
    private List<ModuleActionCounts> moduleActionCountsList;
    /**
     * roomData, sceneData and scheduleData are independent maps. Any of them can be null on a
     * loaded object when the item lacks that attribute, so callers check before reading their
     * fields.
     */
    @DynamoDBAttribute(attributeName = "rooms")
    private RoomData roomData;
    @DynamoDBAttribute(attributeName = "scene")
    private SceneData sceneData;
    @DynamoDBAttribute(attributeName = "schedule")
    private ScheduleData scheduleData;
    @DynamoDBAttribute(attributeName = "viewByAppliance")
    private long viewByAppliance;
    /**
     * forceIoT and forceLocal are separate long attributes. Nothing in this class ties one to the
     * other, so any pair of values can be stored together.
     */
    @DynamoDBAttribute(attributeName = "forceIoT")
    private long forceIoT;
    @DynamoDBAttribute(attributeName = "forceLocal")
    private long forceLocal;
    @DynamoDBAttribute(attributeName = "homeControl")
    private long homeControl;
    /**
     * moduleData is a single map for the whole item, unlike moduleActionCountsList, which holds
     * one map per entry in a list.
     */
    @DynamoDBAttribute(attributeName = "module")
    private ModuleData moduleData;
    @DynamoDBAttribute(attributeName = "lock")
    private LockData lockData;

    /**
     * The key accessors do no validation. A null or empty value reaches the mapper unchanged and
     * is refused when used as a key in a save or load.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Changing email or deviceId on a loaded object and saving it writes to a different item
     * instead of renaming the old one. The item under the previous key stays in the table.
     */
    public void setEmail(String email) {
        this.email = email;
    }


    public String getAnalyticsDate() {
        return analyticsDate;
    }

    public void setAnalyticsDate(String analyticsDate) {
        this.analyticsDate = analyticsDate;
    }


    public long getChangePassword() {
        return changePassword;
    }

    public void setChangePassword(long changePassword) {
        this.changePassword = changePassword;
    }

    public GuestData getGuestData() {
        return guestData;
    }

    public void setGuestData(GuestData guestData) {
        this.guestData = guestData;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public void setLocationData(LocationData locationData) {
        this.locationData = locationData;
    }

    public long getDeRegisterDevices() {
        return deRegisterDevices;
    }

    public void setDeRegisterDevices(long deRegisterDevices) {
        this.deRegisterDevices = deRegisterDevices;
    }

    public LinkAccountData getLinkAccountData() {
        return linkAccountData;
    }

    public void setLinkAccountData(LinkAccountData linkAccountData) {
        this.linkAccountData = linkAccountData;
    }

    /**
     * Returns the stored list reference itself, so elements the caller adds or removes change this
     * object's list and are written on the next save.
     */
    public List<ModuleActionCounts> getModuleActionCountsList() {
        return moduleActionCountsList;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes the caller makes to that
     * list also show up here.
     */
    public void setModuleActionCountsList(List<ModuleActionCounts> moduleActionCountsList) {
        this.moduleActionCountsList = moduleActionCountsList;
    }

    public RoomData getRoomData() {
        return roomData;
    }

    public void setRoomData(RoomData roomData) {
        this.roomData = roomData;
    }

    public SceneData getSceneData() {
        return sceneData;
    }

    public void setSceneData(SceneData sceneData) {
        this.sceneData = sceneData;
    }

    public ScheduleData getScheduleData() {
        return scheduleData;
    }

    public void setScheduleData(ScheduleData scheduleData) {
        this.scheduleData = scheduleData;
    }

    public long getViewByAppliance() {
        return viewByAppliance;
    }

    public void setViewByAppliance(long viewByAppliance) {
        this.viewByAppliance = viewByAppliance;
    }

    public long getForceIoT() {
        return forceIoT;
    }

    public void setForceIoT(long forceIoT) {
        this.forceIoT = forceIoT;
    }

    public long getForceLocal() {
        return forceLocal;
    }

    public void setForceLocal(long forceLocal) {
        this.forceLocal = forceLocal;
    }

    public long getHomeControl() {
        return homeControl;
    }

    public void setHomeControl(long homeControl) {
        this.homeControl = homeControl;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }

    public LockData getLockData() {
        return lockData;
    }

    public void setLockData(LockData lockData) {
        this.lockData = lockData;
    }

    @DynamoDBDocument
    public static final class GuestData {
        @DynamoDBAttribute(attributeName = "addGuest")
        private long addGuest;
        @DynamoDBAttribute(attributeName = "editGuest")
        private long editGuest;
        @DynamoDBAttribute(attributeName = "deleteGuest")
        private long deleteGuest;

        public long getAddGuest() {
            return addGuest;
        }

        public void setAddGuest(long addGuest) {
            this.addGuest = addGuest;
        }

        public long getEditGuest() {
            return editGuest;
        }

        public void setEditGuest(long editGuest) {
            this.editGuest = editGuest;
        }

        public long getDeleteGuest() {
            return deleteGuest;
        }

        public void setDeleteGuest(long deleteGuest) {
            this.deleteGuest = deleteGuest;
        }
    }

    /**
     * Map attribute stored under location, with four long values. Like every nested class here it
     * has no key annotations, since only the top-level item carries a key.
     */
    @DynamoDBDocument
    public static final class LocationData {
        @DynamoDBAttribute(attributeName = "setLocation")
        private long setLocation;
        @DynamoDBAttribute(attributeName = "comingInRule")
        private long comingInRule;
        @DynamoDBAttribute(attributeName = "goingOutRule")
        private long goingOutRule;
        @DynamoDBAttribute(attributeName = "ruleExecuted")
        private long ruleExecuted;

        public long getSetLocation() {
            return setLocation;
        }

        /**
         * The setter is named setSetLocation because the bean convention is set followed by the
         * capitalised property name, and the property name itself begins with set.
         */
        public void setSetLocation(long setLocation) {
            this.setLocation = setLocation;
        }

        public long getComingInRule() {
            return comingInRule;
        }

        public void setComingInRule(long comingInRule) {
            this.comingInRule = comingInRule;
        }

        public long getGoingOutRule() {
            return goingOutRule;
        }

        public void setGoingOutRule(long goingOutRule) {
            this.goingOutRule = goingOutRule;
        }

        public long getRuleExecuted() {
            return ruleExecuted;
        }

        public void setRuleExecuted(long ruleExecuted) {
            this.ruleExecuted = ruleExecuted;
        }
    }

    /**
     * Map attribute stored under linkAccount with three long values. An unset field in it reads 0,
     * so 0 and a missing value look the same after a load.
     */
    @DynamoDBDocument
    public static final class LinkAccountData {
        @DynamoDBAttribute(attributeName = "addAccount")
        private long addAccount;
        @DynamoDBAttribute(attributeName = "switchAccount")
        private long switchAccount;
        @DynamoDBAttribute(attributeName = "deleteAccount")
        private long deleteAccount;

        public long getAddAccount() {
            return addAccount;
        }

        public void setAddAccount(long addAccount) {
            this.addAccount = addAccount;
        }

        public long getSwitchAccount() {
            return switchAccount;
        }

        public void setSwitchAccount(long switchAccount) {
            this.switchAccount = switchAccount;
        }

        public long getDeleteAccount() {
            return deleteAccount;
        }

        public void setDeleteAccount(long deleteAccount) {
            this.deleteAccount = deleteAccount;
        }
    }

    /**
     * One element of the moduleActionCounts list, labelled by the serialNumber it carries. Each
     * appliance group below is its own nested map, and a group absent from the stored element
     * stays null after load.
     */
    @DynamoDBDocument
    public static final class ModuleActionCounts {
        /**
         * serialNumber is a plain string attribute, not a key. Finding the element for one module
         * means walking the list and comparing this value.
         */
        @DynamoDBAttribute(attributeName = "serialNumber")
        private String serialNumber;
        @DynamoDBAttribute(attributeName = "curtains")
        private CurtainsData curtainsData;
        @DynamoDBAttribute(attributeName = "lights")
        private LightData lightData;
        @DynamoDBAttribute(attributeName = "fans")
        private FansData fansData;
        @DynamoDBAttribute(attributeName = "powerAppliance")
        private PowerApplianceData powerApplianceData;
        /**
         * The Java type is ACData but the stored map name is ac. Only the attributeName has to
         * stay stable for existing data to load.
         */
        @DynamoDBAttribute(attributeName = "ac")
        private ACData acData;
        @DynamoDBAttribute(attributeName = "dth")
        private DTHData dthData;
        @DynamoDBAttribute(attributeName = "otherIRAppliances")
        private OtherIRAppliancesData otherIRAppliancesData;
        /**
         * The nine fields of this element are the string serial number plus eight nested maps, and
         * each map has its own class further down.
         */
        @DynamoDBAttribute(attributeName = "rgb")
        private RGBData rgbData;

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public CurtainsData getCurtainsData() {
            return curtainsData;
        }

        public void setCurtainsData(CurtainsData curtainsData) {
            this.curtainsData = curtainsData;
        }

        public LightData getLightData() {
            return lightData;
        }

        public void setLightData(LightData lightData) {
            this.lightData = lightData;
        }

        public FansData getFansData() {
            return fansData;
        }

        public void setFansData(FansData fansData) {
            this.fansData = fansData;
        }

        public PowerApplianceData getPowerApplianceData() {
            return powerApplianceData;
        }

        public void setPowerApplianceData(PowerApplianceData powerApplianceData) {
            this.powerApplianceData = powerApplianceData;
        }

        public ACData getAcData() {
            return acData;
        }

        public void setAcData(ACData acData) {
            this.acData = acData;
        }

        public DTHData getDthData() {
            return dthData;
        }

        public void setDthData(DTHData dthData) {
            this.dthData = dthData;
        }

        public OtherIRAppliancesData getOtherIRAppliancesData() {
            return otherIRAppliancesData;
        }

        public void setOtherIRAppliancesData(OtherIRAppliancesData otherIRAppliancesData) {
            this.otherIRAppliancesData = otherIRAppliancesData;
        }

        public RGBData getRgbData() {
            return rgbData;
        }

        public void setRgbData(RGBData rgbData) {
            this.rgbData = rgbData;
        }
    }


    /**
     * Map attribute stored under rooms with thirteen long values, all defaulting to 0. Adding a
     * field here adds a new key to the map. Older items without that key load as 0 for it.
     */
    @DynamoDBDocument
    public static final class RoomData {
        @DynamoDBAttribute(attributeName = "addRoom")
        private long addRoom;
        @DynamoDBAttribute(attributeName = "deleteRoom")
        private long deleteRoom;
        @DynamoDBAttribute(attributeName = "editRoom")
        private long editRoom;
        /**
         * Field reOrderRoom is stored as reorderRoom, while reorderRoomAppliance below already
         * matches its stored name. Keep the attributeName strings as they are when renaming either
         * field.
         */
        @DynamoDBAttribute(attributeName = "reorderRoom")
        private long reOrderRoom;
        @DynamoDBAttribute(attributeName = "editRoomNames")
        private long editRoomNames;
        @DynamoDBAttribute(attributeName = "customRoomImage")
        private long customRoomImage;
        @DynamoDBAttribute(attributeName = "addApplianceRoom")
        private long addApplianceRoom;
        @DynamoDBAttribute(attributeName = "deleteRoomAppliance")
        private long deleteRoomAppliance;
        @DynamoDBAttribute(attributeName = "allOnOffRoom")
        private long allOnOffRoom;
        @DynamoDBAttribute(attributeName = "reorderRoomAppliance")
        private long reorderRoomAppliance;
        @DynamoDBAttribute(attributeName = "playRoomFav")
        private long playRoomFav;
        @DynamoDBAttribute(attributeName = "addRoomFav")
        private long addRoomFav;
        @DynamoDBAttribute(attributeName = "updateRoomFav")
        private long updateRoomFav;

        public long getAddRoom() {
            return addRoom;
        }

        public void setAddRoom(long addRoom) {
            this.addRoom = addRoom;
        }

        public long getDeleteRoom() {
            return deleteRoom;
        }

        public void setDeleteRoom(long deleteRoom) {
            this.deleteRoom = deleteRoom;
        }

        public long getEditRoom() {
            return editRoom;
        }

        public void setEditRoom(long editRoom) {
            this.editRoom = editRoom;
        }

        public long getReOrderRoom() {
            return reOrderRoom;
        }

        public void setReOrderRoom(long reOrderRoom) {
            this.reOrderRoom = reOrderRoom;
        }

        public long getEditRoomNames() {
            return editRoomNames;
        }

        public void setEditRoomNames(long editRoomNames) {
            this.editRoomNames = editRoomNames;
        }

        public long getCustomRoomImage() {
            return customRoomImage;
        }

        public void setCustomRoomImage(long customRoomImage) {
            this.customRoomImage = customRoomImage;
        }

        public long getAddApplianceRoom() {
            return addApplianceRoom;
        }

        public void setAddApplianceRoom(long addApplianceRoom) {
            this.addApplianceRoom = addApplianceRoom;
        }

        public long getDeleteRoomAppliance() {
            return deleteRoomAppliance;
        }

        public void setDeleteRoomAppliance(long deleteRoomAppliance) {
            this.deleteRoomAppliance = deleteRoomAppliance;
        }

        public long getAllOnOffRoom() {
            return allOnOffRoom;
        }

        public void setAllOnOffRoom(long allOnOffRoom) {
            this.allOnOffRoom = allOnOffRoom;
        }

        public long getReorderRoomAppliance() {
            return reorderRoomAppliance;
        }

        public void setReorderRoomAppliance(long reorderRoomAppliance) {
            this.reorderRoomAppliance = reorderRoomAppliance;
        }

        public long getPlayRoomFav() {
            return playRoomFav;
        }

        public void setPlayRoomFav(long playRoomFav) {
            this.playRoomFav = playRoomFav;
        }

        public long getAddRoomFav() {
            return addRoomFav;
        }

        public void setAddRoomFav(long addRoomFav) {
            this.addRoomFav = addRoomFav;
        }

        public long getUpdateRoomFav() {
            return updateRoomFav;
        }

        public void setUpdateRoomFav(long updateRoomFav) {
            this.updateRoomFav = updateRoomFav;
        }
    }

    /**
     * Map attribute stored under scene with six long values. An unset field reads 0.
     */
    @DynamoDBDocument
    public static final class SceneData {
        @DynamoDBAttribute(attributeName = "addScene")
        private long addScene;
        @DynamoDBAttribute(attributeName = "deleteScene")
        private long deleteScene;
        @DynamoDBAttribute(attributeName = "editScene")
        private long editScene;
        /**
         * Field reOrderScene is stored as reorderScene, the same casing difference as in RoomData.
         */
        @DynamoDBAttribute(attributeName = "reorderScene")
        private long reOrderScene;
        @DynamoDBAttribute(attributeName = "playScene")
        private long playScene;
        @DynamoDBAttribute(attributeName = "playSceneFromWidget")
        private long playSceneFromWidget;


        public long getAddScene() {
            return addScene;
        }

        public void setAddScene(long addScene) {
            this.addScene = addScene;
        }

        public long getDeleteScene() {
            return deleteScene;
        }

        public void setDeleteScene(long deleteScene) {
            this.deleteScene = deleteScene;
        }

        public long getEditScene() {
            return editScene;
        }

        public void setEditScene(long editScene) {
            this.editScene = editScene;
        }

        public long getReOrderScene() {
            return reOrderScene;
        }

        public void setReOrderScene(long reOrderScene) {
            this.reOrderScene = reOrderScene;
        }

        public long getPlayScene() {
            return playScene;
        }

        public void setPlayScene(long playScene) {
            this.playScene = playScene;
        }

        public long getPlaySceneFromWidget() {
            return playSceneFromWidget;
        }

        public void setPlaySceneFromWidget(long playSceneFromWidget) {
            this.playSceneFromWidget = playSceneFromWidget;
        }
    }

    /**
     * Map attribute stored under schedule: three long values and one string.
     */
    @DynamoDBDocument
    public static final class ScheduleData {
        @DynamoDBAttribute(attributeName = "addSchedule")
        private long addSchedule;
        @DynamoDBAttribute(attributeName = "deleteSchedule")
        private long deleteSchedule;
        @DynamoDBAttribute(attributeName = "editSchedule")
        private long editSchedule;
        /**
         * The only string in this map. When unset it stays null, unlike its long neighbours, which
         * read 0, so code that uses it checks for null first.
         */
        @DynamoDBAttribute(attributeName = "scheduleApplianceType")
        private String scheduleApplianceType;

        public long getAddSchedule() {
            return addSchedule;
        }

        public void setAddSchedule(long addSchedule) {
            this.addSchedule = addSchedule;
        }

        public long getDeleteSchedule() {
            return deleteSchedule;
        }

        public void setDeleteSchedule(long deleteSchedule) {
            this.deleteSchedule = deleteSchedule;
        }

        public long getEditSchedule() {
            return editSchedule;
        }

        public void setEditSchedule(long editSchedule) {
            this.editSchedule = editSchedule;
        }

        public String getScheduleApplianceType() {
            return scheduleApplianceType;
        }

        public void setScheduleApplianceType(String scheduleApplianceType) {
            this.scheduleApplianceType = scheduleApplianceType;
        }
    }

    /**
     * Map attribute stored under module with eleven long values, separate from the per-entry lists
     * in ModuleActionCounts.
     */
    @DynamoDBDocument
    public static final class ModuleData {
        @DynamoDBAttribute(attributeName = "addAppliance")
        private long addAppliance;
        @DynamoDBAttribute(attributeName = "deleteAppliance")
        private long deleteAppliance;
        @DynamoDBAttribute(attributeName = "changeApplianceType")
        private long changeApplianceType;
        @DynamoDBAttribute(attributeName = "editModuleNames")
        private long editModuleNames;
        @DynamoDBAttribute(attributeName = "addWiredChannel")
        private long addWiredChannel;
        @DynamoDBAttribute(attributeName = "deleteWiredChannel")
        private long deleteWiredChannel;
        @DynamoDBAttribute(attributeName = "changeCurtainDuration")
        private long changeCurtainDuration;
        @DynamoDBAttribute(attributeName = "switchWiFi")
        private long switchWiFi;
        @DynamoDBAttribute(attributeName = "configureModule")
        private long configureModule;
        @DynamoDBAttribute(attributeName = "savings")
        private long savings;
        @DynamoDBAttribute(attributeName = "setSceneForScenarioSwitch")
        private long setSceneForScenarioSwitch;

        public long getAddAppliance() {
            return addAppliance;
        }

        public void setAddAppliance(long addAppliance) {
            this.addAppliance = addAppliance;
        }

        public long getDeleteAppliance() {
            return deleteAppliance;
        }

        public void setDeleteAppliance(long deleteAppliance) {
            this.deleteAppliance = deleteAppliance;
        }

        public long getChangeApplianceType() {
            return changeApplianceType;
        }

        public void setChangeApplianceType(long changeApplianceType) {
            this.changeApplianceType = changeApplianceType;
        }

        public long getEditModuleNames() {
            return editModuleNames;
        }

        public void setEditModuleNames(long editModuleNames) {
            this.editModuleNames = editModuleNames;
        }

        public long getAddWiredChannel() {
            return addWiredChannel;
        }

        public void setAddWiredChannel(long addWiredChannel) {
            this.addWiredChannel = addWiredChannel;
        }

        public long getDeleteWiredChannel() {
            return deleteWiredChannel;
        }

        public void setDeleteWiredChannel(long deleteWiredChannel) {
            this.deleteWiredChannel = deleteWiredChannel;
        }

        public long getChangeCurtainDuration() {
            return changeCurtainDuration;
        }

        public void setChangeCurtainDuration(long changeCurtainDuration) {
            this.changeCurtainDuration = changeCurtainDuration;
        }

        public long getSwitchWiFi() {
            return switchWiFi;
        }

        public void setSwitchWiFi(long switchWiFi) {
            this.switchWiFi = switchWiFi;
        }

        public long getConfigureModule() {
            return configureModule;
        }

        public void setConfigureModule(long configureModule) {
            this.configureModule = configureModule;
        }

        public long getSavings() {
            return savings;
        }

        public void setSavings(long savings) {
            this.savings = savings;
        }

        /**
         * The accessors read getSetSceneForScenarioSwitch and setSetSceneForScenarioSwitch because
         * the property name itself starts with set, giving the doubled prefix under the bean
         * convention.
         */
        public long getSetSceneForScenarioSwitch() {
            return setSceneForScenarioSwitch;
        }

        public void setSetSceneForScenarioSwitch(long setSceneForScenarioSwitch) {
            this.setSceneForScenarioSwitch = setSceneForScenarioSwitch;
        }
    }

    /**
     * Map attribute stored under lock with eleven long values, each defaulting to 0.
     */
    @DynamoDBDocument
    public static final class LockData {
        @DynamoDBAttribute(attributeName = "unlock")
        private long unlock;
        @DynamoDBAttribute(attributeName = "addEditPasscode")
        private long addEditPasscode;
        /**
         * Field addEditFingerPrint is stored as addEditFingerprint. The lower-case p in the
         * attribute name is what existing items hold.
         */
        @DynamoDBAttribute(attributeName = "addEditFingerprint")
        private long addEditFingerPrint;
        @DynamoDBAttribute(attributeName = "enable2WayAuthentication")
        private long enable2WayAuthentication;
        @DynamoDBAttribute(attributeName = "changeAdminPIN")
        private long changeAdminPIN;
        @DynamoDBAttribute(attributeName = "enableDisablePassageMode")
        private long enableDisablePassageMode;
        @DynamoDBAttribute(attributeName = "enableDisableVacationMode")
        private long enableDisableVacationMode;
        @DynamoDBAttribute(attributeName = "viewLockLogs")
        private long viewLockLogs;
        @DynamoDBAttribute(attributeName = "addEditAppUsers")
        private long addEditAppUsers;
        @DynamoDBAttribute(attributeName = "sharePasscode")
        private long sharePasscode;
        @DynamoDBAttribute(attributeName = "updateLockLightSettings")
        private long updateLockLightSettings;

        public long getUnlock() {
            return unlock;
        }

        public void setUnlock(long unlock) {
            this.unlock = unlock;
        }

        public long getAddEditPasscode() {
            return addEditPasscode;
        }

        public void setAddEditPasscode(long addEditPasscode) {
            this.addEditPasscode = addEditPasscode;
        }

        public long getAddEditFingerPrint() {
            return addEditFingerPrint;
        }

        public void setAddEditFingerPrint(long addEditFingerPrint) {
            this.addEditFingerPrint = addEditFingerPrint;
        }

        public long getEnable2WayAuthentication() {
            return enable2WayAuthentication;
        }

        public void setEnable2WayAuthentication(long enable2WayAuthentication) {
            this.enable2WayAuthentication = enable2WayAuthentication;
        }

        public long getChangeAdminPIN() {
            return changeAdminPIN;
        }

        public void setChangeAdminPIN(long changeAdminPIN) {
            this.changeAdminPIN = changeAdminPIN;
        }

        public long getEnableDisablePassageMode() {
            return enableDisablePassageMode;
        }

        public void setEnableDisablePassageMode(long enableDisablePassageMode) {
            this.enableDisablePassageMode = enableDisablePassageMode;
        }

        public long getEnableDisableVacationMode() {
            return enableDisableVacationMode;
        }

        public void setEnableDisableVacationMode(long enableDisableVacationMode) {
            this.enableDisableVacationMode = enableDisableVacationMode;
        }

        public long getViewLockLogs() {
            return viewLockLogs;
        }

        public void setViewLockLogs(long viewLockLogs) {
            this.viewLockLogs = viewLockLogs;
        }

        public long getAddEditAppUsers() {
            return addEditAppUsers;
        }

        public void setAddEditAppUsers(long addEditAppUsers) {
            this.addEditAppUsers = addEditAppUsers;
        }

        public long getSharePasscode() {
            return sharePasscode;
        }

        public void setSharePasscode(long sharePasscode) {
            this.sharePasscode = sharePasscode;
        }

        public long getUpdateLockLightSettings() {
            return updateLockLightSettings;
        }

        public void setUpdateLockLightSettings(long updateLockLightSettings) {
            this.updateLockLightSettings = updateLockLightSettings;
        }
    }

    /**
     * Map stored under curtains inside one ModuleActionCounts element, with three long values.
     */
    @DynamoDBDocument
    public static final class CurtainsData {
        /**
         * The keys open, close and pause only need to be unique within this one map, so other maps
         * can reuse the same names without conflict.
         */
        @DynamoDBAttribute(attributeName = "open")
        private long open;
        @DynamoDBAttribute(attributeName = "close")
        private long close;
        @DynamoDBAttribute(attributeName = "pause")
        private long pause;

        public long getOpen() {
            return open;
        }

        public void setOpen(long open) {
            this.open = open;
        }

        public long getClose() {
            return close;
        }

        public void setClose(long close) {
            this.close = close;
        }

        public long getPause() {
            return pause;
        }

        public void setPause(long pause) {
            this.pause = pause;
        }
    }

    /**
     * Map stored under lights inside one list element, with three long values.
     */
    @DynamoDBDocument
    public static final class LightData {
        /**
         * LightData, FansData, PowerApplianceData, ACData and RGBData all use the attribute names
         * on and off. Each sits in its own map, so the repeated names never collide.
         */
        @DynamoDBAttribute(attributeName = "on")
        private long on;
        @DynamoDBAttribute(attributeName = "off")
        private long off;
        @DynamoDBAttribute(attributeName = "brightness")
        private long brightness;

        public long getOn() {
            return on;
        }

        public void setOn(long on) {
            this.on = on;
        }

        public long getOff() {
            return off;
        }

        public void setOff(long off) {
            this.off = off;
        }

        public long getBrightness() {
            return brightness;
        }

        public void setBrightness(long brightness) {
            this.brightness = brightness;
        }
    }

    /**
     * Map stored under fans with four long values. speedChange and speedChangeRegulator are
     * separate attributes, and nothing relates their values.
     */
    @DynamoDBDocument
    public static final class FansData {
        @DynamoDBAttribute(attributeName = "on")
        private long on;
        @DynamoDBAttribute(attributeName = "off")
        private long off;
        @DynamoDBAttribute(attributeName = "speedChange")
        private long speedChange;
        @DynamoDBAttribute(attributeName = "speedChangeRegulator")
        private long speedChangeRegulator;

        public long getOn() {
            return on;
        }

        public void setOn(long on) {
            this.on = on;
        }

        public long getOff() {
            return off;
        }

        public void setOff(long off) {
            this.off = off;
        }

        public long getSpeedChange() {
            return speedChange;
        }

        public void setSpeedChange(long speedChange) {
            this.speedChange = speedChange;
        }

        public long getSpeedChangeRegulator() {
            return speedChangeRegulator;
        }

        public void setSpeedChangeRegulator(long speedChangeRegulator) {
            this.speedChangeRegulator = speedChangeRegulator;
        }
    }

    /**
     * Map stored under powerAppliance with four long values.
     */
    @DynamoDBDocument
    public static final class PowerApplianceData {
        @DynamoDBAttribute(attributeName = "on")
        private long on;
        @DynamoDBAttribute(attributeName = "off")
        private long off;
        @DynamoDBAttribute(attributeName = "energyConsumption")
        private long energyConsumption;
        @DynamoDBAttribute(attributeName = "timer")
        private long timer;

        public long getOn() {
            return on;
        }

        public void setOn(long on) {
            this.on = on;
        }

        public long getOff() {
            return off;
        }

        public void setOff(long off) {
            this.off = off;
        }

        public long getEnergyConsumption() {
            return energyConsumption;
        }

        public void setEnergyConsumption(long energyConsumption) {
            this.energyConsumption = energyConsumption;
        }

        public long getTimer() {
            return timer;
        }

        public void setTimer(long timer) {
            this.timer = timer;
        }
    }

    /**
     * Map stored under ac with six long values.
     */
    @DynamoDBDocument
    public static final class ACData {
        @DynamoDBAttribute(attributeName = "on")
        private long on;
        @DynamoDBAttribute(attributeName = "off")
        private long off;
        /**
         * highestTemp and lowestTemp are independent longs. Nothing here keeps one at or above the
         * other, so code comparing them checks the order itself.
         */
        @DynamoDBAttribute(attributeName = "highestTemp")
        private long highestTemp;
        @DynamoDBAttribute(attributeName = "lowestTemp")
        private long lowestTemp;
        @DynamoDBAttribute(attributeName = "fanSpeed")
        private long fanSpeed;
        @DynamoDBAttribute(attributeName = "swing")
        private long swing;

        public long getOn() {
            return on;
        }

        public void setOn(long on) {
            this.on = on;
        }

        public long getOff() {
            return off;
        }

        public void setOff(long off) {
            this.off = off;
        }

        public long getHighestTemp() {
            return highestTemp;
        }

        public void setHighestTemp(long highestTemp) {
            this.highestTemp = highestTemp;
        }

        public long getLowestTemp() {
            return lowestTemp;
        }

        public void setLowestTemp(long lowestTemp) {
            this.lowestTemp = lowestTemp;
        }

        public long getFanSpeed() {
            return fanSpeed;
        }

        public void setFanSpeed(long fanSpeed) {
            this.fanSpeed = fanSpeed;
        }

        public long getSwing() {
            return swing;
        }

        public void setSwing(long swing) {
            this.swing = swing;
        }
    }

    /**
     * Map stored under dth: four long values and a nested list of EPGData maps.
     */
    @DynamoDBDocument
    public static final class DTHData {
        /**
         * power and volume are also names in OtherIRAppliancesData. They are separate maps, so the
         * values are stored apart.
         */
        @DynamoDBAttribute(attributeName = "power")
        private long power;
        @DynamoDBAttribute(attributeName = "volume")
        private long volume;
        @DynamoDBAttribute(attributeName = "mute")
        private long mute;
        @DynamoDBAttribute(attributeName = "guide")
        private long guide;
        /**
         * Stored as a list of maps under epg, one per EPGData, in list order. The field is null
         * when the attribute is absent on load.
         */
        @DynamoDBAttribute(attributeName = "epg")
        private List<EPGData> epgData;

        public long getPower() {
            return power;
        }

        public void setPower(long power) {
            this.power = power;
        }

        public long getVolume() {
            return volume;
        }

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public long getMute() {
            return mute;
        }

        public void setMute(long mute) {
            this.mute = mute;
        }

        public long getGuide() {
            return guide;
        }

        public void setGuide(long guide) {
            this.guide = guide;
        }

        /**
         * Returns the list reference itself, so changes made through it alter this object
         * directly.
         */
        public List<EPGData> getEpgData() {
            return epgData;
        }

        public void setEpgData(List<EPGData> epgData) {
            this.epgData = epgData;
        }
    }

    /**
     * An element of the epg list that holds only strings.
     */
    @DynamoDBDocument
    public static final class EPGData {
        @DynamoDBAttribute(attributeName = "channelCategory")
        private String channelCategory;
        @DynamoDBAttribute(attributeName = "channelName")
        private String channelName;
        /**
         * channelNum is a string, not a number, so DynamoDB and String.compareTo order it
         * lexically. For example, "10" sorts before "9" because '1' comes before '9'. Parse it
         * before any numeric comparison.
         */
        @DynamoDBAttribute(attributeName = "channelNum")
        private String channelNum;
        /**
         * time is a plain string with no format enforced here, so its ordering is lexical as well.
         */
        @DynamoDBAttribute(attributeName = "time")
        private String time;

        public String getChannelCategory() {
            return channelCategory;
        }

        public void setChannelCategory(String channelCategory) {
            this.channelCategory = channelCategory;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getChannelNum() {
            return channelNum;
        }

        public void setChannelNum(String channelNum) {
            this.channelNum = channelNum;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Map stored under otherIRAppliances with seven long values. Its mute and power keys are
     * separate from those in DTHData.
     */
    @DynamoDBDocument
    public static final class OtherIRAppliancesData {
        @DynamoDBAttribute(attributeName = "power")
        private long power;
        @DynamoDBAttribute(attributeName = "volume")
        private long volume;
        @DynamoDBAttribute(attributeName = "channel")
        private long channel;
        @DynamoDBAttribute(attributeName = "source")
        private long source;
        @DynamoDBAttribute(attributeName = "mediaFunctions")
        private long mediaFunctions;
        @DynamoDBAttribute(attributeName = "customButton")
        private long customButton;
        @DynamoDBAttribute(attributeName = "mute")
        private long mute;

        public long getPower() {
            return power;
        }

        public void setPower(long power) {
            this.power = power;
        }

        public long getVolume() {
            return volume;
        }

        public void setVolume(long volume) {
            this.volume = volume;
        }

        public long getChannel() {
            return channel;
        }

        public void setChannel(long channel) {
            this.channel = channel;
        }

        public long getSource() {
            return source;
        }

        public void setSource(long source) {
            this.source = source;
        }

        public long getMediaFunctions() {
            return mediaFunctions;
        }

        public void setMediaFunctions(long mediaFunctions) {
            this.mediaFunctions = mediaFunctions;
        }

        public long getCustomButton() {
            return customButton;
        }

        public void setCustomButton(long customButton) {
            this.customButton = customButton;
        }

        public long getMute() {
            return mute;
        }

        public void setMute(long mute) {
            this.mute = mute;
        }
    }

    /**
     * Map stored under rgb with four long values. Its on and off keys sit in their own map, so
     * they are kept apart from the lights map.
     */
    @DynamoDBDocument
    public static final class RGBData {
        @DynamoDBAttribute(attributeName = "on")
        private long on;
        @DynamoDBAttribute(attributeName = "off")
        private long off;
        /**
         * changeColor and changeBrightness are plain longs, each defaulting to 0. An element whose
         * rgb map was stored without them loads 0 for each.
         */
        @DynamoDBAttribute(attributeName = "changeColor")
        private long changeColor;
        @DynamoDBAttribute(attributeName = "changeBrightness")
        private long changeBrightness;

        public long getOn() {
            return on;
        }

        public void setOn(long on) {
            this.on = on;
        }

        public long getOff() {
            return off;
        }

        public void setOff(long off) {
            this.off = off;
        }

        public long getChangeColor() {
            return changeColor;
        }

        public void setChangeColor(long changeColor) {
            this.changeColor = changeColor;
        }

        public long getChangeBrightness() {
            return changeBrightness;
        }

        public void setChangeBrightness(long changeBrightness) {
            this.changeBrightness = changeBrightness;
        }
    }
}
