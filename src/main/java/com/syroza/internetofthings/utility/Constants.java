/*
 * Gathers the string and integer literals shared by the app: command and appliance names, default
 * status strings, JSON message templates, request and notification codes, timeouts, and theme and
 * layout names. Several string constants also serve as keys of the static HashMaps at the end.
 * Those maps turn appliance, group, scene and room keys into either theme attribute ids (R.attr)
 * or drawable ids (R.drawable). The maps, plus two private values, are also reachable through
 * getters on the nested Companion, which return the same static objects. Each map is built once
 * during class initialisation and stays mutable.
 */
package com.syroza.internetofthings.utility;

import com.syroza.internetofthings.R;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.HashMap;

import kotlin.text.Regex;

/**
 * This class defines all the constants used throughout the app
 */
public final class Constants {

    public static final String IOT = "iot";
    /**
     * Command names are matched as exact, case-sensitive text, so the '+' and '-' suffixes and
     * embedded spaces (SKIP_FORWARD is 'SKIP FORWARD') are part of the value, and CHANNEL_PLUS and
     * CHANNELUP are different strings.
     */
    public static final String CHANNEL_MINUS = "CHANNEL-";
    public static final String CHANNEL_PLUS = "CHANNEL+";
    public static final String VOLUME_MINUS = "VOLUME-";
    public static final String VOLUME_PLUS = "VOLUME+";
    public static final String ONE = "ONE";
    /**
     * VOLUME_UP and VOLUMEUP hold identical text, so String.equals treats either constant as the
     * same command; VOLUMEDOWN and VOLUME_DOWN below behave the same way.
     */
    public static final String VOLUME_UP = "VOLUMEUP";
    public static final String VOLUMEUP = "VOLUMEUP";
    public static final String MUTE = "MUTE";
    public static final String POWER = "POWER";
    public static final String PAUSE = "PAUSE";
    public static final String PLAY = "PLAY";
    public static final String GUIDE = "GUIDE";
    public static final String NEXT = "NEXT";
    public static final String MENU = "MENU";
    public static final String ENTER = "ENTER";
    public static final String SELECT = "SELECT";
    public static final String CHANNELUP = "CHANNELUP";
    public static final String CHANNELDOWN = "CHANNELDOWN";
    public static final String VOLUMEDOWN = "VOLUMEDOWN";
    public static final String VOLUME_DOWN = "VOLUMEDOWN";
    public static final String INPUT = "INPUT";
    public static final String STOP = "STOP";
    public static final String INFO = "INFO";
    public static final String SKIP_FORWARD = "SKIP FORWARD";
    public static final String RETURN = "RETURN";
    public static final String SKIP_REWIND = "SKIP REWIND";
    public static final String REWIND = "REWIND";
    public static final String EXIT = "EXIT";
    public static final String LEFT = "LEFT";
    public static final String UP = "UP";
    public static final String SWING = "SWING";
    public static final String DOWN = "DOWN";
    public static final String RIGHT = "RIGHT";
    public static final String MEDIUM = "MEDIUM";
    /**
     * These labels are mixed case, unlike the upper-case command names, so
     * "Permanent".equals("PERMANENT") is false and comparisons must use the text exactly as
     * declared.
     */
    public static final String PERMANENT = "Permanent";
    public static final String TEMPORARY = "Temporary";
    public static final String TIME_BOUND = "Time Bound";
    public static final String HIGH = "HIGH";
    public static final String LOW = "LOW";
    /**
     * FAN is 'Fan' while AC_FAN further down is 'FAN': equals keeps them apart, but
     * equalsIgnoreCase would not. FAN and the group names that follow are keys of
     * applianceGroupImageHashMap.
     */
    public static final String FAN = "Fan";
    public static final String WIRED_CHANNELS = "Wired channels";
    public static final String WIRELESS_CHANNELS = "Wireless channels";
    public static final String LIGHTS = "Lights";
    public static final String POWER_APPLIANCES = "Power appliances";
    public static final String RGB_LIGHTS = "RGB Lights";
    public static final String CURTAINS = "Curtains";
    public static final String POWER_ON = "POWER ON";
    public static final String POWER_OFF = "POWER OFF";
    public static final String MOODLIGHT = "MOODLIGHT";
    public static final String SWING_ON = "SWING ON";
    public static final String SWING_OFF = "SWING OFF";
    public static final String AC_ON = "AC ON";
    public static final String AC_OFF = "AC OFF";
    public static final String AC_FAN = "FAN";
    public static final String HELP = "HELP";
    /**
     * NULL is the four-letter text 'null', not the Java null reference. It equals what
     * String.valueOf returns for a null object, and comparing a possibly null variable needs
     * NULL.equals(x) to avoid a NullPointerException.
     */
    public static final String NULL = "null";
    /**
     * Two distinct int selectors, 0 and 1, so a single int can say which kind of favourite is
     * meant.
     */
    public static final int FAV_SCENE = 0;
    public static final int FAV_ROOM = 1;
    public static final String FAN_AUTO = "FAN AUTO";

