/*
 * Gathers the constants the health service code shares: record kinds, event codes for Bluetooth,
 * healthcare-channel and device-connection handling, intent action and extra names, unit codes and
 * special measurement codes. The class holds no state; MeasurementData.DataSet reads the unit
 * codes to choose a unit label and the special codes to classify a reading.
 */
package com.samsung.health;

/**
 * Every member is static final with a constant initializer, so the compiler inlines each value
 * where it is used and the values can serve as switch case labels; code that refers to them only
 * sees a changed value once it is recompiled.
 */
public final class HealthServiceConstants {
    public static final int AGENT_INFO = 1000;
    public static final int MEASUREDATA = 1001;
    public static final int PMSTORE_DATA = 1002;
    public static final String EXTRA_BYTE_DATA_ARRAY="com.android.health.extra.data.array";

    /** Bluetooth channel engine event */
    public static final int EVENT_BLUETOOTH_SEND_DATA = 300;
    /**
     * The event codes in this file differ from one another across groups as well as within each
     * commented group, so a single switch over an event int can tell any two of them apart.
     */
    public static final int EVENT_BLUETOOTH_HEALTHCARE = 21;
    public static final int EVENT_BLUETOOTH_CONTROLLER = 22;

    /** Bluetooth inquiry event */
    public static final int EVENT_BLUETOOTH_INQUIRY_DATA = 61;
    public static final int EVENT_BLUETOOTH_INQUIRY_COMPLETE = 62;
    public static final int EVENT_BLUETOOTH_PASSKEY_REQUEST = 63;

    /** Bluetooth channel indication */
    public static final int EVENT_BLUETOOTH_CHANNEL_INDICATION = 64;
    //0:Undefined
    public static final int UNKNOWN_UNIT = 0;
    /**
     * Unit codes. DataSet.getUnit in MeasurementData has a case for each of them and for
     * UNKNOWN_UNIT, so the values must stay distinct or that switch no longer compiles;
     * DIM_KILO_G, for example, gives "kg".
     */
    public static final int DIM_X_M = 1280;
    public static final int DIM_X_M_PER_MIN = 6560;
    public static final int DIM_X_INCH_PER_MIN = 6720;
    public static final int DIM_INCH = 1376;
    public static final int DIM_X_STEP = 6656;
    public static final int DIM_X_STEP_PER_MIN = 6752;
    public static final int DIM_X_FOOT = 1344;
    public static final int DIM_X_FOOT_PER_MIN = 6688;
    public static final int DIM_CENTI_M = 1297;
    public static final int DIM_KG_PER_M_SQ = 1952;
    public static final int DIM_MMHG = 3872;
    public static final int DIM_X_G = 1728;
    public static final int DIM_KILO_PASCAL = 3843;
    public static final int DIM_PERCENT = 544;
    public static final int DIM_X_CAL = 6784 ;
    public static final int DIM_X_JOULES = 3968 ;
    public static final int DIM_X_WATT = 4032 ;
    public static final int DIM_HR = 2240;
    public static final int DIM_MIN = 2208;
    public static final int DIM_MILLI_G_PER_DL = 2130;
    public static final int DIM_MILLI_MOLE_PER_L = 4722;
    public static final int DIM_DAY = 2272;
    public static final int DIM_YR = 2368;
    public static final int DIM_ANG_DEG = 736;
    public static final int DIM_RESP_PER_MIN = 2784;
    public static final int DIM_DEGC = 6048 ;
    public static final int DIM_MILLI_L = 1618;
    public static final int DIM_MILLI_G = 1746;
    public static final int DIM_RPM = 6816 ;
    public static final int DIM_BEAT_PER_MIN = 2720;
    public static final int DIM_FAHR = 4416;
    public static final int DIM_KILO_G = 1731;
    public static final int DIM_LB = 1760;
    public static final int DIM_DIMLESS = 512;

    /**
     * checkSpecialType compares these with the reading's absolute value cut to an int, for every
     * type except body weight: -2046.0 becomes 2046 and is classed as infinity, and 2047.6 becomes
     * 2047 and is classed as NaN.
     */
    public static final int SPECIAL_VALUE_NAN = (2047);
    public static final int SPECIAL_VALUE_NRES = (2048);
    public static final int SPECIAL_VALUE_INFINITY = (2046);
    public static final int SPECIAL_VALUE_NEGATIVE_INFINITY = (2050);
    public static final int SPECIAL_VALUE_RESERVED = (2049);

    /** Weight special code */
    public static final int SPECIAL_VALUE_WEIGHT_NAN = (8388607);
    /**
     * The weight set replaces the set above only when the type is
     * ContinuaDefines.MASS_BODY_ACTUAL; for that type a value of 2047 is left unflagged, while
     * 8388607 is classed as NaN.
     */
    public static final int SPECIAL_VALUE_WEIGHT_NRES = (8388608);
    public static final int SPECIAL_VALUE_WEIGHT_INFINITY = (8388606);
    public static final int SPECIAL_VALUE_WEIGHT_NEGATIVE_INFINITY = (8388610);
    public static final int SPECIAL_VALUE_WEIGHT_RESERVED = (8388609);

    public static final int EVENT_HEALTHCARE_GETDATA = 200;
    public static final int EVENT_HEALTHCARE_CHANNEL_RELEASE = 201;
    public static final int EVENT_HEALTHCARE_CHANNEL_CREATED = 202;
    public static final int EVENT_HEALTHCARE_CHANNEL_ABORTED = 203;

    public static final String ACTION_SEND_DATA_TO_AGENT = "com.samsung.health.action.send.data.to.agent";
    public static final String ACTION_EVENT_REPORT_STARTED = "com.samsung.health.action.event.report.started";

    public static final int EVENT_DEV_CONNECT = 11;
    public static final int EVENT_DEV_DISCONNECT = 12;
    public static final int EVENT_DEV_STATUS = 13;

    public static final int EVENT_DEV_CONNECT_SUCCESS = 41;
    public static final int EVENT_DEV_CONNECT_FAIL = 42;
    public static final int EVENT_DEV_CONNECT_CANCEL = 43;

    public static final int EVENT_DEV_DISCONNECT_SUCCESS = 51;
    public static final int EVENT_DEV_DISCONNECT_FAIL = 52;
}
