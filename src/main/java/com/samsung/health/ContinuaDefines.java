/*
 * Groups of int codes shared across the package: connection states, connectivity kinds, error
 * codes, measurement types, units, activity and field codes, profiles, statistics and special
 * values. These codes are passed through ContinuaAgentListener callbacks and the AgentInfo device
 * types. Values repeat across groups, so a number means something only together with the parameter
 * or group it belongs to. For example, 0 is UNKNOWN_TYPE, CONNECTED, UNKNOWN_UNIT and
 * SPECIAL_VALUE_TYPE_NONE, and 100 is both UNKNOWN_ERROR and ALT_GAIN.
 */
package com.samsung.health;

public final class ContinuaDefines {

    /**
     * Package-private and negative, so it is visible only inside com.samsung.health and differs
     * from every public code here.
     */
    static final int ERROR_MESSAGE_FLAG = -26;

    public static final int UNKNOWN_TYPE = 0;

    /**
     * States 0 to 2 reach onChannelStateChanged as its state argument.
     */
    public static final int CONNECTED = 0;

    public static final int DISCONNECTED = 1;

    public static final int CONNECTING = 2;

    /**
     * Connectivity values 1 and 2 reach every listener callback as connectivity; 1 is also
     * DISCONNECTED, so the two must not be mixed.
     */
    public static final int BLUETOOTH = 1;

    public static final int USB = 2;

    /**
     * Error codes 100 to 103 reach onHealthServiceError as errorCode.
     */
    public static final int UNKNOWN_ERROR = 100;

    public static final int TIME_OUT_ERROR = 101;

    public static final int WRONG_DATA_FORMAT = 103;

    /**
     * Declared after 103 but valued 102, so the codes run 100, 101, 102, 103 by value, not by the
     * order of declaration.
     */
    public static final int CONNECTION_ERROR = 102;

    // Measurement Type from Sensor Agent
    public static final int PULS_OXIM_PULS_RATE = 0x481A;
    /**
     * Measurement-type codes are written in hex and do not overlap the unit codes below.
     */
    public static final int PULS_OXIM_SAT_O2 = 0x4BB8;
    public static final int PULS_RATE_NON_INV = 0x482A;
    public static final int BODY_FAT = 0xE14C;
    public static final int MASS_BODY_ACTUAL = 0xE140;
    public static final int LEN_BODY_ACTUAL = 0xE144;
    public static final int RATIO_MASS_BODY_LEN_SQ = 0xE150;

    /**
     * The glucose sample types run from 0x71B8 to 0x71D4 in steps of 4; HBA1C and GLU_GEN lie
     * outside that run, so a range check over it misses them.
     */
    public static final int GLU_CAPILLARY_WHOLEBLOOD = 0x71B8;
    public static final int GLU_CAPILLARY_PLASMA = 0x71BC;
    public static final int GLU_VENOUS_WHOLEBLOOD = 0x71C0;
    public static final int GLU_VENOUS_PLASMA = 0x71C4;
    public static final int GLU_ARTERIAL_WHOLEBLOOD = 0x71C8;
    public static final int GLU_ARTERIAL_PLASMA = 0x71CC;
    public static final int GLU_CONTROL = 0x71D0;
    public static final int GLU_ISF = 0x71D4;
    public static final int HBA1C = 0x71DC;
    public static final int GLU_GEN = 0x7114;
    /**
     * The systolic, diastolic and mean parts follow the compound code at consecutive values 0x4A05
     * to 0x4A07.
     */
    public static final int PRESS_BLD_NONINV = 0x4A04;
    public static final int PRESS_BLD_NONINV_SYS = 0x4A05;
    public static final int PRESS_BLD_NONINV_DIA = 0x4A06;
    public static final int PRESS_BLD_NONINV_MEAN = 0x4A07;