    public static final String AUTO = "AUTO";
    /**
     * Each of these short codes holds its own name as its value (AC is 'AC', TV is 'TV'). AC, TV
     * and DTH are used below as keys of imageMap and iconMap.
     */
    public static final String CM = "CM";
    public static final String FA = "FA";
    public static final String RL = "RL";
    public static final String PM = "PM";
    public static final String RG = "RG";
    public static final String AC = "AC";
    public static final String SS = "SS";
    public static final String TV = "TV";
    public static final String TV_AV = "TV/AV";
    public static final String DTH = "DTH";
    public static final String ML = "ML";
    public static final String FAN_1 = "FAN 1";
    public static final String DL = "DL";
    public static final String BACK = "BACK";
    public static final String FAV = "FAV";
    public static final String ASK = "ASK";
    public static final String LI = "LI";
    public static final String WR = "WR";
    public static final String WL = "WL";
    /**
     * MDL holds the digit '2', not its own name; the text 'MDL' lives in MDL_STR, so the two are
     * not interchangeable in comparisons.
     */
    public static final String MDL = "2";
    public static final String MDL_STR = "MDL";
    /**
     * These full names are map keys too: DVD, HOME_THEATER and PROJECTOR in imageMap and iconMap,
     * and the power appliance names in powerLargeImageMap. HOME_THEATER's value is spelled
     * 'THEATRE', so lookups should use the constant rather than retyped text.
     */
    public static final String DVD = "DVD/BD PLAYER";
    public static final String HOME_THEATER = "HOME THEATRE";
    public static final String PROJECTOR = "PROJECTOR";
    public static final String DISPLAY_LIGHT = "DISPLAY LIGHT";
    public static final String HALOGEN_LIGHT = "HALOGEN LIGHT";
    public static final String GARDEN_LIGHT = "GARDEN LIGHT";
    public static final String NA = "NA";
    public static final String REFRIGERATOR = "REFRIGERATOR";
    public static final String WATER_MOTOR = "WATER MOTOR";
    public static final String SCENE = "SCENE";
    public static final String APPLIANCE = "APPLIANCE";
    public static final String CODE = "3";
    public static final String DEFAULT_AC_TEMP = "22";
    /**
     * The zero-filled placeholders below have different lengths, so each fits only where its exact
     * width is expected; swapping one for another changes the length of the text it fills.
     */
    public static final String DEFAULT_ROOM = "0000000000";
    public static final String EMPTY_TEMPORARY = "000000000000";
    public static final String EMPTY_TIMEBOUND = "000000000000000";
    public static final String NO_TIMEBOUND = "000000000000000000000000000000";
    public static final String NO_TIMESLOT = "000000000000000000000000000000000000000000";
    public static final String KEY_MESSAGE = "Message";
    public static final String AC_PARAMS = "ACParams";
    public static final String SERVER_IP = "192.168.4.1";
    public static final String DUPLICATE_IDS = "DuplicateIds";
    public static final String FETCH_FROM_CAMERA = "fetchFromCamera";
    public static final String CANCEL_RULE_BROADCAST = "CANCELRULE";
    public static final String EVERYDAY = "Everyday";
    public static final String GEYSER = "GEYSER";
    public static final String COMING_IN = "COMING IN";
    public static final String AC_MAINS = "AC MAINS";
    public static final String GOING_OUT = "GOING OUT";
    /**
     * Rule type codes 1000 and 2000; as compile-time constants they can serve as switch case
     * labels.
     */
    public static final int RULE_TYPE_PLAY_A_SCENE = 1000;
    public static final int RULE_TYPE_APPLIANCE = 2000;
    public static final String EXECUTE_RULE_BROADCAST = "EXECUTERULE";
    /**
     * Notification id. NotificationManager replaces a showing notification that has the same id,
     * and this value, RULE_NOTIFICATION_FOR_OUT and RULE_NOTIFICATION_FOR_IN are all different, so
     * the three can be shown side by side.
     */
    public static final int RULE_FINAL_NOTIFICATION = 6978310;
    /**
     * Intent actions prefixed with the app's package name, which keeps them apart from other apps'
     * actions; CANCEL_RULE_BROADCAST and EXECUTE_RULE_BROADCAST have no such prefix.
     */
    public static final String CONFIRM_ACTION = "com.syroza.internetofthings.CONFIRM_ACTION";
    public static final String CANCEL_ACTION = "com.syroza.internetofthings.CANCEL_ACTION";
    //grid layout type
    public static final String LAYOUT_TYPE_2GRID = "2GRID";
    public static final String LAYOUT_TYPE_3GRID = "3GRID";
    public static final String LAYOUT_TYPE_LIST = "LIST";
    /**
     * Fixed JSON documents of the form {"state":{"desired":{KEY:VALUE}}}, each with a single key.
     * PING_MESSAGE and PING_STAT_MESSAGE differ only in the PING value, 'ping' versus 'pingstat'.
     */
    public static final String PING_MESSAGE = "{\"state\":{\"desired\":{\"PING\":\"ping\"}}}";
    public static final String CONF_MESSAGE = "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}";
    public static final String CODE_OK_MESSAGE = "{\"state\":{\"desired\":{\"code\":\"ok\"}}}";
    public static final String SOURCE = "SOURCE";
    public static final String NEW_LANGUAGE = "NEW_LANGUAGE";
    public static final String OLD_LANGUAGE = "OLD_LANGUAGE";
    public static final String ACTIVITY_RECREATE_REASON = "ACTIVITY_RECREATE_REASON";
    public static final String LANGUAGE_CHANGE = "LANGUAGE_CHANGE";
    /**
     * Request codes come back through onActivityResult and onRequestPermissionsResult, so codes
     * that reach the same callback need values that differ.
     */
    public static final int NAVIGATION = 1100;
    public static final int LOCATION_PERMISSION = 1111;
    public static final int CAMERA_PERMISSION = 3333;
    public static final int WRITE_EXTERNAL_PERMISSION = 2222;
    public static final int REQUEST_CROPPED_IMAGE = 1000;
    public static final int REQUEST_CAMERA_IMAGE = 2000;
    public static final int REQUEST_GALLERY_IMAGE = 3000;
    /**
     * Must match the last path segment of ROOM_IMAGE_S3_BUCKET_URL, which ends with this same
     * bucket name.
     */
    public static final String ROOM_IMAGE_S3_BUCKET_NAME = "userroomimages";
    public static final String SERIAL_NUMBER = "Serial Number";
    public static final String DEFAULT_DOWNLOAD_FLAG_VAL = "00000000000";
    public static final String FILE_C = "filc";
    public static final String RAW_C = "rawc";
    public static final int REQUEST_CHECK_SETTINGS = 1000;
    public static final String SAVR_OK = "SAVR-OK";
    /**
     * The message is split around an appliance name. PART_ONE has no trailing space and PART_TWO
     * starts with 'appliance', so spaces must be added when joining, e.g. 'The' + ' ' + name + ' '
     * + PART_TWO.
     */
    public static final String GSM_NOTIFICATION_MESSAGE_PART_ONE = "The";
    public static final String GSM_NOTIFICATION_MESSAGE_PART_TWO = "appliance is turned on and is not being used. Do you want to switch it off?";
    public static final int RULE_NOTIFICATION_FOR_OUT = 782392;
    public static final String PING_STAT_MESSAGE = "{\"state\":{\"desired\":{\"PING\":\"pingstat\"}}}";
    public static final String GEOFENCE_REQUEST_ID = "ZEMOTE_GEOFENCE";
    public static final int RULE_NOTIFICATION_FOR_IN = 156697823;
    //SNS Token Preference
    public static final String SNS_TOKEN_PREFERENCE = "SNS_TOKEN_PREFERENCE";
    //Notification Ids
    public static final String NOTIFICATION_ID = "NotificationId";
    public static final int SCHEDULE_AN_APPLIANCE = 100;
    public static final String ENTRY_WAY = "passage";
    public static final String LIGHT_KEY = "L";
    public static final String FAN_KEY = "F";
    public static final int TYPE_MOODLIGHT = 34;
    public static final int TYPE_RL = 35;
    public static final int TYPE_RG = 36;
    // Room icons category
    public static final String KITCHEN = "kitchen";
    public static final String POWER_KEY = "G";
    public static final String DEFAULT_SCHEDULE_AC_STATUS = "02200";
    public static final String BALCONY = "balcony";
    public static final String BEDROOM_1 = "bedroom_1";
    public static final String BEDROOM_2 = "bedroom_2";
    public static final String BEDROOM_3 = "bedroom_3";
    public static final String BEDROOM_4 = "bedroom_4";
    public static final String DINNING_ROOM = "dining_room";
    public static final String DRAWING_ROOM = "drawing_room";
    public static final String GARAGE = "garage";
    public static final String GARDEN = "garden";
    public static final String LIVING_ROOM = "living_room";
    public static final String MASTER_BEDROOM = "bedroom";
    public static final String STUDY_ROOM = "study_room";
    public static final String BATHROOM = "bathroom";
    public static final String ROOM_DATA = "otherRoom";
    // Scene ROOM Icons
    public static final String MORNING = "morning";
    public static final String AFTERNOON = "afternoon";
    public static final String EVENING = "evening";
    public static final String NIGHT = "night";
    public static final String AWAY = "away";
    public static final String PARTY = "party";
    public static final String ROMANTIC = "romantic";
    public static final String COOL = "cool";
    public static final String HEAT = "heat";
    public static final String TELEVISION = "television";
    public static final String DINNER = "dinner";
    public static final String NO_CHANNEL_SELECTED = "NO CHANNEL SELECTED";
    /**
     * The off status is three comma-separated three-digit fields. The scene forms add a leading
     * one-digit field, '1' in the on form and '0' in the off form, e.g. '1,000,000,000'.
     */
    public static final String SCENE_MOODLIGHT_ON_STATUS = "1,000,000,000";
    public static final String SCENE_MOODLIGHT_OFF_STATUS = "0,000,000,000";
    public static final String MOODLIGHT_OFF_STATUS = "000,000,000";
    /**
     * Together with TYPE_MOODLIGHT, TYPE_RL and TYPE_RG above (34 to 36), these appliance type
     * codes take 17 to 25, 32, 33, 37 and 85. All sixteen values differ, so a switch can send each
     * code to its own branch.
     */
    public static final int TYPE_LIGHT = 17;
    public static final int TYPE_FAN = 18;
    public static final int TYPE_DIMMABLE_LIGHT = 19;
    public static final int TYPE_POWER = 20;
    public static final int TYPE_CURTAIN = 21;
    public static final int TYPE_PROJECTOR = 22;
    public static final int TYPE_HOME_THEATRE = 23;
    public static final int TYPE_AC = 24;
    public static final int TYPE_TV = 25;
    public static final int TYPE_DTH = 32;
    public static final int TYPE_DVD_PLAYER = 33;
    public static final int TYPE_TUNABLE_LIGHT = 85;
    public static final int TYPE_NO_REMOTE = 37;
    // Brand and provider names related constants
    public static final String BRAND_AIRTEL = "Airtel";
    public static final String BRAND_TATASKY = "TataSky";
    /**
     * Provider codes are six-digit strings rather than ints, so they are compared as text and keep
     * their exact form.
     */
    public static final String AIRTEL = "500300";
    public static final String TATASKY = "300400";
    public static final String OTHER_BRANDS = "500300";
    public static final String OTHER_BRAND_DTH = "900900";
    public static final String OTHER = "Other";
    // shortcut buttons
    public static final String STCT_POWER = "Power";
    public static final String STCT_POWER_ON = "Power on";
    public static final String STCT_POWER_OFF = "Power off";
    public static final String STCT_INPUT = "Input";
    public static final String STCT_MUTE = "Mute";
    public static final String STCT_POWER_TV = "Power (TV)";
    public static final String STCT_GUIDE = "Guide";
    public static final String STCT_BACK = "Back";
    public static final String STCT_OK = "OK";
    public static final String STCT_SWING = "Swing";
    public static final String STCT_PAUSE = "Pause";
    public static final String STCT_PLAY = "Play";
    public static final String STCT_STOP = "Stop";
    public static final String STCT_CHANNEL_FORWARD = "Channel forward";
    public static final String STCT_CHANNEL_BACKWARD = "Channel backward";
    public static final String STCT_VOLUME_INCREASE = "Volume increase";
    public static final String STCT_VOLUME_DECREASE = "Volume decrease";
    public static final String STCT_FORWARD_LEFT = "Forward left";
    public static final String STCT_FORWARD_RIGHT = "Forward right";
    public static final String STCT_FAST_FORWARD_LEFT = "Fast forward left";
    public static final String STCT_FAST_FORWARD_RIGHT = "Fast forward right";
    public static final String STCT_AC_TEMP = "AC temp";
    public static final String STCT_AC_SPEED = "AC speed";
    /**
     * DEFAULT_AC_STATUS and DEFAULT_SCHEDULE_AC_STATUS hold the same five characters. This scene
     * default differs from them only in its first character, 'a' instead of '0'.
     */
    public static final String DEFAULT_SCENE_AC_STATUS = "a2200";
    public static final String DEFAULT_AC_STATUS = "02200";
    // Geofence code
    public static final String GEOFENCE_TEST_TAG = "GeofenceTest";
    public static final String DELETED_STRING = "#%@delete";
    public static final String AWSS = "awss";
    public static final String TCP = "tcp";
    public static final String TEMP = "temp";
    public static final String CONNECTED = "connected";
    public static final String DISCONNECTED = "disconnected";
    /**
     * These templates build a desired-state message around PING. IOT_MSG_START ends with an
     * opening quote, so the added text starts at the key name: START + KEY":"VAL" + IOT_MSG_END
     * gives {"state":{"desired":{"PING":"ping","KEY":"VAL"}}}. IOT_RESEND_MSG_START stops at the
     * comma, so its added text must supply its own opening quote. IOT_MSG_END closes all three
     * objects.
     */
    public static final String IOT_MSG_START = "{\"state\":{\"desired\":{\"PING\":\"ping\",\"";
    public static final String IOT_MSG_END = "}}}";
    public static final String IOT_RESEND_MSG_START = "{\"state\":{\"desired\":{\"PING\":\"ping\",";
    public static final String REMOTE_MSG_LAST_NUMBER = "1";
    public static final String SHORTCUT_BTN_MSG_LAST_NUMBER = "0";
    public static final String PASSAGE_MODE_ALWAYS = "Always";
    public static final String PASSAGE_MODE_1_HR = "1hr";
    public static final String PASSAGE_MODE_4_HR = "4hr";
    public static final String PASSAGE_MODE_12_HR = "12hr";
    public static final String PASSAGE_MODE_24_HR = "24hr";
    public static final String CALL_FROM = "callFrom";
    public static final String CALL_FROM_SNS = "com.syroza.internetofthings.CALL_FROM_SNS";
    public static final String ADD_NEW_DEVICE = "addNewDevice";
    public static final String POSITION = "position";
    /**
     * Declared long, the type Android's vibration API uses for durations in milliseconds.
     */
    public static final long VIBRATION_MS = 50;
    /**
     * Seven characters, all '1'.
     */
    public static final String ALL_DAY_SELECTED = "1111111";
    public static final String CLASSIC_THEME = "Classic";
    public static final String WARM_THEME = "Warm";
    public static final String COOL_THEME = "Cool";
    public static final String CLASSIC_COOL_THEME = "Classic cool";
    public static final String CLASSIC_WARM_THEME = "Classic warm";
    /**
     * The length is kept as a zero-padded two-character string, '07', rather than as an int.
     */
    public static final String CURTAIN_TCP_MESSAGE_LENGTH = "07";
    public static final String THEME_CLASIC = "Classic 3D";
    public static final String THEME_MINIMAL_CLASIC = "Classic Flat";
    public static final String THEME_SUNSET = "Sunset 3D";
    public static final String THEME_MINIMAL_SUNSET = "Sunset Flat";
    public static final String THEME_MINIMAL_SUNSET_LINE = "Sunset Line";
    public static final int SOCKET_TIMEOUT = 8000; // 8 sec
    public static final int SOCKET_TIMEOUT_2 = 5000; // 5 sec
    public static final int SOCKET_TIMEOUT_FOR_CONFIG = 3000; // 3sec
    public static final int SCHEDULE_A_SCENE = 110;
    public static final String ROOM_IMAGE_S3_BUCKET_URL = "https://s3.ap-south-1.amazonaws.com/userroomimages";
    public static final int LOCK_OFFLINE = 205;
    public static final int LOCK_RECONFIGURED = 100;
    public static final int LOCK_SUCCESS = 210;
    public static final String TYPE = "type";
    public static final int SERVER_PORT = 50505;
    /**
     * 120000 ms is 2 minutes, 15 times SOCKET_TIMEOUT.
     */
    public static final int SOCKET_TIMEOUT_FOR_LOCK = 120000;
    public static final String IN = "IN";
    public static final String OUT = "OUT";

