/*
 * Defines the app's local SQLite schema as string constants for table and column names, and builds
 * that schema through Android's SQLiteOpenHelper callbacks. Callers get one shared helper from
 * getInstance, which the Companion creates on first use. The platform then calls onCreate when the
 * database file has no schema yet, and onUpgrade when the version stored in the file is below the
 * one passed to the superclass. onUpgrade drops every table that onCreate builds, plus a set of
 * other table names, and then calls onCreate again, so an upgrade rebuilds an empty schema rather
 * than carrying rows across. Many tables repeat shared column constants such as serialNumber,
 * applianceId and flagStatus, and no foreign keys are declared, so links between tables rest only
 * on the values callers write.
 */
package com.syroza.internetofthings.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The constants below serve two purposes: they build the DDL in onCreate, and callers use them to
 * name tables and columns in their queries. Changing a constant's string therefore changes the
 * column only in newly created files; an existing file keeps the old name until onUpgrade rebuilds
 * it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the one helper handed out by Companion.getInstance. It stays null until the first call
     * and is never reset here, so the Context and database name given on that first call decide
     * which file every later caller works with.
     */
    private static DatabaseHelper INSTANCE;

    /**
     * Log tag used by the progress lines in onCreate; onUpgrade logs under its own separate tag
     * instead.
     */
    public static final String TAG = "___DatabaseHelper";

    //region database variables
    private static final int VERSION = 27;
    //endregion

    public static final Companion Companion = new Companion();

    //region master table columns and table
    public static final String TABLE_MASTER = "master";
    public static final String KEY_DEVICES = "devices";
    public static final String KEY_DEVICE_NAME = "deviceName";
    /**
     * Primary key of the master table, repeated in many other tables to tie their rows to a
     * module. moduleType, lockSettings and lastResponseTime also use it as their own primary key,
     * so each of those holds at most one row per serial number.
     */
    public static final String KEY_SERIAL_NUMBER = "serialNumber";
    public static final String KEY_MAC_ID = "macId";
    public static final String KEY_IP_ADDRESS = "ipAddress";
    public static final String KEY_WIFI_NAME = "wifiName";
    public static final String KEY_WIFI_PASSWORD = "wifiPassword";
    public static final String KEY_MODULE_TYPE = "moduleType";
    public static final String KEY_ACTIVATION_STATUS = "activationStatus";
    public static final String KEY_FLAG_STATUS = "flagStatus";
    public static final String KEY_ACTIVATION_DATE = "activationDate";
    /**
     * Created as INTEGER DEFAULT 0, so a master row inserted without this column reads back 0
     * rather than null.
     */
    public static final String KEY_MODULE_FORCE_LOCAL = "moduleForceLocal";
    //endregion

    //region profile table columns and table
    public static final String TABLE_PROFILE = "profile";
    /**
     * Primary key of both the profile table and parentAccountsTable. In linkedAccountsData it is
     * only a plain column beside that table's own linkedEmail key.
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    /**
     * Shared by profile, UIData, deviceIdStatus, locationRuleData, lockData and both account
     * tables. It is the primary key only in UIData and deviceIdStatus, which therefore keep one
     * row per device id.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    /**
     * The sole column and primary key of the snsToken table, so each token string can be stored
     * only once there; deviceIdStatus keeps it as an ordinary column.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_MOBILE_NUMBER = "mobileNumber";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LOCATION_RADIUS = "locationRadius";
    public static final String KEY_HOME_LOCATION = "homeLocation";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_ADDRESS_PART_ONE = "addressPartOne";
    public static final String KEY_ADDRESS_PART_TWO = "addressPartTwo";
    public static final String KEY_PINCODE = "pincode";
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_NAME = "name";
    /**
     * Declared as NUMBER, which SQLite gives NUMERIC affinity. A text value that looks like a
     * number, such as "2", is therefore stored as the integer 2.
     */
    public static final String KEY_ROLL_ID = "rollId";
    public static final String KEY_APP_FORCE_LOCAL = "appForceLocal";
    /**
     * appForceLocal, appForceIot and isGeofenceAdded each default to 0 when a profile insert
     * leaves them out.
     */
    public static final String KEY_APP_FORCE_IOT = "appForceIot";
    public static final String KEY_IS_GEOFENCE_ADDED = "isGeofenceAdded";
    //endregion

    //region sceneController table columns and table
    public static final String TABLE_SCENE_CONTROLLER = "sceneController";
    /**
     * Primary key of appliancesData and of the remote favourite button table. In sceneController,
     * sceneData, scheduleData and locationRuleData it is one half of a two-column primary key.
     */
    public static final String KEY_APPLIANCE_ID = "applianceId";
    public static final String KEY_SWITCH_NUMBER = "switchNumber";
    /**
     * The constant's name speaks of a scene id, but the stored column is called
     * assignedSceneTimestamp; raw SQL has to use that string.
     */
    public static final String KEY_ASSIGNED_SCENE_ID = "assignedSceneTimestamp";
    /**
     * Together with applianceId, this column forms the sceneController primary key. One appliance
     * can hold a row per touch type: (A1, 1) and (A1, 2) coexist, but a second (A1, 1) conflicts.
     */
    public static final String KEY_TOUCH_TYPE = "touchType";
    //endregion

    //region module type table columns and table
    public static final String TABLE_MODULE_TYPE = "moduleType";
    /**
     * The moduleType table keeps one INTEGER count per kind of output for each serialNumber. Its
     * table name is the same string as master's moduleType column; SQLite keeps the two apart
     * because one names a table and the other a column.
     */
    public static final String KEY_LIGHTS = "lights";
    public static final String KEY_DIMMABLE_LIGHTS = "dimmableLights";
    public static final String KEY_FANS = "fans";
    public static final String KEY_POWER_MODULES = "powerModules";
    public static final String KEY_WIRED_CHANNELS = "wiredChannels";
    public static final String KEY_WIRELESS_CHANNELS = "wirelessChannels";
    public static final String KEY_MOODLIGHT = "moodlight";
    public static final String KEY_CURTAINS = "curtains";
    public static final String KEY_SCENE_CONTROLLER_SWITCHES = "sceneControllerSwitches";
    public static final String KEY_RGBS = "rgbs";
    public static final String KEY_LOCK_MODULE = "lockModule";
    /**
     * rls is the last count column, so a new output kind goes here and in the moduleType CREATE
     * TABLE; the DROP in onUpgrade needs no change because it drops the whole table.
     */
    public static final String KEY_RLS = "rls";
    //endregion

    //region appliance table columns and table
    public static final String TABLE_APPLIANCES_DATA = "appliancesData";
    public static final String KEY_APPLIANCE_TYPE = "applianceType";
    public static final String KEY_POWER_MODULE_TYPE = "powerModuleType";
    public static final String KEY_APPLIANCE_NAME = "applianceName";
    public static final String KEY_APPLIANCE_STATUS = "applianceStatus";
    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_CODESET = "codeset";
    public static final String KEY_DURATION = "duration";
    /**
     * dimmableStatus is the only INTEGER column in appliancesData; every other column there is
     * TEXT, so numeric-looking values written to them come back as strings.
     */
    public static final String KEY_DIMMABLE_STATUS = "dimmableStatus";
    public static final String KEY_WSM_WIRED_CHANNEL_BUY_STATUS = "wsmWiredChannelBuyStatus";
    //endregion

    //region remote favourite button table columns and table
    public static final String TABLE_REMOTE_FAV_BUTTON = "tableRemoteFavouriteButton";
    /**
     * Each applianceId owns a single TEXT cell for its favourite buttons, so any change means
     * rewriting that whole cell for the appliance.
     */
    public static final String KEY_FAV_BUTTONS = "favouriteButtons";
    //endregion

    //region UI data table columns and table
    public static final String TABLE_UI_DATA = "UIData";
    public static final String KEY_SCENE_POSITIONS = "scenePosition";
    public static final String KEY_ROOM_POSITIONS = "roomPosition";
    public static final String KEY_SELECTED_THEME = "selectedTheme";
    public static final String KEY_SCENE_LAYOUT_TYPE = "sceneLayoutType";
    public static final String KEY_ROOM_SHOW_QUICK_BUTTON = "roomShowQuickButton";
    /**
     * The stored column is keyRoomFavourites, not the constant's name. In UIData it defaults to 1,
     * as do roomShowQuickButton and roomShowToolbar, while flagUiStatus defaults to 0.
     */
    public static final String KEY_SHOW_ROOM_FAVOURITES = "keyRoomFavourites";
    public static final String KEY_FLAG_UI_STATUS = "flagUiStatus";
    public static final String KEY_ROOM_SHOW_TOOLBAR = "roomShowToolbar";
    //endregion

    //region deviceId status table columns and table
    public static final String TABLE_DEVICEID_STATUS = "deviceIdStatus";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_DEVICE_NICK_NAME = "deviceNickName";
    /**
     * deviceIdStatus holds one row per deviceId, keeping the token, device type, nickname and this
     * download status together as TEXT.
     */
    public static final String KEY_DOWNLOAD_STATUS = "downloadStatus";
    //endregion

    //region SNS Token table and columns

    public static final String TABLE_SNS_TOKEN = "snsToken";
    //endregion

    //region brand table columns and table
    public static final String TABLE_BRAND_DATA = "table_brandData";
    /**
     * table_brandData has no primary key. Inserting the same appliance and brandName pair twice
     * therefore leaves two identical rows, and callers who need one row per pair have to delete
     * before they insert.
     */
    public static final String KEY_APPLIANCE = "appliance";
    public static final String KEY_BRAND_NAME = "brandName";
    //endregion

    //region remote images table columns and table
    public static final String TABLE_REMOTE_IMAGES = "remoteImages";
    /**
     * remoteImages also has no key: four TEXT columns, with nothing to stop duplicate rows for the
     * same type, brand and codeset.
     */
    public static final String KEY_REMOTE_IMG_TYPE = "remoteImgType";
    public static final String KEY_REMOTE_IMG_BRAND = "remoteImgBrand";
    public static final String KEY_REMOTE_IMG_CODESET = "remoteImgCodeset";
    public static final String KEY_REMOTE_IMG_NAME = "remoteImgName";
    //endregion

    //region remoteData table columns and table
    public static final String TABLE_REMOTE_DATA = "remoteData";
    public static final String KEY_TYPE = "type";
    public static final String KEY_FUNCTION = "function";
    /**
     * rawDataLength and frequency are TEXT in remoteData like every other column there, so length
     * or frequency comparisons in SQL are text comparisons.
     */
    public static final String KEY_RAW_DATA_LENGTH = "rawDataLength";
    public static final String KEY_RAW_DATA = "rawData";
    public static final String KEY_FAN_STATUS = "fanStatus";
    public static final String KEY_TEMP_STATUS = "tempStatus";
    public static final String KEY_FREQUENCY = "frequency";
    public static final String KEY_REMOTE_TYPE = "remotetype";
    //endregion

    //region lastResponseTime table columns and table
    public static final String TABLE_LAST_RESPONSE_TIME = "lastResponseTime";
    public static final String KEY_RESPONSE_METHOD = "responseMethod";
    public static final String KEY_RESPONSE_TIME = "responseTime";
    public static final String KEY_VERSION = "version";
    public static final String KEY_ZBSEQ = "zbseqValue";
    public static final String KEY_ZDP_THEME = "zdpTheme";
    /**
     * lastResponseTime gives fixed text defaults to zbseqValue, zdpCyParam, zdpAuParam, zdpTheme
     * and triacDimming, and 0 to version. A row inserted with only serialNumber and the response
     * fields therefore already carries a value in every column.
     */
    public static final String KEY_CYPARAM = "zdpCyParam";
    public static final String KEY_AUPARAM = "zdpAuParam";
    public static final String KEY_TRIAC_DIMMING = "triacDimming";
    //endregion


    //region remoteTestData Table and columns

    public static final String TABLE_REMOTE_TESTDATA = "remoteTestData";
    /**
     * remoteTestData prefixes all ten of its columns, which keeps them distinct from the
     * remoteData columns of similar meaning; it has no key and stores everything as TEXT.
     */
    public static final String KEY_REMOTE_TESTDATA_CODESET = "remoteTestDataCodeset";
    public static final String KEY_REMOTE_TESTDATA_FREQUENCY = "remoteTestDataFrequency";
    public static final String KEY_REMOTE_TESTDATA_TYPE = "remoteTestDataType";
    public static final String KEY_REMOTE_TESTDATA_BRAND = "remoteTestDataBrand";
    public static final String KEY_REMOTE_TESTDATA_RAW_DATA_LENGTH = "remoteTestDataRawDataLength";
    public static final String KEY_REMOTE_TESTDATA_RAWDATA = "remoteTestDataRawData";
    public static final String KEY_REMOTE_TESTDATA_FANSTATUS = "remoteTestDataFanStatus";
    public static final String KEY_REMOTE_TESTDATA_FUNCTION = "remoteTestDataFunction";
    public static final String KEY_REMOTE_TESTDATA_DATA_TYPE = "remoteTestDataDataType";
    public static final String KEY_REMOTE_TESTDATA_TEMPSTATUS = "remoteTestDataTempStatus";
    //endregion

    //region room table columns and table
    public static final String TABLE_ROOM_DATA = "roomData";
    /**
     * imageDetail is TEXT in roomData and sceneData but BLOB in roomImage, where the bytes for a
     * room sit in their own table keyed by roomId.
     */
    public static final String KEY_IMAGE_DETAIL = "imageDetail";
    public static final String KEY_IMAGE_FROM_GALLERY = "imageFromGallery";
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    public static final String KEY_FAVOURITE_SCENE = "favouriteScene";
    public static final String KEY_APPLIANCE_ORDER = "applianceOrder";
    //endregion

    //region table for rule location
    public static final String TABLE_LOCATION_RULE_DATA = "locationRuleData";
    /**
     * Together with applianceId, ruleId forms the locationRuleData primary key, so one rule
     * covering three appliances takes three rows that share the ruleId.
     */
    public static final String KEY_RULE_ID = "ruleId";
    public static final String KEY_RULE_FOR = "ruleFor";
    public static final String KEY_WHAT_TO_DO = "whatToDo";
    public static final String KEY_SYNC_DEVICES = "syncDevices";
    /**
     * Stored as ExecutionType with a capital E; SQLite matches column names without regard to
     * case, so queries may use either form.
     */
    public static final String KEY_EXECUTION_TYPE = "ExecutionType";
    public static final String KEY_SCENE_ID = "sceneId";
    /**
     * enabled is INTEGER in locationRuleData, NUMBER in scheduleData and INTEGER DEFAULT 0 in
     * lockAccessData, so the same column name behaves slightly differently per table.
     */
    public static final String KEY_ENABLED = "enabled";
    //endregion

    //region database for scheduling
    public static final String TABLE_SCHEDULE_DATA = "scheduleData";
    /**
     * Together with applianceId, scheduleId forms the scheduleData primary key, so one schedule is
     * spread over one row per appliance.
     */
    public static final String KEY_SCHEDULE_ID = "scheduleId";
    public static final String KEY_EXECUTION_DAY = "executionDay";
    public static final String KEY_EXECUTION_TIME = "executionTime";
    public static final String KEY_SCHEDULE_TYPE = "scheduleType";
    //endregion

    //region guest table columns and table
    public static final String TABLE_GUEST_DATA = "guestData";
    public static final String KEY_GUEST_VALIDITY = "guestValidity";
    public static final String KEY_GUEST_DEVICES = "guestDevices";
    public static final String KEY_GUEST_EMAIL_ID = "guestEmailId";
    public static final String KEY_GUEST_MOBILE_NUMBER = "guestMobileNumber";
    /**
     * guestId is the guestData primary key. Name, password, validity and device fields are all
     * TEXT beside it, together with a flagStatus column.
     */
    public static final String KEY_GUEST_ID = "guestId";
    //endregion

    //region SCENE DataBase
    public static final String TABLE_SCENE_DATA = "sceneData";
    public static final String KEY_FAVOURITE = "favourite";
    /**
     * In the schema built here, startDate and endDate appear only as columns of dthMetaData,
     * despite sitting under the scene region.
     */
    public static final String KEY_START_DATE = "startDate";
    public static final String KEY_END_DATE = "endDate";
    //endregion

    //Room Layout Type

    public static final String KEY_ROOM_LAYOUT_TYPE = "roomLayoutType";

    //region roomImage
    public static final String TABLE_ROOM_IMAGE = "roomImage";
    //endregion

    //DTH Tables and columns

    public static final String TABLE_DTH_META_DATA = "dthMetaData";
    /**
     * dthMetaData has no key; each insert adds a row holding one date, a start and end date, a
     * start and end time, and the guide categories text.
     */
    public static final String KEY_META_START_TIME = "startTimeMeta";
    public static final String KEY_META_END_TIME = "endTimeMeta";
    public static final String KEY_GUIDE_CATEGORIES = "guideCategories";
    public static final String KEY_META_DATE = "metaDate";


    public static final String TABLE_PROGRAM = "program";
    public static final String KEY_DATE = "programDate";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CHANNEL_NAME = "channelName";
    public static final String KEY_PROGRAM_NAME = "programName";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_SYNOPSIS = "synopsis";
    /**
     * startTimeMili and endTimeMili are declared NUMBER, so numeric values stored there compare as
     * numbers in range queries, while startTime and endTime stay TEXT.
     */
    public static final String KEY_START_MILI = "startTimeMili";
    public static final String KEY_END_MILI = "endTimeMili";
    public static final String KEY_PROGRAM_URL = "url";
    public static final String KEY_PROGRAM_THUMBNAIL_URL = "thumbnailUrl";
    public static final String KEY_PROGRAM_GENRE = "genre";
    /**
     * programFlag defaults to 0 for program rows inserted without it.
     */
    public static final String KEY_PROGRAM_FLAG = "programFlag";

    public static final String TABLE_DTH_CHANNEL_DATA = "dthChannelData";
    public static final String KEY_DTH_CATEGORY = "dthCategory";
    public static final String KEY_DTH_CHANNEL_NAME = "dthChannelName";
    /**
     * dthChannelNumber is TEXT, so ORDER BY on it sorts as text: "10" comes before "9".
     */
    public static final String KEY_DTH_CHANNEL_NUMBER = "dthChannelNumber";
    public static final String KEY_DTH_DISPLAY = "dthDisplay";
    public static final String KEY_DTH_SUBCATEGORY = "subCategory";
    public static final String KEY_DTH_BRAND = "dthBrand";
    public static final String KEY_DTH_FAVOURITE_STATUS = "dthFavouriteStatus";

    //region recent channel Table
    public static final String KEY_DTH_BRAND_NAME = "dthBrandName";
    public static final String KEY_DTH_RECENT_CHANNELS = "dthRecentChannel";
    /**
     * The recent-channel table and its value column share the string dthRecentChannel. Rows are
     * keyed by dthBrandName, giving one recent-channel cell per brand.
     */
    public static final String TABLE_DTH_RECENT_CHANNEL = "dthRecentChannel";
    //endregion

    //region DTH download status table
    public static final String TABLE_DTH_DOWNLOAD_STATUS = "tableDthDownloadStatus";
    /**
     * Despite its name, this column carries no PRIMARY KEY constraint. Every insert that leaves it
     * out gets 321, and nothing stops several rows from existing.
     */
    public static final String KEY_DTH_PROG_DATA_DOWN_PK = "dthDownloadStatusPk";
    public static final String KEY_DTH_PROG_DATA_DOWN_DATE = "dthProgDataDownDate";
    /**
     * The three day columns each default to 999 when an insert leaves them out.
     */
    public static final String KEY_DTH_PROGRAM_DAY_ONE = "dthProgramDayOne";
    public static final String KEY_DTH_PROGRAM_DAY_TWO = "dthProgramDayTwo";
    public static final String KEY_DTH_PROGRAM_DAY_THREE = "dthProgramDayThree";
    //endregion

    //region lock tables and columns
    public static final String TABLE_LOCK_DATA = "lockData";
    /**
     * lockSettings is keyed by serialNumber. Its four light columns are NOT NULL with default 'NA'
     * or '0': leaving one out stores the default, while explicitly writing null breaks the
     * constraint and the insert fails.
     */
    public static final String TABLE_LOCK_SETTINGS = "lockSettings";
    public static final String TABLE_LOCK_ACCESS_DATA = "lockAccessData";
    /**
     * lockUserId defaults to 0 in lockData and lockAccessData. In lockAccessData it pairs with
     * serialNumber as the primary key, so each lock holds one access row per user id.
     */
    public static final String KEY_LOCK_USERID = "lockUserId";
    public static final String KEY_LOCK_USER_NAME = "lockUserName";
    public static final String KEY_LOCK_TWO_WAY_AUTH_PIN = "lockTwoWayAuthPin";
    public static final String KEY_LOCK_LIGHT_START_TIME = "lockLightStartTime";
    public static final String KEY_LOCK_LIGHT_END_TIME = "lockLightEndTime";
    public static final String KEY_LOCK_LIGHT_DURATION = "lockLightDuration";
    public static final String KEY_LOCK_LIGHT_STATUS = "lockLightStatus";
    public static final String KEY_LOCK_PASSAGE_MODE = "lockPassageMode";
    public static final String KEY_LOCK_CONTROL_VOLUME = "lockControlVolume";
    public static final String KEY_LOCK_TWO_WAY_AUTH_PIN_STATUS = "lockTwoWayAuthPinStatus";
    public static final String KEY_LOCK_VACCATION_MODE = "lockVaccationMode";
    public static final String KEY_LOCK_DOOR_LIGHT = "lockDoorLight";
    public static final String KEY_LOCK_FINGERPRINT_1 = "lockFingerPrint1";
    public static final String KEY_LOCK_FINGERPRINT_2 = "lockFingerPrint2";
    /**
     * lockPasscode is INTEGER DEFAULT 0, while lockPin is plain TEXT with no default, so an access
     * row inserted without a pin has null there.
     */
    public static final String KEY_LOCK_PASSCODE = "lockPasscode";
    public static final String KEY_LOCK_PIN = "lockPin";
    public static final String KEY_LOCK_TEMP_ACCESS = "lockTempAccess";
    public static final String KEY_LOCK_APP = "lockApp";
    public static final String KEY_LOCK_STATUS_PC = "lockStatusPC";
    public static final String KEY_LOCK_STATUS_FP = "lockStatusFP";
    public static final String KEY_LOCK_TIME_SLOT = "lockTimeSlot";
    //endregion

    //region linked and parent accounts tables and columns
    public static final String TABLE_LINKED_ACCOUNTS_DATA = "linkedAccountsData";
    public static final String TABLE_PARENT_ACCOUNTS_TABLE = "parentAccountsTable";
    /**
     * linkedEmail is the primary key of linkedAccountsData, so each linked address can appear once
     * however many device ids or emails point to it.
     */
    public static final String KEY_LINKED_EMAIL = "linkedEmail";
    public static final String KEY_LINKED_NICKNAME = "linkedNickName";
    public static final String KEY_LINKED_PASSWORD = "linkedPassword";
    //endregion

    //region appliance widget table and columns
    public static final String TABLE_APPLIANCE_WIDGET = "tableApplianceWidget";
    /**
     * widgetId is the primary key of tableApplianceWidget, while applianceId is a plain column, so
     * several widgets may refer to the same appliance.
     */
    public static final String KEY_WIDGET_ID = "widgetId";
    //endregion

    private DatabaseHelper(Context context, String DB_NAME) {
        // The superclass compares VERSION with the version stored in the file; raising it makes
        // the next open run onUpgrade, which empties every table. Passing null picks the default
        // cursor factory. The file itself is opened on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Holds the factory for the shared helper. Its private constructor means the only instance is
     * the one in the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        //region DatabaseHelper Factory
        public final DatabaseHelper getInstance(Context context, String DB_NAME) {
            // The first call creates the helper. Every later call returns that same instance and
            // ignores its own context and DB_NAME, so asking for a different name still yields the
            // first file.
            if (INSTANCE == null)
                INSTANCE = new DatabaseHelper(context, DB_NAME);
            return INSTANCE;
        }
        //endregion
    }

    /**
     * The platform calls this when the file has no schema yet, and onUpgrade calls it again after
     * its drops. Every statement is a plain CREATE TABLE without IF NOT EXISTS, so a table that
     * already exists makes execSQL throw and the open fails.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every statement is guarded by this same null check. With a null database they are all
        // skipped and only the log lines run, so the call returns without creating anything.
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_MASTER + "("
                    + KEY_DEVICES + " INTEGER,"
                    + KEY_DEVICE_NAME + " TEXT,"
                    + KEY_SERIAL_NUMBER + " TEXT PRIMARY KEY,"
                    + KEY_MAC_ID + " TEXT,"
                    + KEY_IP_ADDRESS + " TEXT,"
                    + KEY_WIFI_NAME + " TEXT,"
                    + KEY_WIFI_PASSWORD + " TEXT,"
                    + KEY_MODULE_TYPE + " TEXT,"
                    + KEY_ACTIVATION_STATUS + " TEXT,"
                    + KEY_FLAG_STATUS + " TEXT,"
                    + KEY_ACTIVATION_DATE + " TEXT,"
                    + KEY_MODULE_FORCE_LOCAL + " INTEGER DEFAULT 0)");
        }
        // Runs after the master CREATE, so with a real database this line appears only if that
        // statement did not throw.
        Log.d(TAG, "CREATING MASTER...");

        if (sqLiteDatabase != null) {
            // profile keeps one row per email and holds the account's address parts, location,
            // radius and flags; rollId is its only NUMBER column.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_PROFILE +
                    "(" + KEY_EMAIL + " TEXT PRIMARY KEY,"
                    + KEY_PASSWORD + " TEXT,"
                    + KEY_DEVICE_ID + " TEXT,"
                    + KEY_MOBILE_NUMBER + " TEXT,"
                    + KEY_LATITUDE + " TEXT,"
                    + KEY_LONGITUDE + " TEXT,"
                    + KEY_LOCATION_RADIUS + " TEXT,"
                    + KEY_HOME_LOCATION + " TEXT,"
                    + KEY_CITY + " TEXT,"
                    + KEY_STATE + " TEXT,"
                    + KEY_ADDRESS_PART_ONE + " TEXT,"
                    + KEY_ADDRESS_PART_TWO + " TEXT,"
                    + KEY_PINCODE + " TEXT,"
                    + KEY_COUNTRY_CODE + " TEXT,"
                    + KEY_NAME + " TEXT,"
                    + KEY_FLAG_STATUS + " TEXT,"
                    + KEY_ROLL_ID + " NUMBER,"
                    + KEY_APP_FORCE_LOCAL + " INTEGER DEFAULT 0,"
                    + KEY_APP_FORCE_IOT + " INTEGER DEFAULT 0,"
                    + KEY_IS_GEOFENCE_ADDED + " INTEGER DEFAULT 0)");
        }

        Log.d(TAG, "CREATING PROFILE...");

        if (sqLiteDatabase != null) {
            // Keyed by serialNumber like master, so a module has at most one row of output counts
            // here.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_MODULE_TYPE + "("
                    + KEY_SERIAL_NUMBER + " TEXT PRIMARY KEY,"
                    + KEY_LIGHTS + " INTEGER,"
                    + KEY_DIMMABLE_LIGHTS + " INTEGER,"
                    + KEY_FANS + " INTEGER,"
                    + KEY_POWER_MODULES + " INTEGER,"
                    + KEY_WIRED_CHANNELS + " INTEGER,"
                    + KEY_WIRELESS_CHANNELS + " INTEGER,"
                    + KEY_MOODLIGHT + " INTEGER,"
                    + KEY_CURTAINS + " INTEGER,"
                    + KEY_SCENE_CONTROLLER_SWITCHES + " INTEGER,"
                    + KEY_RGBS + " INTEGER,"
                    + KEY_LOCK_MODULE + " INTEGER,"
                    + KEY_RLS + " INTEGER)");
        }

        Log.d(TAG, "CREATING MODULE TYPE...");

        if (sqLiteDatabase != null) {
            // appliancesData keeps one row per applianceId. serialNumber and roomId are plain TEXT
            // columns pointing at master and roomData, and nothing in SQL checks that those rows
            // exist.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_APPLIANCES_DATA +
                    "(" + KEY_APPLIANCE_ID + " TEXT PRIMARY KEY,"
                    + KEY_SERIAL_NUMBER + " TEXT,"
                    + KEY_APPLIANCE_TYPE + " TEXT,"
                    + KEY_POWER_MODULE_TYPE + " TEXT,"
                    + KEY_APPLIANCE_NAME + " TEXT,"
                    + KEY_APPLIANCE_STATUS + " TEXT,"
                    + KEY_ROOM_ID + " TEXT,"
                    + KEY_BRAND + " TEXT,"
                    + KEY_CODESET + " TEXT,"
                    + KEY_DURATION + " TEXT,"
                    + KEY_DIMMABLE_STATUS + " INTEGER,"
                    + KEY_WSM_WIRED_CHANNEL_BUY_STATUS + " TEXT,"
                    + KEY_FLAG_STATUS + " TEXT)");
        }

        Log.d(TAG, "CREATING APPLIANCE TYPE...");

        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REMOTE_FAV_BUTTON +
                    "(" + KEY_APPLIANCE_ID + " TEXT PRIMARY KEY,"
                    + KEY_FAV_BUTTONS + " TEXT)");
        }

        Log.d(TAG, "CREATING TABLE REMOTE FAVOURITE BUTTON...");

        if (sqLiteDatabase != null) {
            // One row per deviceId holding layout and display choices; roomLayoutType comes from
            // the constant declared outside the regions above.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_UI_DATA +
                    "(" + KEY_DEVICE_ID + " TEXT PRIMARY KEY,"
                    + KEY_SCENE_POSITIONS + " TEXT,"
                    + KEY_ROOM_POSITIONS + " TEXT,"
                    + KEY_SELECTED_THEME + " TEXT,"
                    + KEY_ROOM_LAYOUT_TYPE + " TEXT,"
                    + KEY_SCENE_LAYOUT_TYPE + " TEXT,"
                    + KEY_ROOM_SHOW_QUICK_BUTTON + " INTEGER DEFAULT 1,"
                    + KEY_SHOW_ROOM_FAVOURITES + " INTEGER DEFAULT 1,"
                    + KEY_FLAG_UI_STATUS + " INTEGER DEFAULT 0,"
                    + KEY_ROOM_SHOW_TOOLBAR + " INTEGER DEFAULT 1)");
        }

        Log.d(TAG, "CREATING TABLE UI DATA...");

        if (sqLiteDatabase != null) {
            // The PRIMARY KEY clause comes after the column list because it spans applianceId and
            // touchType; a single-column PRIMARY KEY could not express the pair.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_SCENE_CONTROLLER +
                    "(" + KEY_SERIAL_NUMBER + " TEXT,"
                    + KEY_APPLIANCE_ID + " TEXT,"
                    + KEY_SWITCH_NUMBER + " NUMBER,"
                    + KEY_ASSIGNED_SCENE_ID + " TEXT,"
                    + KEY_TOUCH_TYPE + " NUMBER,"
                    + KEY_FLAG_STATUS + " TEXT, PRIMARY KEY(" + KEY_APPLIANCE_ID + "," + KEY_TOUCH_TYPE + "))");

        }

        Log.d(TAG, "CREATING SCENE CONTROLLER...");

        if (sqLiteDatabase != null) {
            // roomData keeps one row per roomId with name, image text, colour, favourite scene and
            // appliance order; no log line follows it.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_ROOM_DATA +
                    "(" + KEY_ROOM_ID + " TEXT PRIMARY KEY,"
                    + KEY_NAME + " TEXT,"
                    + KEY_IMAGE_DETAIL + " TEXT,"
                    + KEY_IMAGE_FROM_GALLERY + " INTEGER,"
                    + KEY_BACKGROUND_COLOR + " TEXT,"
                    + KEY_FLAG_STATUS + " TEXT,"
                    + KEY_FAVOURITE_SCENE + " TEXT,"
                    + KEY_APPLIANCE_ORDER + " TEXT)");
        }

        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_SNS_TOKEN +
                    "(" + KEY_TOKEN + " TEXT PRIMARY KEY)");
        }

        if (sqLiteDatabase != null) {
            // deviceIdStatus is keyed by deviceId, so writing a second row for the same id
            // conflicts instead of adding a row.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DEVICEID_STATUS + "("
                    + KEY_DEVICE_ID + " TEXT PRIMARY KEY,"
                    + KEY_TOKEN + " TEXT,"
                    + KEY_DEVICE_TYPE + " TEXT,"
                    + KEY_DEVICE_NICK_NAME + " TEXT,"
                    + KEY_DOWNLOAD_STATUS + " TEXT)");
        }

        // Logs the full CREATE text before running it. This string is built separately from the
        // one executed below, so editing only one of them makes the log disagree with the real
        // schema.
        Log.d(TAG, "CREATING BRAND DATA..." +
                "CREATE TABLE " + TABLE_BRAND_DATA + "(" + KEY_APPLIANCE + " TEXT," + KEY_BRAND_NAME + " TEXT)");
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_BRAND_DATA + "(" + KEY_APPLIANCE + " TEXT," + KEY_BRAND_NAME + " TEXT)");
        }


        // Same pattern as the brand table: the logged statement is a separate copy of the one
        // executed in the next block.
        Log.d(TAG, "CREATING REMOTE IMAGES..." +
                "CREATE TABLE " + TABLE_REMOTE_IMAGES + "(" + KEY_REMOTE_IMG_TYPE + " TEXT ," +
                KEY_REMOTE_IMG_BRAND + " TEXT ," + KEY_REMOTE_IMG_CODESET + " TEXT ," +
                KEY_REMOTE_IMG_NAME + " TEXT)");

        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REMOTE_IMAGES + "(" + KEY_REMOTE_IMG_TYPE + " TEXT ," +
                    KEY_REMOTE_IMG_BRAND + " TEXT ," + KEY_REMOTE_IMG_CODESET + " TEXT ," +
                    KEY_REMOTE_IMG_NAME + " TEXT)");
        }

        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REMOTE_TESTDATA + "("
                    + KEY_REMOTE_TESTDATA_CODESET + " TEXT, "
                    + KEY_REMOTE_TESTDATA_FREQUENCY + " TEXT,"
                    + KEY_REMOTE_TESTDATA_TYPE + " TEXT,"
                    + KEY_REMOTE_TESTDATA_BRAND + " TEXT,"
                    + KEY_REMOTE_TESTDATA_RAW_DATA_LENGTH + " TEXT,"
                    + KEY_REMOTE_TESTDATA_RAWDATA + " TEXT,"
                    + KEY_REMOTE_TESTDATA_FANSTATUS + " TEXT,"
                    + KEY_REMOTE_TESTDATA_FUNCTION + " TEXT,"
                    + KEY_REMOTE_TESTDATA_DATA_TYPE + " TEXT,"
                    + KEY_REMOTE_TESTDATA_TEMPSTATUS + " TEXT)");
        }

        if (sqLiteDatabase != null) {
            // remoteData has ten TEXT columns and no key, so a lookup by type, brand, codeset and
            // function can match more than one row.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_REMOTE_DATA + "( "
                    + KEY_TYPE + " TEXT, "
                    + KEY_BRAND + " TEXT, "
                    + KEY_CODESET + " TEXT, "
                    + KEY_FUNCTION + " TEXT, "
                    + KEY_RAW_DATA_LENGTH + " TEXT, "
                    + KEY_RAW_DATA + " TEXT, "
                    + KEY_FAN_STATUS + " TEXT, "
                    + KEY_TEMP_STATUS + " TEXT, "
                    + KEY_FREQUENCY + " TEXT, "
                    + KEY_REMOTE_TYPE + " TEXT)");
        }


        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DTH_CHANNEL_DATA +
                    "(" + KEY_DTH_CATEGORY + " TEXT,"
                    + KEY_DTH_CHANNEL_NAME + " TEXT,"
                    + KEY_DTH_CHANNEL_NUMBER + " TEXT,"
                    + KEY_DTH_DISPLAY + " TEXT,"
                    + KEY_DTH_SUBCATEGORY + " TEXT,"
                    + KEY_DTH_BRAND + " TEXT,"
                    + KEY_DTH_FAVOURITE_STATUS + " TEXT)");
        }

        if (sqLiteDatabase != null) {
            // A scene spans one row per appliance: scene S1 with appliances A1 and A2 is two rows,
            // each with its own applianceStatus, while name, image and favourite are repeated on
            // both.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_SCENE_DATA + "( "
                    + KEY_SCENE_ID + " TEXT, "
                    + KEY_NAME + " TEXT, "
                    + KEY_IMAGE_DETAIL + " TEXT, "
                    + KEY_APPLIANCE_STATUS + " TEXT, "
                    + KEY_SERIAL_NUMBER + " TEXT, "
                    + KEY_FLAG_STATUS + " TEXT, "
                    + KEY_FAVOURITE + " INTEGER, "
                    + KEY_APPLIANCE_ID + " TEXT, "
                    + "PRIMARY KEY(" + KEY_SCENE_ID + "," + KEY_APPLIANCE_ID + "))");
        }

        if (sqLiteDatabase != null) {
            // Same layout as sceneData: name and execution fields repeat on each (scheduleId,
            // applianceId) row of one schedule.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_SCHEDULE_DATA +
                    "( " + KEY_NAME + " TEXT, "
                    + KEY_SCHEDULE_ID + " TEXT, "
                    + KEY_APPLIANCE_ID + " TEXT, "
                    + KEY_SERIAL_NUMBER + " TEXT, "
                    + KEY_APPLIANCE_STATUS + " TEXT, "
                    + KEY_EXECUTION_DAY + " TEXT, "
                    + KEY_ENABLED + " NUMBER, "
                    + KEY_SCENE_ID + " TEXT, "
                    + KEY_EXECUTION_TIME + " TEXT, "
                    + KEY_FLAG_STATUS + " TEXT, "
                    + KEY_SCHEDULE_TYPE + " TEXT, "
                    + "PRIMARY KEY(" + KEY_SCHEDULE_ID + "," + KEY_APPLIANCE_ID + "))");
        }


        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_GUEST_DATA +
                    "(" + KEY_NAME + " TEXT,"
                    + KEY_PASSWORD + " TEXT,"
                    + KEY_GUEST_ID + " TEXT PRIMARY KEY,"
                    + KEY_GUEST_VALIDITY + " TEXT,"
                    + KEY_GUEST_DEVICES + " TEXT,"
                    + KEY_GUEST_EMAIL_ID + " TEXT,"
                    + KEY_GUEST_MOBILE_NUMBER + " TEXT,"  + KEY_FLAG_STATUS + " TEXT)");
        }

        if (sqLiteDatabase != null) {
            // One rule is stored as one row per appliance under the (ruleId, applianceId) key,
            // with deviceId, timing and sync fields repeated on each.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LOCATION_RULE_DATA + "( "
                    + KEY_RULE_ID + " TEXT, "
                    + KEY_DEVICE_ID + " TEXT, "
                    + KEY_NAME + " TEXT, "
                    + KEY_RULE_FOR + " TEXT, "
                    + KEY_WHAT_TO_DO + " TEXT, "
                    + KEY_SYNC_DEVICES + " TEXT, "
                    + KEY_EXECUTION_TYPE + " TEXT, "
                    + KEY_APPLIANCE_ID + " TEXT, "
                    + KEY_SERIAL_NUMBER + " TEXT, "
                    + KEY_APPLIANCE_STATUS + " TEXT, "
                    + KEY_SCENE_ID + " TEXT, "
                    + KEY_ENABLED + " INTEGER, "
                    + KEY_FLAG_STATUS + " TEXT, "
                    + "PRIMARY KEY(" + KEY_RULE_ID + "," + KEY_APPLIANCE_ID + "))");
        }

        if (sqLiteDatabase != null) {
            // Keyed by roomId, so each room has at most one stored image; its bytes go in the BLOB
            // column.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_ROOM_IMAGE +
                    "( " + KEY_ROOM_ID + " TEXT PRIMARY KEY, "
                    + KEY_IMAGE_DETAIL + " BLOB)");
        }

        //DTH Tables and columns

        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DTH_META_DATA +
                    "( " + KEY_META_DATE + " TEXT, "
                    + KEY_START_DATE + " TEXT, "
                    + KEY_END_DATE + " TEXT, "
                    + KEY_META_START_TIME + " TEXT, "
                    + KEY_META_END_TIME + " TEXT, "
                    + KEY_GUIDE_CATEGORIES + " TEXT)");
        }


        if (sqLiteDatabase != null) {
            // program has no key; every insert adds a row even when the date, channel and start
            // time match an existing one.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_PROGRAM +
                    "( " + KEY_DATE + " TEXT, "
                    + KEY_CATEGORY + " TEXT, "
                    + KEY_CHANNEL_NAME + " TEXT, "
                    + KEY_PROGRAM_NAME + " TEXT, "
                    + KEY_START_TIME + " TEXT, "
                    + KEY_END_TIME + " TEXT, "
                    + KEY_SYNOPSIS + " TEXT, "
                    + KEY_START_MILI + " NUMBER, "
                    + KEY_END_MILI + " NUMBER, "
                    + KEY_PROGRAM_URL + " TEXT, "
                    + KEY_PROGRAM_THUMBNAIL_URL + " TEXT, "
                    + KEY_PROGRAM_GENRE + " TEXT, "
                    + KEY_PROGRAM_FLAG + " INTEGER DEFAULT 0)");
        }

        if (sqLiteDatabase != null) {
            // lockData is keyed by the (deviceId, serialNumber) pair, so one device can hold a row
            // for each lock serial number.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LOCK_DATA +
                    "( " + KEY_DEVICE_ID + " TEXT, "
                    + KEY_SERIAL_NUMBER + " TEXT, "
                    + KEY_LOCK_USERID + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_USER_NAME + " TEXT, "
                    + KEY_LOCK_TWO_WAY_AUTH_PIN + " TEXT, "
                    + KEY_FLAG_STATUS + " TEXT, PRIMARY KEY(" + KEY_DEVICE_ID + "," + KEY_SERIAL_NUMBER + "))");
        }

        if (sqLiteDatabase != null) {
            // Unlike the other statements, this one uses single-quoted defaults and NOT NULL on
            // the four light columns.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LOCK_SETTINGS + "(" + KEY_SERIAL_NUMBER + " TEXT PRIMARY KEY," +
                    KEY_LOCK_LIGHT_START_TIME + " TEXT NOT NULL DEFAULT 'NA'," +
                    KEY_LOCK_LIGHT_END_TIME + " TEXT NOT NULL DEFAULT 'NA'," +
                    KEY_LOCK_LIGHT_DURATION + " TEXT NOT NULL DEFAULT 'NA'," +
                    KEY_LOCK_LIGHT_STATUS + " TEXT NOT NULL DEFAULT '0'," +
                    KEY_LOCK_PASSAGE_MODE + " INTEGER DEFAULT 0," +
                    KEY_LOCK_CONTROL_VOLUME + " INTEGER DEFAULT 0," +
                    KEY_LOCK_TWO_WAY_AUTH_PIN_STATUS + " INTEGER DEFAULT 0," +
                    KEY_LOCK_VACCATION_MODE + " INTEGER DEFAULT 0," +
                    KEY_LOCK_DOOR_LIGHT + " INTEGER DEFAULT 0," +
                    KEY_FLAG_STATUS + " TEXT" +
                    ")");
        }

        if (sqLiteDatabase != null) {
            // Lock access flags are INTEGER DEFAULT 0, so a row inserted with only serialNumber
            // and lockUserId starts with every access type at 0.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LOCK_ACCESS_DATA +
                    "( " + KEY_SERIAL_NUMBER + " TEXT, "
                    + KEY_LOCK_USERID + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_USER_NAME + " TEXT, "
                    + KEY_LOCK_FINGERPRINT_1 + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_FINGERPRINT_2 + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_PASSCODE + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_PIN + " TEXT, "
                    + KEY_ENABLED + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_TEMP_ACCESS + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_APP + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_STATUS_PC + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_STATUS_FP + " INTEGER DEFAULT 0, "
                    + KEY_LOCK_TIME_SLOT + " TEXT, PRIMARY KEY(" + KEY_SERIAL_NUMBER + "," + KEY_LOCK_USERID + "))");
        }

        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DTH_RECENT_CHANNEL +
                    "( " + KEY_DTH_BRAND_NAME + " TEXT PRIMARY KEY, "
                    + KEY_DTH_RECENT_CHANNELS + " TEXT)");
        }

        if (sqLiteDatabase != null) {
            // The only table here whose columns all have defaults except the date, so an insert
            // with just dthProgDataDownDate yields 321, 999, 999, 999.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_DTH_DOWNLOAD_STATUS +
                    "( " + KEY_DTH_PROG_DATA_DOWN_PK + " INTEGER DEFAULT 321, "
                    + KEY_DTH_PROG_DATA_DOWN_DATE + " TEXT, "
                    + KEY_DTH_PROGRAM_DAY_ONE + " INTEGER DEFAULT 999, "
                    + KEY_DTH_PROGRAM_DAY_TWO + " INTEGER DEFAULT 999, "
                    + KEY_DTH_PROGRAM_DAY_THREE + " INTEGER DEFAULT 999)");
        }

        Log.d(TAG, "CREATING TABLE_DTH_DOWNLOAD_STATUS...");

        //region linkedAccountsData table
        if (sqLiteDatabase != null) {
            // linkedAccountsData is keyed by linkedEmail; deviceId and email are repeated per
            // linked address.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LINKED_ACCOUNTS_DATA +
                    "(" + KEY_DEVICE_ID + " TEXT,"
                    + KEY_EMAIL + " TEXT,"
                    + KEY_LINKED_EMAIL + " TEXT PRIMARY KEY,"
                    + KEY_LINKED_NICKNAME + " TEXT,"
                    + KEY_LINKED_PASSWORD + " TEXT)");
        }
        //endregion

        //region parentAccountsTable table
        if (sqLiteDatabase != null) {
            // parentAccountsTable keeps one row per email with a device id and nickname.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_PARENT_ACCOUNTS_TABLE +
                    "(" + KEY_DEVICE_ID + " TEXT,"
                    + KEY_EMAIL + " TEXT PRIMARY KEY,"
                    + KEY_DEVICE_NICK_NAME + " TEXT)");

        }
        //endregion

        //region lastResponseTime table
        if (sqLiteDatabase != null) {
            // One row per serialNumber. The defaults declared here fill every column except the
            // response method and time when an insert leaves them out.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_LAST_RESPONSE_TIME +
                    "(" + KEY_SERIAL_NUMBER + " TEXT PRIMARY KEY,"
                    + KEY_RESPONSE_METHOD + " TEXT,"
                    + KEY_RESPONSE_TIME + " TEXT,"
                    + KEY_ZBSEQ + " TEXT DEFAULT \"NA\","
                    + KEY_CYPARAM + " TEXT DEFAULT \"0,40,12,12,50,10,5,1\","
                    + KEY_AUPARAM + " TEXT DEFAULT \"0,0,1\","
                    + KEY_ZDP_THEME + " TEXT DEFAULT \"Warm\","
                    + KEY_TRIAC_DIMMING + " TEXT DEFAULT \"NA\","
                    + KEY_VERSION + " INTEGER DEFAULT 0)");
        }
        //endregion

        //region applianceWidget table
        if (sqLiteDatabase != null) {
            // Links a widget id to an appliance id and a status; see the key note beside
            // KEY_WIDGET_ID.
            sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_APPLIANCE_WIDGET +
                    "(" + KEY_APPLIANCE_ID + " TEXT,"
                    + KEY_WIDGET_ID + " TEXT PRIMARY KEY,"
                    + KEY_APPLIANCE_STATUS + " TEXT)");
        }
        //endregion
    }

    /**
     * The platform calls this when the stored version is below VERSION. It discards all data
     * instead of migrating rows, so after any upgrade every table is empty and must be refilled by
     * callers.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Logged under the "db==" tag rather than TAG, so filtering on TAG alone hides the upgrade
        // lines.
        Log.d("db==", "oldVersion == " + oldVersion + " newVersion == " + newVersion);
        // Only a strictly lower old version triggers the rebuild; any other pair of values falls
        // to the else branch and leaves the tables as they are.
        if (oldVersion < newVersion) {
            if (sqLiteDatabase != null) {
                // Each table built in onCreate has a DROP in this run of statements. A table added
                // to onCreate without a matching DROP here would still exist when onCreate runs
                // below, and its CREATE TABLE would throw.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MASTER);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLIANCES_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENE_CONTROLLER);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MODULE_TYPE);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICEID_STATUS);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_BRAND_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_REMOTE_IMAGES);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_REMOTE_TESTDATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_REMOTE_FAV_BUTTON);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_UI_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_REMOTE_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DTH_CHANNEL_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SCHEDULE_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GUEST_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_RULE_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_DATA);
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DTH_META_DATA);
            }


            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PROGRAM);
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCK_DATA);
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCK_SETTINGS);
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCK_ACCESS_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DTH_RECENT_CHANNEL);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_DTH_DOWNLOAD_STATUS);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LINKED_ACCOUNTS_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PARENT_ACCOUNTS_TABLE);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_RESPONSE_TIME);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SNS_TOKEN);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SCENE_DATA);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_IMAGE);
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APPLIANCE_WIDGET);
            }

            if (sqLiteDatabase != null) {
                // From here on the names are literal strings wrapped in single quotes, which
                // SQLite accepts as a table name in DROP TABLE. onCreate creates none of them, so
                // these statements only remove such tables from files that have them, and IF
                // EXISTS makes each one do nothing otherwise.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableMaster" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDoNotCleaar" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableAppliances" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableAcStatus" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableSchedule" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableScene" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableGuest" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDownload" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableProfile" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableAnalytics" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableACExcelData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableRooms" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableTVExcelData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableModuleActionCount" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDthChannelData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableBrandData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableSnsToken" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDTHExcelData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableRemoteImages" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "locationRules" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableProgram" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDthChannelImage" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDthMetaData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDthRecentChannel" + "'");
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableSceneController" + "'");
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableLockData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableLockSettings" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableLockAccessData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "curtainController" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableRemoteTestData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableHomeTheatreRemoteData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableProjectorRemoteData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableDvdPayerRemoteData" + "'");
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableRgb" + "'");
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableLastResponseTime" + "'");
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "'" + "tableAirCooler" + "'");
            }

            // Create tables again
            onCreate(sqLiteDatabase);
            // Reached only after onCreate returns; a failing CREATE throws before this log line.
            Log.d("db==", "all tables dropped and re created");
        } else {
            // The tables and their rows stay unchanged on this path.
            Log.d("db==", "tables not dropped");
        }
    }

    // Kotlin callers reach the Companion through these, as DatabaseHelper.getInstance(...).
    public static DatabaseHelper getInstance(Context context, String DB_NAME) {
        // Delegates to the Companion, so both entry points return the same single instance under
        // the same first-call rule.
        return Companion.getInstance(context, DB_NAME);
    }
}