    // Measurement Units from Sensor Agent
    public static final int DIM_DIMLESS = 0x0200;
    public static final int DIM_PERCENT = 0x0220;
    public static final int DIM_X_M = 0x0500;
    public static final int DIM_CENTI_M = 0x0511;
    public static final int DIM_X_FOOT = 0x0540;
    public static final int DIM_INCH = 0x0560;
    public static final int DIM_X_G = 0x06C0;
    public static final int DIM_KILO_G = 0x06C3;
    public static final int DIM_MILLI_G = 0x06D2;
    public static final int DIM_LB = 0x06E0;
    public static final int DIM_MMHG = 0x0F20;
    public static final int DIM_HR = 0x08C0;
    public static final int DIM_MIN = 0x08A0;
    public static final int DIM_BEAT_PER_MIN = 0x0AA0;
    public static final int DIM_X_WATT = 0x0fc0;
    public static final int DIM_FAHR = 0x1140;
    public static final int DIM_X_JOULES = 0x0f80;
    public static final int DIM_MILLI_L = 0x0652;
    public static final int DIM_DEGC = 0x17A0;
    public static final int DIM_YR = 0x0940;
    public static final int DIM_KILO_PASCAL = 0x0F03;
    public static final int DIM_KG_PER_M_SQ = 0x07A0;
    public static final int DIM_X_STEP = 0x1A00;
    public static final int DIM_X_FOOT_PER_MIN = 0x1A20;
    public static final int DIM_X_STEP_PER_MIN = 0x1A60;
    public static final int DIM_X_INCH_PER_MIN = 0x1A40;
    public static final int DIM_MILLI_MOLE_PER_L = 0x1272;
    public static final int DIM_MILLI_G_PER_DL = 0x0852;
    public static final int DIM_X_CAL = 0x1A80;
    public static final int DIM_X_M_PER_MIN = 0x19A0;
    public static final int DIM_RPM = 0x1AA0;
    public static final int DIM_RESP_PER_MIN = 0x0AE0;
    public static final int DIM_ANG_DEG = 0x02E0;
    public static final int DIM_DAY = 0x08E0;

    /**
     * Field codes in this block cover 100 to 127 with 118 unused and are declared out of numeric
     * order, so look them up by name.
     */
    public static final int ENERGY = 119;

    public static final int CAL_INGEST = 120;

    public static final int CAL_INGEST_CARB = 121;

    public static final int SUST_PA_THRESHOLD = 122;

    public static final int SESSION = 123;

    public static final int SUBSESSION = 124;

    public static final int ACTIVITY_TIME = 125;

    public static final int ACTIVITY_INTENSITY = 127;

    public static final int CAD = 111;

    public static final int HR = 114;

    public static final int POWER = 115;

    public static final int RESIST = 116;

    public static final int STRIDE = 117;

    public static final int AGE = 126;

    public static final int ALT = 102;

    public static final int ALT_GAIN = 100;

    public static final int ALT_LOSS = 101;

    /**
     * Time attribute codes run from 2439 to 2450 with gaps, and none equals any statistic or
     * special value.
     */
    public static final int ATTR_TIME_ABS = 2439;

    public static final int ATTR_TIME_BATT_REMAIN = 2440;

    public static final int ATTR_TIME_END_SEG = 2442;

    public static final int ATTR_TIME_PD_SAMP = 2445;

    public static final int ATTR_TIME_REL = 2447;

    public static final int ATTR_TIME_STAMP_ABS = 2448;

    public static final int ATTR_TIME_STAMP_REL = 2449;

    public static final int ATTR_TIME_START_SEG = 2450;

    public static final int ASC_TME_DIST = 104;

    public static final int DESC_TIME_DIST = 105;

    public static final int DISTANCE = 103;

    public static final int INCLINE = 112;

    public static final int HR_MAX_USER = 113;

    public static final int LATITUDE = 106;

    public static final int LONGITUDE = 107;