    /**
     * The single Companion instance; because Companion's constructor is private, Java callers
     * reach the getters through this field. It is created before the maps below, but that does no
     * harm, since the getters read the static fields only when called.
     */
    public static final Companion Companion = new Companion();

    /**
     * Maps appliance keys to theme attribute ids (R.attr), not drawables. The id must be resolved
     * against the current theme, e.g. with Theme.resolveAttribute, so the image can vary by theme.
     * MapsKt.hashMapOf puts the Kotlin Pairs built by TuplesKt.to into a new mutable HashMap.
     */
    public static final java.util.HashMap<String, Integer> imageMap
            = MapsKt.hashMapOf(
            TuplesKt.to(Constants.AC, R.attr.acImageLarge),
            TuplesKt.to(Constants.TV, R.attr.tvImageLarge),
            TuplesKt.to(Constants.DTH, R.attr.dthImageLarge),
            TuplesKt.to(PROJECTOR, R.attr.projectorImageLarge),
            TuplesKt.to(HOME_THEATER, R.attr.homeTheaterImageLarge),
            TuplesKt.to(DVD, R.attr.dvdImageLarge)
    );
    /**
     * Maps power appliance names to theme attributes for their 'on' images. A key that is missing
     * here returns null from get, and unboxing that null straight into an int throws a
     * NullPointerException.
     */
    public static final java.util.HashMap<String, Integer> powerLargeImageMap
            = MapsKt.hashMapOf(
            TuplesKt.to(GEYSER, R.attr.geyserOnImage),
            TuplesKt.to(AC_MAINS, R.attr.acMainsOnImage),
            TuplesKt.to(HALOGEN_LIGHT, R.attr.halogenOnImage),
            TuplesKt.to(DISPLAY_LIGHT, R.attr.displayLightOnImage),
            TuplesKt.to(GARDEN_LIGHT, R.attr.gardenOnImage),
            TuplesKt.to(REFRIGERATOR, R.attr.fridgeOnImage),
            TuplesKt.to(WATER_MOTOR,R.attr.waterMotorOnImage)
    );
    /**
     * Has the same six keys as imageMap but maps them to icon attributes, so one key picks both
     * pictures: iconMap.get(TV) gives R.attr.tvIcon and imageMap.get(TV) gives
     * R.attr.tvImageLarge.
     */
    public static final java.util.HashMap<String, Integer> iconMap
            = MapsKt.hashMapOf(
            TuplesKt.to(Constants.AC, R.attr.acIcon),
            TuplesKt.to(Constants.TV, R.attr.tvIcon),
            TuplesKt.to(Constants.DTH, R.attr.dthIcon),
            TuplesKt.to(PROJECTOR, R.attr.projectorIcon),
            TuplesKt.to(HOME_THEATER, R.attr.homeTheatreIcon),
            TuplesKt.to(DVD, R.attr.dvdPlayerIcon)
    );
    /**
     * WIRED_CHANNELS and WIRELESS_CHANNELS both map to R.attr.irRemotesIcon, so those two groups
     * share one picture.
     */
    public static final java.util.HashMap<String, Integer> applianceGroupImageHashMap
            = MapsKt.hashMapOf(
            TuplesKt.to(LIGHTS, R.attr.lightOnImage),
            TuplesKt.to(FAN, R.attr.fanColoured),
            TuplesKt.to(WIRED_CHANNELS, R.attr.irRemotesIcon),
            TuplesKt.to(WIRELESS_CHANNELS, R.attr.irRemotesIcon),
            TuplesKt.to(POWER_APPLIANCES, R.attr.powerModuleIcon),
            TuplesKt.to(CURTAINS, R.attr.curtainIcon),
            TuplesKt.to(RGB_LIGHTS, R.attr.redLightIcon),
            TuplesKt.to(MOODLIGHT, R.attr.moodlightIcon)
    );
    /**
     * Scene keys map to drawable ids (R.drawable), which need no theme resolution, unlike the
     * R.attr maps above; GARDEN here gives R.drawable.garden_lights.
     */
    public static final HashMap<String, Integer> sceneImageMap
            = MapsKt.hashMapOf(
            TuplesKt.to(MORNING, R.drawable.morning),
            TuplesKt.to(AFTERNOON, R.drawable.afternoon),
            TuplesKt.to(EVENING, R.drawable.evening),
            TuplesKt.to(NIGHT, R.drawable.night),
            TuplesKt.to(AWAY, R.drawable.away),
            TuplesKt.to(PARTY, R.drawable.party_time),
            TuplesKt.to(ROMANTIC, R.drawable.romantic),
            TuplesKt.to(GARDEN, R.drawable.garden_lights),
            TuplesKt.to(COOL, R.drawable.cool_mode),
            TuplesKt.to(HEAT, R.drawable.heat_mode),
            TuplesKt.to(TELEVISION, R.drawable.television),
            TuplesKt.to(DINNER, R.drawable.dinner_time)
    );

    /**
     * Covers ENTRY_WAY and every room key above except ROOM_DATA, so get('otherRoom') returns
     * null; GARDEN here gives R.drawable.garden.
     */
    public static final HashMap<String, Integer> roomImageMap
            = MapsKt.hashMapOf(
            TuplesKt.to(BALCONY, R.drawable.balcony),
            TuplesKt.to(BATHROOM, R.drawable.bathroom),
            TuplesKt.to(BEDROOM_1, R.drawable.bedroom1),
            TuplesKt.to(BEDROOM_2, R.drawable.bedroom2),
            TuplesKt.to(BEDROOM_3, R.drawable.bedroom3),
            TuplesKt.to(BEDROOM_4, R.drawable.bedroom4),
            TuplesKt.to(DINNING_ROOM, R.drawable.dinning_room1),
            TuplesKt.to(DRAWING_ROOM, R.drawable.drawing_room),
            TuplesKt.to(ENTRY_WAY, R.drawable.entry_way),
            TuplesKt.to(GARAGE, R.drawable.garage),
            TuplesKt.to(GARDEN, R.drawable.garden),
            TuplesKt.to(KITCHEN, R.drawable.kitchen),
            TuplesKt.to(LIVING_ROOM, R.drawable.living_room1),
            TuplesKt.to(MASTER_BEDROOM, R.drawable.master_bedroom1),
            TuplesKt.to(STUDY_ROOM, R.drawable.study_room)
    );
    /**
     * Ends in a literal dollar sign, the same separator CUSTOM_BTN_REGEX expects after its digit.
     * As a plain String the '$' needs no escaping, unlike in the regex.
     */
    private static final String INPUT_STR = "INPUT$";
    /**
     * Compiled once at class load. The pattern needs 'CUSTOM', one digit from 1 to 4, a literal
     * '$', then any characters except line breaks. Under Regex.matches, 'CUSTOM3$Lamp' matches,
     * while 'CUSTOM5$Lamp' and 'CUSTOM3Lamp' do not.
     */
    private static final Regex CUSTOM_BTN_REGEX
            = new Regex("CUSTOM[1234]\\$.*");