    /**
     * The eighteen activity codes fill 1000 to 1017 exactly once each, so a range check over 1000
     * to 1017 accepts every one.
     */
    public static final int ACT_MOTOR = 1002;

    public static final int ACT_LYING = 1003;

    public static final int ACT_SLEEP = 1004;

    public static final int ACT_PHYS = 1005;

    public static final int ACT_SUS_PHYS = 1006;

    public static final int ACT_ROW = 1014;

    public static final int ACT_STAIR = 1013;

    public static final int ACT_MULTIPLE = 1008;

    public static final int ACT_UNKNOWN = 1007;

    public static final int ACT_MONITOR = 1009;

    public static final int ACT_SKI = 1010;

    public static final int ACT_BIKE = 1012;

    public static final int ACT_RUN = 1011;

    public static final int ACT_REST = 1001;

    public static final int ACT_AMB = 1000;

    public static final int ACT_HOME = 1015;

    public static final int ACT_WORK = 1016;

    public static final int ACT_WALK = 1017;

    /**
     * Profile codes lie between 4100 and 4168 with gaps, so test membership one value at a time.
     */
    public static final int PROFILE_PULS_OXIM = 4100;

    public static final int PROFILE_BP = 4103;

    public static final int PROFILE_TEMP = 4104;

    public static final int PROFILE_GLUCOSE = 4113;

    public static final int PROFILE_SCALE = 4111;

    public static final int PROFILE_HF_CARDIO = 4137;

    public static final int PROFILE_HF_STRENGTH = 4138;

    public static final int PROFILE_AI_ACTIVITY_HUB = 4167;

    public static final int PROFILE_AI_MED_MINDER = 4168;

    public static final int PROGRAM_ID = 108;

    public static final int SLOPES = 109;

    public static final int SPEED = 110;

    /**
     * Statistic codes fill 2000 to 2003 and are declared out of numeric order.
     */
    public static final int MAX = 2002;

    public static final int MEAN_NULL_EXLCUDE = 2001;

    public static final int MEAN_NULL_INCLUDE = 2000;

    public static final int MIN = 2003;

    /**
     * Ordinals 0 to 5 name the special-value kind; they are not the raw values below. NAN is 1
     * here but 2047 below, so convert by name rather than by arithmetic.
     */
    public static final int SPECIAL_VALUE_TYPE_NONE = 0;

    public static final int SPECIAL_VALUE_TYPE_NAN = 1;

    public static final int SPECIAL_VALUE_TYPE_NRES = 2;

    public static final int SPECIAL_VALUE_TYPE_INFINITY = 3;

    public static final int SPECIAL_VALUE_TYPE_NEGATIVE_INFINITY = 4;

    public static final int SPECIAL_VALUE_TYPE_RESERVED = 5;

    /**
     * Raw special values 2046 to 2050 in the order infinity, NaN, NRes, reserved, negative
     * infinity.
     */
    public static final int SPECIAL_VALUE_INFINITY = 2046;

    public static final int SPECIAL_VALUE_NAN = 2047;

    public static final int SPECIAL_VALUE_NRES = 2048;

    public static final int SPECIAL_VALUE_RESERVED = 2049;

    public static final int SPECIAL_VALUE_NEGATIVE_INFINITY = 2050;

    /**
     * The weight variants keep the same five names in the same order, consecutive from 8388606 to
     * 8388610, each 8386560 above its counterpart.
     */
    public static final int SPECIAL_VALUE_WEIGHT_NAN = 8388607;

    public static final int SPECIAL_VALUE_WEIGHT_NRES = 8388608;

    public static final int SPECIAL_VALUE_WEIGHT_RESERVED = 8388609;

    public static final int SPECIAL_VALUE_WEIGHT_INFINITY = 8388606;

    public static final int SPECIAL_VALUE_WEIGHT_NEGATIVE_INFINITY = 8388610;

    public static final int UNKNOWN_UNIT = 0;
}