    /**
     * Rounded versions of sceneImageMap with the same twelve keys; the map is private, so other
     * classes reach it through Companion.getSceneRoundedImageMap().
     */
    private static final HashMap<String, Integer> sceneRoundedImageMap
            = MapsKt.hashMapOf(
            TuplesKt.to(MORNING, R.drawable.morning_rounded),
            TuplesKt.to(AFTERNOON, R.drawable.afternoon_rounded),
            TuplesKt.to(EVENING, R.drawable.evening_rounded),
            TuplesKt.to(NIGHT, R.drawable.night_rounded),
            TuplesKt.to(AWAY, R.drawable.away_rounded),
            TuplesKt.to(PARTY, R.drawable.party_time_rounded),
            TuplesKt.to(ROMANTIC, R.drawable.romantic_rounded),
            TuplesKt.to(GARDEN, R.drawable.garden_lights_rounded),
            TuplesKt.to(COOL, R.drawable.cool_mode_rounded),
            TuplesKt.to(HEAT, R.drawable.heat_mode_rounded),
            TuplesKt.to(TELEVISION, R.drawable.television_rounded),
            TuplesKt.to(DINNER, R.drawable.dinner_time_rounded)
    );

    /**
     * Each getter returns the static field itself, so a caller that adds or removes entries in a
     * returned map changes it for every other reader.
     */
    public static final class Companion {

        private Companion() {
            //Do nothing
        }

        public final java.util.HashMap<String, Integer> getImageMap() {
            return imageMap;
        }

        public final java.util.HashMap<String, Integer> getPowerLargeImageMap() {
            return powerLargeImageMap;
        }

        public final java.util.HashMap<String, Integer> getIconMap() {
            return iconMap;
        }

        public final java.util.HashMap<String, Integer> getApplianceGroupImageHashMap() {
            return applianceGroupImageHashMap;
        }

        public final HashMap<String, Integer> getSceneImageMap() {
            return sceneImageMap;
        }

        public final HashMap<String, Integer> getRoomImageMap() {
            return roomImageMap;
        }

        /**
         * This getter and getCUSTOM_BTN_REGEX are how other classes read the private INPUT_STR and
         * CUSTOM_BTN_REGEX values.
         */
        public final String getINPUT_STR() {
            return INPUT_STR;
        }

        public final Regex getCUSTOM_BTN_REGEX() {
            return CUSTOM_BTN_REGEX;
        }

        public final HashMap<String, Integer> getSceneRoundedImageMap() {
            return sceneRoundedImageMap;
        }
    }
}
